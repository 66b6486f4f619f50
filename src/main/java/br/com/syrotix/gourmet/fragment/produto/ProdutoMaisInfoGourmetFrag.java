/*
 * Builds the information page of one product. It loads the product for its description and price,
 * then a single query supplies the dish description, photo and barcode. A tap on the photo runs a
 * second query for every image and opens them in ImageBaseView. The price table comes from the
 * default in Parametros, else from a lookup of an active table.
 */
package br.com.syrotix.gourmet.fragment.produto;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.syrotix.gourmet.R;
import br.com.syrotix.gourmet.model.produto.ProdutoLoockupGourmet;

import futura.android.basedados.br.BaseDados;

import melbeTec.fragment.ProdutoMaisInfoFrag;
import melbeTec.model.geral.Parametros;
import melbeTec.model.produto.TabelaPreco;
import melbeTec.utils.GenericUtils;
import melbeTec.view.ImageBaseView;

import java.util.ArrayList;

/**
 * Information page of one menu product: photo, description, code, price and the dish
 * description, priced in the default price table (else the first active one).
 */
public class ProdutoMaisInfoGourmetFrag extends ProdutoMaisInfoFrag {

    /**
     * Uses LEFT JOINs, so a product without a dish description, main image or barcode still yields
     * nulls for those columns. The photo prefers FOTO over FOTO_LOW. MAX keeps one barcode when
     * there are several, and, lacking GROUP BY, makes the query return a single row.
     */
    private static final String SELECT_DETALHES = "SELECT PR.DESCRICAO_PRATO, COALESCE(PI.FOTO, PI.FOTO_LOW), MAX(PCB.CODIGO_BARRA)"
            + " FROM PRODUTO P LEFT JOIN PRODUTO_REFEICAO PR ON (PR.FK_PRODUTO = P._ID)"
            + " LEFT JOIN PRODUTO_IMAGEM PI ON (PI.FK_PRODUTO = P._ID AND PI.PRINCIPAL = 'S')"
            + " LEFT JOIN PRODUTO_CODIGO_BARRA PCB ON (PCB.FK_PRODUTO = P._ID) WHERE (P._ID = ?)";

    /**
     * Images with no file in either column are left out. Sorting by PRINCIPAL descending, then by
     * _ID, puts the main image ('S') ahead of those with lower letters in a fixed order.
     */
    private static final String SELECT_IMAGENS = "SELECT COALESCE(FOTO, FOTO_LOW) FROM PRODUTO_IMAGEM"
            + " WHERE (FK_PRODUTO = ?) AND (COALESCE(FOTO, FOTO_LOW) IS NOT NULL) ORDER BY PRINCIPAL DESC, _ID";

    /**
     * Android recreates fragments through a public no-argument constructor, so this one must stay.
     */
    public ProdutoMaisInfoGourmetFrag() {}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_produto_mais_info_gourmet, container, false);
        ProdutoLoockupGourmet produto = new ProdutoLoockupGourmet();
        // When LoadDB finds nothing, only the not-found text is shown, and the photo gets no click
        // listener.
        if (produto.LoadDB(getProdutoId())) {
            ((TextView) view.findViewById(R.id.ProdutoMaisInfo_tvDescricao)).setText(produto.getDescricao());
            ((TextView) view.findViewById(R.id.ProdutoMaisInfo_tvPreco)).setText("R$ " + GenericUtils.formatarValor(produto.getValorVenda(getTabelaPreco())));
            // Columns are read without moveToFirst, so this relies on select returning a cursor
            // already on its first row, or null.
            Cursor cursor = BaseDados.getInstance().select(SELECT_DETALHES, new String[]{String.valueOf(getProdutoId())});
            if (cursor != null) {
                // Column indexes follow SELECT_DETALHES: 0 is the dish description, 1 the photo
                // path and 2 the barcode.
                setTexto(view, R.id.ProdutoMaisInfo_tvDescricaoPrato, cursor.getString(0));
                setTexto(view, R.id.ProdutoMaisInfo_tvCodigo, cursor.getString(2));
                setFoto((ImageView) view.findViewById(R.id.ProdutoMaisInfo_ivFoto), cursor.getString(1));
                cursor.close();
            }
            view.findViewById(R.id.ProdutoMaisInfo_ivFoto).setOnClickListener(v -> abrirImagens());
        } else {
            ((TextView) view.findViewById(R.id.ProdutoMaisInfo_tvDescricao)).setText(R.string.produto_nao_encontrado);
        }
        return view;
    }

    /** A tap on the photo opens the product's images in the gallery, the main one first. */
    private void abrirImagens() {
        Cursor cursor = BaseDados.getInstance().select(SELECT_IMAGENS, new String[]{String.valueOf(getProdutoId())});
        // A null cursor means the product has no image files, and nothing is opened.
        if (cursor == null) return;
        ArrayList<String> imagens = new ArrayList<>();
        // do-while reads the current row before moving, matching a cursor that select leaves on
        // its first row.
        do imagens.add(cursor.getString(0)); while (cursor.moveToNext());
        cursor.close();
        startActivity(new Intent(getActivity(), ImageBaseView.class).putStringArrayListExtra(ImageBaseView.IMAGE_BASE_VIEW_DATA, imagens));
    }

    private static Integer getTabelaPreco() {
        // A null or 0 default means no table is set. For example, a default of 3 is returned as
        // is.
        Integer tabelaPreco = Parametros.getInstace().getTabelaPrecoPadraoInteger();
        if (tabelaPreco != null && tabelaPreco != 0) return tabelaPreco;
        // Looks up a _id in tabela_preco whose status equals the ATIVO ordinal written as a
        // string. When that gives nothing, null is returned and passed on to getValorVenda.
        String primeira = BaseDados.getInstance().getLoockup(String.valueOf(TabelaPreco.TabelaPrecoStatus.ATIVO.ordinal()), "tabela_preco", "status", "_id", "");
        return primeira == null ? null : Integer.valueOf(primeira);
    }

    private static void setTexto(View view, int id, String texto) {
        TextView textView = view.findViewById(id);
        textView.setText(texto);
        // A null or blank text hides the view. For example, "  " becomes GONE, so empty rows take
        // no space.
        textView.setVisibility(texto == null || texto.trim().isEmpty() ? View.GONE : View.VISIBLE);
    }

    /** The photo is a file on the device; without one the placeholder stays. */
    public static void setFoto(ImageView imageView, String foto) {
        // decodeFile yields null for a missing or unreadable file, which also leaves the image as
        // it was.
        Bitmap bitmap = foto == null ? null : BitmapFactory.decodeFile(foto);
        if (bitmap != null) imageView.setImageBitmap(bitmap);
    }
}
