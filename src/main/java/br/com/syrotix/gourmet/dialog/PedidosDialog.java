package br.com.syrotix.gourmet.dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.widget.SimpleAdapter;

import androidx.appcompat.app.AlertDialog;

import br.com.syrotix.gourmet.R;

import melbeTec.model.pedido.Pedido;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Open orders of one type, one row each (columns shown in the views of the row layout, by
 * position). Tapping a row opens that order; "new" is offered when the list was narrowed to a
 * number or client, which a new order needs.
 */
public class PedidosDialog {

    public interface OnPedidosDialog {
        void onNewPedido();

        void onOpenPedido(Integer IDPedido);

        void onCancel();
    }

    public void ShowDialog(Activity pActivity, Pedido.GourmetTipo pTipo, boolean pFiltrado, final ArrayList<HashMap<String, String>> pPedidos,
                           String[] pCampos, int pLayout, int[] pViews, final OnPedidosDialog pListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(pActivity);
        builder.setTitle(titulo(pTipo));
        builder.setAdapter(new SimpleAdapter(pActivity, pPedidos, pLayout, pCampos, pViews), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                pListener.onOpenPedido(Integer.valueOf(pPedidos.get(which).get("_id")));
            }
        });
        if (pFiltrado)
            builder.setPositiveButton(R.string.NovoPedido, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    pListener.onNewPedido();
                }
            });
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                pListener.onCancel();
            }
        });
        builder.show();
    }

    private static String titulo(Pedido.GourmetTipo pTipo) {
        switch (pTipo) {
            case MESA: return "Mesas em aberto";
            case COMANDA: return "Comandas em aberto";
            case DELIVERY: return "Deliverys em aberto";
            default: return "Pedidos de balcão em aberto";
        }
    }
}
