/*
 * Lets the user tick garnishes for an order item and adds each ticked one to the item. The
 * product's garnish ids become names for a multi-choice list, and a shared marcados array records
 * the ticks. The array is held to the product's limit while the user ticks, and the OK button
 * reads it to build the garnish records before telling the listener the dialog closed.
 */
package br.com.syrotix.gourmet.dialog;

import android.app.Activity;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import br.com.syrotix.gourmet.model.pedido.PedidoItemGourmet;
import br.com.syrotix.gourmet.model.pedido.PedidoItemGuarnicaoGourmet;
import br.com.syrotix.gourmet.model.produto.ProdutoGuarnicao;
import br.com.syrotix.gourmet.model.produto.ProdutoLoockupGourmet;

import futura.android.mensage.br.MensagemView;
import futura.android.util.br.FuncoesUteis;

import melbeTec.utils.GenericUtils;

import java.util.ArrayList;

/**
 * The garnishes offered with the item's product; the ticked ones (at most as many as the product
 * allows) go with the item.
 */
public class PedidoGuarnicaoDialog {

    /**
     * Called after the ticked garnishes have been added to the item.
     */
    public interface PedidoGuarnicaoDialogListener {
        void onCloseDialog();
    }

    public static void showDialog(final Activity pActivity, final PedidoItemGourmet pItem, final ProdutoGuarnicao.ProdutoGuarnicaoTipo pTipo,
                                  final PedidoGuarnicaoDialogListener pListener) throws Exception {
        final ProdutoLoockupGourmet produto = (ProdutoLoockupGourmet) pItem.getProduto();
        // Garnish product ids; their positions match nomes and marcados, which is how a tick at
        // position i becomes guarnicoes.get(i).
        final ArrayList<Integer> guarnicoes = produto.getGuanicoes();
        String[] nomes = new String[guarnicoes.size()];
        for (int i = 0; i < nomes.length; i++)
            nomes[i] = GenericUtils.getDescricao(guarnicoes.get(i), "produto", "descricao");
        // Every call starts with nothing ticked, whatever garnishes the item may already hold.
        final boolean[] marcados = new boolean[nomes.length];
        // With cancel off and only an OK button, the dialog is left only through OK.
        new AlertDialog.Builder(pActivity)
                .setTitle("Guarnições (até " + produto.getGuarnicoes() + ")")
                .setCancelable(false)
                .setMultiChoiceItems(nomes, marcados, new DialogInterface.OnMultiChoiceClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                        // The dialog writes the new tick into marcados before calling this
                        // listener, so the count includes it: with a limit of 2 and two ticked, a
                        // third tick gives 3 and is undone in both the array and the list view, so
                        // the OK handler and the screen agree. A limit of 0 undoes every tick.
                        int total = 0;
                        for (boolean m : marcados) if (m) total++;
                        if (isChecked && total > produto.getGuarnicoes()) {
                            marcados[which] = false;
                            ((AlertDialog) dialog).getListView().setItemChecked(which, false);
                        }
                    }
                })
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Each ticked garnish becomes one record with quantity 1 and the given
                        // type; if adding one throws, those already added stay on the item, the
                        // error is shown and the listener is not called.
                        try {
                            for (int i = 0; i < marcados.length; i++)
                                if (marcados[i]) {
                                    PedidoItemGuarnicaoGourmet g = new PedidoItemGuarnicaoGourmet();
                                    g.setProdutoInteger(guarnicoes.get(i));
                                    g.setTipo(pTipo);
                                    g.setQuantidade(1f);
                                    pItem.AddMontagemGuarnicao(g);
                                }
                            pListener.onCloseDialog();
                        } catch (Exception e) {
                            MensagemView.show(pActivity, FuncoesUteis.getExceptionMessage(e), MensagemView.MensageTipo.ERRO);
                        }
                    }
                })
                .show();
    }
}
