package br.com.syrotix.gourmet.fragment.movimento;

import br.com.syrotix.gourmet.model.pedido.PedidoItemGourmet;

import melbeTec.model.pedido.Pedido;

/** What the order screen's fragments ask of their host activity. */
public interface PedidoVendaFragListener {
    /** The order is settled (BAIXADO) or invoiced (FATURADO): nothing may be edited. */
    boolean isPedidoFinalizado();

    void onClickPizza(PedidoItemGourmet item);

    Pedido.GourmetTipo getTipoPedido();
}
