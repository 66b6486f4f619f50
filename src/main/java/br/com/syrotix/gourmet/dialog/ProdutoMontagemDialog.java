package br.com.syrotix.gourmet.dialog;

import android.app.Activity;

import br.com.syrotix.gourmet.model.produto.ProdutoComboOpcaoItem;

import java.util.ArrayList;

/**
 * Chooses the parts of a montagem (build-your-own meal): its options are those of a combo, so the
 * combo dialog walks them.
 */
public class ProdutoMontagemDialog {

    public interface ProdutoMontagemListener {
        void onSelectMontagem(ArrayList<ProdutoComboOpcaoItem> itens);
    }

    public static void showDialog(Activity activity, int produtoMontagemId, ProdutoMontagemListener listener) throws Exception {
        ProdutoComboDialog.showDialog(activity, produtoMontagemId, listener::onSelectMontagem);
    }
}
