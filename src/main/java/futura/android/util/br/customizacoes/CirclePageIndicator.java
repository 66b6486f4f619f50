/*
 * Draws one circle per adapter page of the attached ViewPager, filled for the selected page and
 * outlined for the others. It listens to the pager, so onPageSelected moves the filled dot. No dot
 * appears until setViewPager is called; until then paginas is 0 and the view measures to its
 * padding only.
 */
package futura.android.util.br.customizacoes;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 * A row of dots under a ViewPager: one per page, the current one filled.
 */
public class CirclePageIndicator extends View implements ViewPager.OnPageChangeListener
{
  /**
   * Both dots are dark gray. mVazio draws only a 1 dp outline, so the dot of the current page is
   * the only filled one.
   */
  private final Paint mCheio = new Paint(Paint.ANTI_ALIAS_FLAG);
  private final Paint mVazio = new Paint(Paint.ANTI_ALIAS_FLAG);
  private ViewPager mViewPager;
  private int mAtual;

  public CirclePageIndicator(Context context) { this(context, null); }

  public CirclePageIndicator(Context context, AttributeSet attrs)
  {
    super(context, attrs);
    float densidade = getResources().getDisplayMetrics().density;
    mCheio.setColor(Color.DKGRAY);
    mVazio.setColor(Color.DKGRAY);
    mVazio.setStyle(Paint.Style.STROKE);
    mVazio.setStrokeWidth(densidade);
  }

  public void setViewPager(ViewPager viewPager)
  {
    // Detaches from any earlier pager, so that pager no longer moves this indicator.
    if (mViewPager != null)
      mViewPager.removeOnPageChangeListener(this);
    mViewPager = viewPager;
    mViewPager.addOnPageChangeListener(this);
    mAtual = viewPager.getCurrentItem();
    invalidate();
  }

  private int paginas() { return mViewPager == null || mViewPager.getAdapter() == null ? 0 : mViewPager.getAdapter().getCount(); }

  @Override protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
  {
    // Each dot gets a slot three radii wide. With density 2, raio is 8 px, so 5 pages need 5 × 24
    // = 120 px of width plus padding, and 24 px of height.
    int raio = (int) (4 * getResources().getDisplayMetrics().density);
    setMeasuredDimension(resolveSize(paginas() * raio * 3 + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                         resolveSize(raio * 3 + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
  }

  @Override protected void onDraw(Canvas canvas)
  {
    super.onDraw(canvas);
    int total = paginas();
    float raio = 4 * getResources().getDisplayMetrics().density;
    // Centres the row. With width 200, 5 pages and raio 8, inicio is (200 − 120) / 2 + 12 = 52,
    // the middle of the first slot.
    float inicio = (getWidth() - total * raio * 3) / 2f + raio * 1.5f;
    for (int i = 0; i < total; i++)
      canvas.drawCircle(inicio + i * raio * 3, getHeight() / 2f, raio, i == mAtual ? mCheio : mVazio);
  }

  @Override public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) { }

  @Override public void onPageSelected(int position)
  {
    mAtual = position;
    invalidate();
  }

  @Override public void onPageScrollStateChanged(int state) { }
}
