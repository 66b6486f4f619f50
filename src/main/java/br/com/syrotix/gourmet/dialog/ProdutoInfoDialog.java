package br.com.syrotix.gourmet.dialog;

import android.app.Activity;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import br.com.syrotix.gourmet.model.pedido.PedidoGourmet;
import br.com.syrotix.gourmet.model.pedido.PedidoItemGourmet;

import melbeTec.utils.GenericUtils;

/**
 * One order item as the order list shows it when tapped (written by the orders issue only as far
 * as the order screen needs it: the item's product, quantity and values; editing belongs to the
 * item issue).
 */
public class ProdutoInfoDialog {

    public interface ProdutoInfoDialogListener {
        void onCloseDialog();
    }

    public static void showDialog(Activity pActivity, final ProdutoInfoDialogListener pListener, PedidoGourmet pPedido, PedidoItemGourmet pItem) throws Exception {
        new AlertDialog.Builder(pActivity)
                .setTitle(pItem.getProdutoDescricao())
                .setMessage(pItem.getQuantidadeFormatada() + " x " + GenericUtils.formatarValor(pItem.getUnitValor())
                        + " = " + GenericUtils.formatarValor(pItem.getTotalLiquido()))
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
