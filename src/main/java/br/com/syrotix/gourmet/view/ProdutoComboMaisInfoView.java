/*
 * Shows a combo's details from the id in its intent. It loads the combo from the local database,
 * fills the description, code, price and photo views, then appends one text line per option of the
 * same combo. When LoadDB returns false, it shows an error message and returns before any view is
 * filled.
 */
package br.com.syrotix.gourmet.view;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.com.syrotix.gourmet.R;
import br.com.syrotix.gourmet.dialog.ProdutoComboDialog;
import br.com.syrotix.gourmet.fragment.produto.ProdutoMaisInfoGourmetFrag;
import br.com.syrotix.gourmet.model.produto.ProdutoCombo;

import futura.android.mensage.br.MensagemView;
import futura.android.util.br.FuncoesUteis;

import melbeTec.utils.GenericUtils;
import melbeTec.view.BaseActivity;

/**
 * Information page of a combo or montagem (extra "produto_combo_id"): photo, description, code,
 * price and, for each option, the items to choose from.
 */
public class ProdutoComboMaisInfoView extends BaseActivity {

    public final static String PRODUTO_COMBO_ID_EXTRA_NAME = "produto_combo_id";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FuncoesUteis.setViewScreen(this, R.layout.activity_produto_combo_mais_info, FuncoesUteis.getOrientation(this));
        FuncoesUteis.setToolbar(this, R.drawable.ic_cardapio_titulo);
        // A missing extra gives 0, which goes to LoadDB like any other id.
        int comboId = getIntent().getIntExtra(PRODUTO_COMBO_ID_EXTRA_NAME, 0);
        ProdutoCombo combo = new ProdutoCombo();
        if (!combo.LoadDB(comboId)) {
            MensagemView.show(this, getString(R.string.produto_nao_encontrado), MensagemView.MensageTipo.ERRO);
            return;
        }
        ((TextView) findViewById(R.id.ProdutoComboMaisInfo_tvDescricao)).setText(combo.getDescricao());
        ((TextView) findViewById(R.id.ProdutoComboMaisInfo_tvCodigo)).setText(combo.getCodigo_combo());
        ((TextView) findViewById(R.id.ProdutoComboMaisInfo_tvPreco)).setText("R$ " + GenericUtils.formatarValor(combo.getValor_total()));
        // The photo goes through the product fragment's static helper, so the combo photo is shown
        // the same way as a product's.
        ProdutoMaisInfoGourmetFrag.setFoto((ImageView) findViewById(R.id.ProdutoComboMaisInfo_ivFoto), combo.getFoto());
        LinearLayout lyOpcoes = findViewById(R.id.ProdutoComboMaisInfo_lyOpcoes);
        // The options are looked up by the same comboId, not from the loaded combo object.
        for (ProdutoComboDialog.Opcao opcao : ProdutoComboDialog.carregarOpcoes(comboId)) {
            TextView tvOpcao = new TextView(this);
            // An option "Molho" with item texts "A" and "B" becomes the line "Molho: A, B"; an
            // option with no items shows only "Molho: ".
            tvOpcao.setText(opcao.getDescricao() + ": " + TextUtils.join(", ", opcao.getItemTextos()));
            lyOpcoes.addView(tvOpcao);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // This runs on every pause, not only when the activity finishes.
        FuncoesUteis.setAnimacaoFecharActivity(this);
    }
}
