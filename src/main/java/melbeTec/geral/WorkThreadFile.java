package melbeTec.geral;

import melbeTec.model.pedido.Pedido;
import melbeTec.model.pedido.PedidoItem;

/**
 * Journal of the order being typed: a background thread mirrors the order into a file so an
 * interrupted order can be restored. Once init has run, Pedido.setWorkThreadFile hands the
 * order's header and items over and then calls addItem/removeItem as items come and go.
 */
public abstract class WorkThreadFile {

    /**
     * Starts journalling the order, first restoring it from the file when continuarDigitacao.
     */
    public abstract void init(Pedido pedido, boolean continuarDigitacao) throws Exception;

    /** Writes the order's header fields. */
    public abstract void updatePedido(Pedido pedido);

    public abstract void addItem(PedidoItem item);

    public abstract void removeItem(PedidoItem item);
}
