/*
 * Shows a swipeable set of images whose paths or URLs arrive as a string list extra, loading each
 * picture off the UI thread. onCreate reads the list first, then builds the ViewPager with an
 * inner adapter and links a circle page indicator, which is hidden for zero or one image. Each
 * page inflates an item view and starts a thread that downloads entries starting with "http", or
 * copies local files into an app folder and decodes the copy. The result, or a dimmed placeholder,
 * is then posted to the UI thread. The adapter reads the activity's list field directly, so that
 * list must be filled before the adapter is created.
 */
package melbeTec.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import br.com.syrotix.genericmodel.R;

import futura.android.util.br.FuncoesUteis;
import futura.android.util.br.customizacoes.CirclePageIndicator;

import melbeTec.imagezoom.ZoomFunctionality;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;

public class ImageBaseView extends BaseActivity {

    public static final String IMAGE_BASE_VIEW_DATA = "imagem_base_view_data";

    /** Lista de imagens */
    private ArrayList<String> mListaImagens = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FuncoesUteis.setViewScreen(this, R.layout.activity_image_base_view, FuncoesUteis.getOrientation(this));
        // Must run before iniciaComponentes, which reads the list for the adapter and the
        // indicator.
        getListImages();

        iniciaComponentes();
    }

    private void getListImages() {
        // Without the extra, mListaImagens stays empty.
        if(getIntent() == null || !getIntent().hasExtra(IMAGE_BASE_VIEW_DATA)){
            return;
        }
        mListaImagens = getIntent().getStringArrayListExtra(IMAGE_BASE_VIEW_DATA);
    }

    private void iniciaComponentes(){
        ViewPager viewImagens = (ViewPager) findViewById(R.id.ImagebaseView_vpImagem);

        viewImagens.setAdapter(new ImagemPagerAdapter(this));

        CirclePageIndicator cpiImagens = (CirclePageIndicator) findViewById(R.id.ImagebaseView_cpiImagem);
        cpiImagens.setViewPager(viewImagens);

        // With one image there is nothing to page through, so the indicator is hidden; with two or
        // more it is shown.
        if(mListaImagens.size() <= 1){
            cpiImagens.setVisibility(View.GONE);
        }else{
            cpiImagens.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        FuncoesUteis.setAnimacaoFecharActivity(this);
    }

    class ImagemPagerAdapter extends PagerAdapter {

        /** Context */
        private Context mContext;

        /** Inflacao de views */
        private LayoutInflater mLayoutInflater;

        public ImagemPagerAdapter(Context pContext){
            mContext = pContext;
            mLayoutInflater = (LayoutInflater) pContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            // Reads the activity's field on each call, so the page count follows whatever list
            // getListImages set.
            return mListaImagens.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            // instantiateItem returns the inflated view itself as the page key, so an identity
            // check is enough.
            return view == o;
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {

            View vImage = mLayoutInflater.inflate(R.layout.produto_image_base_view, container, false);
            final ZoomFunctionality zvImage = (ZoomFunctionality) vImage.findViewById(R.id.ProdutoImagemItem_ivImagem);

            // A one-element array lets the loading thread and the UI runnable share the bitmap
            // through a final reference.
            final Bitmap [] vFoto = {null};
            // ViewPager calls instantiateItem on the UI thread: the image is loaded on a thread of
            // its own and shown on the UI thread once loaded, the placeholder when it fails.
            new Thread(new Runnable() {
                @Override
                public void run() {

                    try{


                        // If loading throws IOException, vFoto[0] stays null and the placeholder
                        // branch is taken below.
                        if (mListaImagens != null && mListaImagens.size() > 0) {
                            vFoto[0] = getBitmap(position);
                        }
                    }catch (IOException e) {
                        e.printStackTrace();
                    }

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // A null bitmap, whether from an empty list, a failed load or
                            // undecodable data, selects the placeholder.
                            if (mListaImagens != null && mListaImagens.size() > 0 && vFoto[0] != null) {
                                zvImage.setImageBitmap(vFoto[0]);
                                zvImage.setMaxZoom(4f);
                                zvImage.setAlpha(1f);
                            } else {
                                zvImage.setImageResource(R.drawable.ic_foto_produto);
                                zvImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
                                // Full opacity marks a real photo and half opacity marks the
                                // placeholder.
                                zvImage.setAlpha(0.5f);
                            }
                        }
                    });
                }
            }).start();


            // The page is added at once, and its image is set later when the thread posts back.
            container.addView(vImage);

            return vImage;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object o) {
            // The cast requires the root of produto_image_base_view to be a LinearLayout.
            container.removeView((LinearLayout) o);
        }

        /**
         * Carrega a imagem da posição informada, pela URL ou copiando o arquivo local
         * @return Retorna o Bitmap carregado
         */
        private Bitmap getBitmap(int position) throws IOException {
            File arquivoDestino = null;
            Bitmap resultado = null;

            String caminhoImagem = mListaImagens.get(position);

            String strCaminho = mListaImagens.get(position);

            // A path starting with "http" is treated as a URL.
            if(strCaminho.startsWith("http")){
                // Allows network access on this loading thread for the download. The policy is not
                // restored afterwards.
                StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
                StrictMode.setThreadPolicy(policy);
                URL imageUrl = new URL(strCaminho);

                try (InputStream entrada = imageUrl.openConnection().getInputStream()) {
                    // try-with-resources closes the stream after decoding; decodeStream returns
                    // null for data it cannot decode.
                    resultado = BitmapFactory.decodeStream(entrada);
                }
            }else {

                if (caminhoImagem != null) {


                    File arquivoOrigem = new File(mListaImagens.get(position));
                    // Local files are copied into a "futura" folder under the app's internal files
                    // directory, keeping the file name; for example, pasta/foto.jpg becomes
                    // files/futura/foto.jpg.
                    arquivoDestino = new File(new File(mContext.getFilesDir(), "futura"), arquivoOrigem.getName());

                    if (!arquivoDestino.getParentFile().exists()) {
                        // mkdir creates only this last folder, which is enough because getFilesDir
                        // already exists.
                        arquivoDestino.getParentFile().mkdir();
                    }

                    if (arquivoDestino.exists()) {
                        // An older copy with the same name is removed before copying, so two
                        // sources sharing a file name replace each other's copy.
                        arquivoDestino.delete();
                    }

                    FuncoesUteis.copiarArquivo(arquivoOrigem, arquivoDestino);

                    // Decodes the copy rather than the source; decodeFile returns null for an
                    // unreadable or non-image file, which leads to the placeholder.
                    resultado = BitmapFactory.decodeFile(arquivoDestino.getAbsolutePath());
                }
            }

            return resultado;
        }
    }
}
