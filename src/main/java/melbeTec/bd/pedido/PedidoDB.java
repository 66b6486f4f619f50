/*
 * Fills a Pedido the caller gives: the header by id, then each pedido_item of that order in
 * sequencia order, each loaded by id and added through the order's own methods. One shared
 * instance comes from getInstance.
 */
package melbeTec.bd.pedido;

import android.database.Cursor;

import futura.android.basedados.br.BaseDados;
import futura.android.basedados.br.sistema.BaseCadastro;

import melbeTec.model.pedido.Pedido;
import melbeTec.model.pedido.PedidoItem;

/**
 * Reads a stored order (pedido with its pedido_item rows).
 */
public class PedidoDB {
    private static PedidoDB sInstance;

    public static synchronized PedidoDB getInstance() {
        if (sInstance == null) {
            sInstance = new PedidoDB();
        }
        return sInstance;
    }

    /** Loads the order and its items, in sequence order, into pedido. */
    public void getPedido(int id, Pedido pedido) throws Exception {
        // An unknown id throws before the state or item lists are touched.
        if (!pedido.LoadDB(id)) throw new Exception("Pedido não encontrado!");
        // The state is LOADING while items are added and goes back to BROWSING in the finally,
        // even when a load fails.
        pedido.setState(BaseCadastro.BaseCadastroState.LOADING);
        try {
            // Both lists are cleared so that a reused Pedido keeps no items or pending deletions
            // from an earlier load.
            pedido.getPedidoItens().clear();
            pedido.getPedidoItensDeletados().clear();
            Cursor cursor = BaseDados.getInstance().select("select _id from pedido_item where fk_pedido = ? order by sequencia",
                    new String[]{String.valueOf(id)});
            if (cursor != null) {
                try {
                    // The do/while reads before moving, so it relies on select giving a cursor
                    // already on its first row, or null when there are none.
                    do {
                        PedidoItem item = pedido.NovoItem();
                        item.LoadDB(cursor.getInt(0));
                        pedido.AddItem(item);
                    } while (cursor.moveToNext());
                } finally {
                    cursor.close();
                }
            }
        } finally {
            pedido.setState(BaseCadastro.BaseCadastroState.BROWSING);
        }
    }
}
