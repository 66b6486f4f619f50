/*
 * Holds the parameters of one print request: order id, order item id, printer name and two print
 * kinds, defaulting to order 0, item 0, an empty printer name, COZINHA and PEDIDO.
 * ReplicadorSincrono reads the order and item ids for kitchen printing, and the order id, printer
 * and mini kind ordinal for order printing.
 */
package br.com.syrotix.gourmet.replicador.controle;

import br.com.syrotix.gourmet.replicador.core.ReplicadorSincronoRunnable;

public class ControleReplicacaoImpressao extends ControleReplicacao {
    public enum ReplicacaoImpressaoTipo {COZINHA, PEDIDO};
    /**
     * ImprimirPedido sends the ordinal of this kind, so PEDIDO is 0, MINI_IMPRESSORA 1 and
     * MINI_IMPRESSORA_GOURMET 2; reordering the constants changes the value sent.
     */
    public enum ReplicacaoImpressaoMiniTipoTipo {PEDIDO, MINI_IMPRESSORA, MINI_IMPRESSORA_GOURMET};
    private Integer PedidoID     = 0;
    private Integer PedidoItemID = 0;
    private String  Impressora   = new String("");
    private ReplicacaoImpressaoTipo ImpressaoTipo = ReplicacaoImpressaoTipo.COZINHA;
    private ReplicacaoImpressaoMiniTipoTipo ImpressaoMiniTipo = ReplicacaoImpressaoMiniTipoTipo.PEDIDO;
        
    public ControleReplicacaoImpressao() {
        setMensagem("Imprimindo");
        setTipo(ReplicadorSincronoRunnable.OperacaoTipo.IMPRIMIR);
    }
    
    public Integer getPedidoID() {
        return PedidoID;
    }

    public void setPedidoID(Integer aPedidoID) {
        PedidoID = aPedidoID;
    }
 
    public void setPedidoItemID(Integer aPedidoItemID) {
        PedidoItemID = aPedidoItemID;
    }

    public Integer getPedidoItemID() {
        return PedidoItemID;
    }
    
    public ReplicacaoImpressaoTipo getImpressaoTipo() {
      return ImpressaoTipo;
    }

    public void setImpressaoTipo(ReplicacaoImpressaoTipo aImpressaoTipo) {
      ImpressaoTipo = aImpressaoTipo;
    }
    
    public ReplicacaoImpressaoMiniTipoTipo getImpressaoMiniTipo() {
      return ImpressaoMiniTipo;
    }

    public void setImpressaoMiniTipo(ReplicacaoImpressaoMiniTipoTipo aImpressaoMiniTipo) {
      ImpressaoMiniTipo = aImpressaoMiniTipo;
    }
    
    public String getImpressora() {
      return Impressora;
    }

    public void setImpressora(String aImpressora) {
      Impressora = aImpressora;
    }

}
