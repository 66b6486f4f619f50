package br.com.syrotix.gourmet.dialog;

import android.app.Activity;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import br.com.syrotix.gourmet.model.pedido.PedidoGourmet;
import br.com.syrotix.gourmet.model.pedido.PedidoItemGourmet;

import melbeTec.utils.GenericUtils;

import java.util.ArrayList;

/**
 * The items of one combo of the order (written by the orders issue only as far as the order
 * screen needs it: each item with its values; editing belongs to the item issue).
 */
public class ProdutoComboInfoDialog {

    public interface ProdutoComboInfoDialogListener {
        void onCloseDialog();
    }

    public static void showDialog(Activity pActivity, final ProdutoComboInfoDialogListener pListener, PedidoGourmet pPedido,
                                  ArrayList<PedidoItemGourmet> pItens) throws Exception {
        String[] linhas = new String[pItens.size()];
        for (int i = 0; i < pItens.size(); i++)
            linhas[i] = pItens.get(i).getQuantidadeFormatada() + " x " + pItens.get(i).getProdutoDescricao()
                    + "  " + GenericUtils.formatarValor(pItens.get(i).getTotalLiquido());
        new AlertDialog.Builder(pActivity)
                .setTitle("Combo")
                .setItems(linhas, null)
                .setPositiveButton(android.R.string.ok, null)
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        if (pListener != null) pListener.onCloseDialog();
                    }
                })
                .show();
    }
}
