package futura.android.util.br;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * Tells a screen when the soft keyboard opens or closes (the visible part of its window shrinks
 * by more than a sixth of the screen).
 */
public class KeyboardVisibility
{
  public interface KeyboardVisibilityListener
  {
    void onVisibilityChanged(boolean visible);
  }

  public static void setKeyboardVisibilityListener(Activity activity, final KeyboardVisibilityListener listener)
  {
    final View raiz = activity.findViewById(android.R.id.content);
    raiz.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
    {
      private boolean mVisivel;

      @Override public void onGlobalLayout()
      {
        Rect visivel = new Rect();
        raiz.getWindowVisibleDisplayFrame(visivel);
        int altura = raiz.getRootView().getHeight();
        boolean aberto = altura - visivel.height() > altura / 6;
        if (aberto != mVisivel)
        {
          mVisivel = aberto;
          listener.onVisibilityChanged(aberto);
        }
      }
    });
  }
}
