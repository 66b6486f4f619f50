/*
 * Exercises the image gallery screen. It is started with a list of file paths or URLs, shows them
 * as pages of a ViewPager and zooms a page on double tap. Helpers write PNGs of given sizes to the
 * cache directory, build the intent and open the screen, then wait until every page built has a
 * drawable. A page is found by its bitmap width, 40 for the wide image at position 0 and 20
 * otherwise. Scale is read from the image matrix, taps are built as raw motion events, and NATIVE
 * graphics mode makes bitmaps encode and decode for real.
 */
package melbeTec.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import org.robolectric.RuntimeEnvironment;
import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import br.com.syrotix.genericmodel.R;
import melbeTec.imagezoom.ZoomFunctionality;

import static br.com.syrotix.gourmet.host.ErpServer.aguardar;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageBaseViewTest {

    private final Context context = RuntimeEnvironment.getApplication();

    private String imagem(String nome, int largura, int altura) throws Exception {
        File arquivo = new File(context.getCacheDir(), nome);
        try (FileOutputStream out = new FileOutputStream(arquivo)) {
            // A blank ARGB bitmap saved as PNG; only its width and height matter to the tests.
            Bitmap.createBitmap(largura, altura, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return arquivo.getAbsolutePath();
    }

    private Intent intent(String... caminhos) {
        return new Intent(context, ImageBaseView.class)
                .putStringArrayListExtra(ImageBaseView.IMAGE_BASE_VIEW_DATA, new ArrayList<>(Arrays.asList(caminhos)));
    }

    /** Opens the screen and waits until each page built shows its image or the placeholder. */
    private ImageBaseView abrir(String... caminhos) throws Exception {
        ImageBaseView tela = Robolectric.buildActivity(ImageBaseView.class, intent(caminhos)).setup().get();
        ViewPager pager = tela.findViewById(R.id.ImagebaseView_vpImagem);
        // Polls for up to about 10 s while idling the main looper. A page that has no drawable yet
        // is still loading.
        aguardar(() -> {
            for (int i = 0; i < pager.getChildCount(); i++)
                if (((ImageView) pager.getChildAt(i).findViewById(R.id.ProdutoImagemItem_ivImagem)).getDrawable() == null) return false;
            return true;
        });
        return tela;
    }

    private static ZoomFunctionality pagina(ViewPager pager, int posicao) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            ZoomFunctionality imagem = pager.getChildAt(i).findViewById(R.id.ProdutoImagemItem_ivImagem);
            Bitmap bitmap = imagem.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) imagem.getDrawable()).getBitmap() : null;
            // Pages are matched by bitmap width rather than child index: the wide test image is 40
            // px and the tall one 20 px.
            if (bitmap != null && bitmap.getWidth() == (posicao == 0 ? 40 : 20))
                return imagem;
        }
        throw new AssertionError("página " + posicao + " sem a imagem");
    }

    private static float escala(ZoomFunctionality imagem) {
        float[] valores = new float[9];
        imagem.getImageMatrix().getValues(valores);
        // Only MSCALE_X is read, so the zoom is taken to be the same on both axes.
        return valores[Matrix.MSCALE_X];
    }

    private static void toque(View view, long tempo, int acao) {
        // A single-pointer event at (50, 50) with meta state 0, returned to the event pool after
        // dispatch.
        MotionEvent evento = MotionEvent.obtain(tempo, tempo, acao, 50, 50, 0);
        view.dispatchTouchEvent(evento);
        evento.recycle();
    }

    private static void toqueDuplo(View view) {
        long t = SystemClock.uptimeMillis();
        toque(view, t, MotionEvent.ACTION_DOWN);
        // The second tap starts 100 ms after the first one ends, inside the platform double-tap
        // timeout, so a gesture detector reads the four events as one double tap.
        toque(view, t + 50, MotionEvent.ACTION_UP);
        toque(view, t + 150, MotionEvent.ACTION_DOWN);
        toque(view, t + 200, MotionEvent.ACTION_UP);
    }

    @Test
    public void galeriaComDuasImagensPaginaEAmplia() throws Exception {
        ImageBaseView tela = abrir(imagem("larga.png", 40, 20), imagem("alta.png", 20, 40));
        ViewPager pager = tela.findViewById(R.id.ImagebaseView_vpImagem);

        // This view is visible with two readable images and gone with no list or with one
        // unreadable file, as the other tests check.
        assertEquals(View.VISIBLE, tela.findViewById(R.id.ImagebaseView_cpiImagem).getVisibility());
        assertEquals(2, pager.getAdapter().getCount());
        // Alpha 1 marks a loaded image; the unreadable-file test expects 0.5 on the placeholder.
        assertEquals(1f, pagina(pager, 0).getAlpha(), 0f);

        // false jumps without a smooth scroll, so the page becomes current at once.
        pager.setCurrentItem(1, false);
        assertEquals(1, pager.getCurrentItem());
        ZoomFunctionality imagem = pagina(pager, 1);
        float ajustada = escala(imagem);
        assertTrue(ajustada > 0);

        toqueDuplo(imagem);
        // One double tap multiplies the fitted scale by 4, and a second one returns it to the
        // fitted scale; the 0.01 tolerance absorbs float error.
        assertEquals(ajustada * 4f, escala(imagem), 0.01f);
        toqueDuplo(imagem);
        assertEquals(ajustada, escala(imagem), 0.01f);
    }

    /** A remote image is fetched off the UI thread: the screen is up before the server answers. */
    @Test
    public void imagemRemotaChegaSemPrenderATela() throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        CountDownLatch liberar = new CountDownLatch(1);
        AtomicBoolean servida = new AtomicBoolean();
        // Port 0 lets the system choose a free port; backlog 0 takes the default.
        HttpServer servidor = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        servidor.createContext("/foto.png", troca -> {
            try {
                // The handler holds its reply until the latch is released, or for at most 5 s, so
                // the test can check the screen is up before anything is served.
                liberar.await(5, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            troca.sendResponseHeaders(200, png.size());
            try (OutputStream out = troca.getResponseBody()) {
                out.write(png.toByteArray());
            }
            servida.set(true);
        });
        servidor.start();
        try {
            ImageBaseView tela = Robolectric.buildActivity(ImageBaseView.class,
                    intent("http://127.0.0.1:" + servidor.getAddress().getPort() + "/foto.png")).setup().get();
            // setup returned while the server was still holding its reply, so loading the image
            // did not block the UI thread.
            assertFalse(servida.get());
            liberar.countDown();
            ViewPager pager = tela.findViewById(R.id.ImagebaseView_vpImagem);
            aguardar(() -> ((ImageView) pager.getChildAt(0).findViewById(R.id.ProdutoImagemItem_ivImagem)).getDrawable() != null);
            assertEquals(1f, pagina(pager, 0).getAlpha(), 0f);
        } finally {
            // Stopped with no delay even when an assertion fails, so the server thread does not
            // outlive the test.
            servidor.stop(0);
        }
    }

    /** Opened without the list, the screen shows no page instead of crashing. */
    @Test
    public void semListaAbreVazia() {
        // Started with no extras, so the adapter has no pages.
        ImageBaseView tela = Robolectric.buildActivity(ImageBaseView.class).setup().get();
        assertEquals(0, ((ViewPager) tela.findViewById(R.id.ImagebaseView_vpImagem)).getAdapter().getCount());
        assertEquals(View.GONE, tela.findViewById(R.id.ImagebaseView_cpiImagem).getVisibility());
    }

    @Test
    public void umaImagemIlegivelMostraOMarcadorSemIndicador() throws Exception {
        File arquivo = new File(context.getCacheDir(), "quebrada.png");
        try (FileOutputStream out = new FileOutputStream(arquivo)) {
            // Text bytes that cannot be decoded as an image, so the page gets the placeholder.
            out.write("não é imagem".getBytes("UTF-8"));
        }
        ImageBaseView tela = abrir(arquivo.getAbsolutePath());
        ViewPager pager = tela.findViewById(R.id.ImagebaseView_vpImagem);

        assertEquals(View.GONE, tela.findViewById(R.id.ImagebaseView_cpiImagem).getVisibility());
        ZoomFunctionality imagem = ((ViewGroup) pager.getChildAt(0)).findViewById(R.id.ProdutoImagemItem_ivImagem);
        // 0.5 alpha marks the placeholder, against 1 for a loaded image.
        assertEquals(0.5f, imagem.getAlpha(), 0f);
    }
}
