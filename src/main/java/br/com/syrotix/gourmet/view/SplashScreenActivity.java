/*
 * Shows a splash screen locked to the current orientation and tints its background to match the
 * saved theme. After two seconds it opens Main and finishes itself. onCreate sets orientation,
 * window flags and layout. onResume reloads parameters, applies the color and queues the delayed
 * start. Because onPause drops the queued start, leaving early does not open Main, and coming back
 * restarts the full delay.
 */
package br.com.syrotix.gourmet.view;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import br.com.syrotix.gourmet.R;
import br.com.syrotix.gourmet.bd.geral.ParametrosGourmetDB;

import futura.android.util.br.FuncoesUteis;

import melbeTec.bd.cadastro.ParametrosDB;
import melbeTec.model.geral.Parametros;

public class SplashScreenActivity extends AppCompatActivity
{
  private static final int SPLASH_DURATION = 2000;
  // Holds the pending start of Main; onPause drops it and the next onResume queues it again.
  private final Handler mHandler = new Handler();

  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);

    // The device's current orientation is turned into a fixed requested orientation, so rotating
    // during the splash does not recreate it.
    if(FuncoesUteis.getOrientation(this) == FuncoesUteis.DisplayOrientacao.HORIZONTAL)
      setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    else
      setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

    // Lets the window lay out beyond the usual screen limits and drops the translucent status bar
    // flag, so the layout fills the whole display.
    getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

    setContentView(R.layout.activity_splash_screen);

  }

  @Override protected void onPause()
  {
    super.onPause();
    mHandler.removeCallbacksAndMessages(null);
  }

  @Override protected void onResume()
  {
    super.onResume();

    // Both parameter sets are reloaded on every resume; only the general one, p, decides the color
    // here.
    Parametros p = ParametrosDB.getInstance().LoadParametros(this);
    ParametrosGourmetDB.getInstance().LoadParametros(this);

    ConstraintLayout inflatedView = (ConstraintLayout)getWindow().findViewById(R.id.activity_splash_layout);
    // getColor with a Theme argument needs API 23, so on older versions the background stays as
    // inflated.
    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M)
    {
      // Blue is the fallback when p is null or the theme matches no case.
      int  newColor = getResources().getColor(R.color.futura_blue_color_primary, null);
      if(p != null)
      {
        try
        {
          switch (p.getInstanceDispositivo().getTema())
          {
            case FUTURA_LIGHT:
              newColor = getResources().getColor(R.color.futura_light_color_primary, null);
              break;
            case FUTURA_DARK:
              newColor = getResources().getColor(R.color.futura_dark_color_primary_dark, null);
              break;
            case FUTURA_RED:
              newColor = getResources().getColor(R.color.futura_red_color_primary, null);
              break;
            case FUTURA_TEAL:
              newColor = getResources().getColor(R.color.futura_teal_color_primary, null);
              break;
            case FUTURA_INDIGO:
              newColor = getResources().getColor(R.color.futura_indigo_color_primary, null);
              break;
            case FUTURA_DEEP:
              newColor = getResources().getColor(R.color.futura_deep_color_primary, null);
              break;
            case FUTURA_GREEN:
              newColor = getResources().getColor(R.color.futura_cyan_color_primary, null);
              break;
            default:
              newColor = getResources().getColor(R.color.futura_blue_color_primary, null);
              break;
          }
        }
        catch (Throwable e)
        {
          // If reading the theme throws, the current color is still applied before the error
          // propagates, and init is skipped.
          inflatedView.setBackgroundColor(newColor);
          throw e;
        }
      }

      inflatedView.setBackgroundColor(newColor);
    }
    init();
  }

  private void init()
  {
    // finish() after starting Main removes the splash, so Back from Main does not return to it.
    mHandler.postDelayed(new Runnable()
    {
      @Override
      public void run()
      {
        Intent mainIntent = new Intent(SplashScreenActivity.this, Main.class);
        startActivity(mainIntent);
        finish();
      }
    }, SPLASH_DURATION);
  }
}
