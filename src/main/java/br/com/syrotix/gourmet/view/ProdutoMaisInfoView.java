/*
 * Hosts the product information fragment and supplies its product id. The fragment calls
 * onGetProdutoId through ProdutoMaisInfoListener, which reads the "produto_id" extra.
 */
package br.com.syrotix.gourmet.view;

import android.os.Bundle;

import br.com.syrotix.gourmet.R;
import br.com.syrotix.gourmet.fragment.produto.ProdutoMaisInfoGourmetFrag;

import futura.android.util.br.FuncoesUteis;

import melbeTec.fragment.ProdutoMaisInfoFrag;
import melbeTec.view.BaseActivity;

/**
 * Information page of the product a menu card was tapped for (extra "produto_id").
 */
public class ProdutoMaisInfoView extends BaseActivity implements ProdutoMaisInfoFrag.ProdutoMaisInfoListener {

    public final static String PRODUTO_ID_EXTRA_NAME = "produto_id";

    /**
     * Returns 0 when the intent carries no extra.
     */
    @Override
    public Integer onGetProdutoId() { return getIntent().getIntExtra(PRODUTO_ID_EXTRA_NAME, 0); }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FuncoesUteis.setViewScreen(this, R.layout.activity_produto_mais_info, FuncoesUteis.getOrientation(this));
        FuncoesUteis.setToolbar(this, R.drawable.ic_cardapio_titulo);
        // The fragment is added only on first creation; after recreation the fragment manager
        // restores it, and adding again would stack a second copy.
        if (savedInstanceState == null)
            getSupportFragmentManager().beginTransaction().add(R.id.ProdutoMaisInfoView_flConteudo, new ProdutoMaisInfoGourmetFrag()).commit();
    }

    @Override
    protected void onPause() {
        super.onPause();
        FuncoesUteis.setAnimacaoFecharActivity(this);
    }
}
