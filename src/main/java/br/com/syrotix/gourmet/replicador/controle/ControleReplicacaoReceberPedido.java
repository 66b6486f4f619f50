/*
 * Control for the receive-order run: it carries which pedido to fetch and a gourmet flag, and the
 * runnable hands it whole to the replicator.
 */
package br.com.syrotix.gourmet.replicador.controle;

import br.com.syrotix.gourmet.replicador.core.ReplicadorSincronoRunnable;

/**
 * Brings one order (with its items) from the server into the device.
 */
public class ControleReplicacaoReceberPedido extends ControleReplicacao {
    /**
     * Defaults: pedido 0 and gourmet on, until the caller sets them.
     */
    private Integer PedidoID = 0;
    private boolean Gourmet = true;

    public ControleReplicacaoReceberPedido() {
        setMensagem("Recebendo Pedido");
        setTipo(ReplicadorSincronoRunnable.OperacaoTipo.RECEBER_PEDIDO);
    }

    public Integer getPedidoID() {
        return PedidoID;
    }

    public void setPedidoID(Integer aPedidoID) {
        PedidoID = aPedidoID;
    }

    public boolean isGourmet() {
        return Gourmet;
    }

    public void setGourmet(boolean aGourmet) {
        Gourmet = aGourmet;
    }
}
