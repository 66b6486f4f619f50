package melbeTec.geral;

import melbeTec.model.pedido.Pedido;
import melbeTec.model.pedido.PedidoItem;

/**
 * Journal of the order being typed: a background thread mirrors the order into a file so an
 * interrupted order can be restored. The order calls addItem/removeItem as items come and go
 * (Pedido.setWorkThreadFile).
 */
public abstract class WorkThreadFile {

    /**
     * Starts journalling the order, first restoring it from the file when continuarDigitacao.
     */
    public abstract void init(Pedido pedido, boolean continuarDigitacao) throws Exception;

    public abstract void addItem(PedidoItem item);

    public abstract void removeItem(PedidoItem item);
}
