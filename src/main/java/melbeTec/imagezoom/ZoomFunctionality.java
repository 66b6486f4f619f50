package melbeTec.imagezoom;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * Image view whose bitmap fits the view and can be zoomed by pinch or double tap (up to
 * setMaxZoom) and dragged while zoomed. Other images (e.g. a placeholder with FIT_CENTER) are
 * shown as ImageView shows them and do not zoom.
 */
public class ZoomFunctionality extends ImageView {

    private final Matrix mMatrix = new Matrix();
    private float mZoom = 1f;
    private float mMaxZoom = 3f;
    private ScaleGestureDetector mScaleDetector;
    private GestureDetector mGestureDetector;

    public ZoomFunctionality(Context context) {
        super(context);
        iniciar(context);
    }

    public ZoomFunctionality(Context context, AttributeSet attrs) {
        super(context, attrs);
        iniciar(context);
    }

    private void iniciar(Context context) {
        mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                zoom(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // Zoomed in: back to the fitted image; else zoom to the maximum at the tap.
                zoom(mZoom > 1f ? 1f / mZoom : mMaxZoom, e.getX(), e.getY());
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                mMatrix.postTranslate(-distanceX, -distanceY);
                ajustarPosicao();
                return true;
            }
        });
    }

    public void setMaxZoom(float maxZoom) {
        mMaxZoom = maxZoom;
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        setScaleType(ScaleType.MATRIX);
        ajustarImagem();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        ajustarImagem();
    }

    /** Fits the image in the view, centred, at zoom 1. */
    private void ajustarImagem() {
        Drawable imagem = getDrawable();
        if (getScaleType() != ScaleType.MATRIX || imagem == null || getWidth() == 0 || getHeight() == 0
                || imagem.getIntrinsicWidth() <= 0 || imagem.getIntrinsicHeight() <= 0)
            return;
        mMatrix.setRectToRect(new RectF(0, 0, imagem.getIntrinsicWidth(), imagem.getIntrinsicHeight()),
                new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
        mZoom = 1f;
        setImageMatrix(mMatrix);
    }

    private void zoom(float fator, float x, float y) {
        float novo = Math.max(1f, Math.min(mMaxZoom, mZoom * fator));
        mMatrix.postScale(novo / mZoom, novo / mZoom, x, y);
        mZoom = novo;
        ajustarPosicao();
    }

    /** Keeps the image over the view: centred on an axis where it is smaller, edge to edge where larger. */
    private void ajustarPosicao() {
        Drawable imagem = getDrawable();
        if (imagem == null)
            return;
        RectF r = new RectF(0, 0, imagem.getIntrinsicWidth(), imagem.getIntrinsicHeight());
        mMatrix.mapRect(r);
        mMatrix.postTranslate(deslocamento(r.left, r.right, getWidth()), deslocamento(r.top, r.bottom, getHeight()));
        setImageMatrix(mMatrix);
    }

    private static float deslocamento(float inicio, float fim, int tamanho) {
        if (fim - inicio <= tamanho)
            return (tamanho - (fim - inicio)) / 2f - inicio;
        if (inicio > 0)
            return -inicio;
        if (fim < tamanho)
            return tamanho - fim;
        return 0;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (getScaleType() != ScaleType.MATRIX)
            return super.onTouchEvent(event);
        mScaleDetector.onTouchEvent(event);
        mGestureDetector.onTouchEvent(event);
        // While zoomed the drag moves the image; at zoom 1 a pager around it may take the swipe.
        if (getParent() != null)
            getParent().requestDisallowInterceptTouchEvent(mZoom > 1f);
        return true;
    }
}
