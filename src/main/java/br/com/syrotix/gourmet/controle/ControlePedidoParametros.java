package br.com.syrotix.gourmet.controle;

import melbeTec.model.pedido.Pedido;

/**
 * What ControlePedido opens: the order type with the number typed for it (table, comanda or order
 * number) or the delivery client, and what the opening decides on the way (order id, delivery
 * address or counter).
 */
public class ControlePedidoParametros {
    private final Pedido.GourmetTipo Tipo;
    private final Integer MesaNro;
    private final String ComandaNro;
    private final String PedidoNro;
    private final Integer ClienteID;
    private Integer PedidoID;
    /** 0 = no address chosen yet. */
    private Integer EnderecoEntregaID = 0;
    private boolean DeliveryBalcao = false;

    public ControlePedidoParametros(Pedido.GourmetTipo pTipo, Integer pMesaNro, String pComandaNro, String pPedidoNro, Integer pClienteID) {
        Tipo = pTipo;
        MesaNro = pMesaNro;
        ComandaNro = pComandaNro;
        PedidoNro = pPedidoNro;
        ClienteID = pClienteID;
    }

    public Pedido.GourmetTipo getTipo() { return Tipo; }

    public Integer getMesaNro() { return MesaNro; }

    public String getComandaNro() { return ComandaNro; }

    public String getPedidoNro() { return PedidoNro; }

    public Integer getClienteID() { return ClienteID; }

    public Integer getPedidoID() { return PedidoID; }

    public void setPedidoID(Integer pPedidoID) { PedidoID = pPedidoID; }

    public Integer getEnderecoEntregaID() { return EnderecoEntregaID; }

    public void setEnderecoEntregaID(Integer pEnderecoEntregaID) { EnderecoEntregaID = pEnderecoEntregaID; }

    public boolean isDeliveryBalcao() { return DeliveryBalcao; }

    public void setDeliveryBalcao(boolean pDeliveryBalcao) { DeliveryBalcao = pDeliveryBalcao; }
}
