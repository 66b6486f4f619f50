package br.com.syrotix.gourmet.controle;

import br.com.syrotix.lib.tipo.TiposComum;

import melbeTec.model.pedido.Pedido;

/**
 * Server SQL of the open orders of each type, run through ControleReplicacaoCnsFmt. Each one ends in
 * a WHERE clause, so ControlePedido appends " and ..." filters and the order by; the columns are
 * those ControlePedido formats and PedidosDialog shows.
 */
public final class ControlePedidoTipos {
    private ControlePedidoTipos() { }

    private static final String CAMPOS = "SELECT PED.ID _id, PED.DATA_HORA_ABERTURA, PED.TOTAL_PEDIDO, PED.STATUS, PED.CONTA_IMPRESSA";

    private static String aberto(Pedido.GourmetTipo tipo) {
        return " WHERE PED.STATUS = " + TiposComum.PedidoStatus.ABERTO.ordinal() + " and PED.GOURMET_TIPO = " + tipo.ordinal();
    }

    public static final String SQL_MESA_OCUPADA = CAMPOS + ", MS.NRO_MESA, PED.FK_MESA, PED.PESSOAS_NA_MESA"
            + " FROM PEDIDO PED INNER JOIN MESA MS ON (MS.ID = PED.FK_MESA)" + aberto(Pedido.GourmetTipo.MESA);

    public static final String SQL_COMANDA_EXISTENTE = CAMPOS + ", PED.NRO_FICHA FROM PEDIDO PED" + aberto(Pedido.GourmetTipo.COMANDA);

    public static final String SQL_VENDA_DIRETA = CAMPOS + ", PED.NRO_PEDIDO FROM PEDIDO PED" + aberto(Pedido.GourmetTipo.VENDA_DIRETA);

    public static final String SQL_DELIVERY = CAMPOS + ", PED.NRO_PEDIDO, CAD.FANTASIA CLIENTE, CAD.FONE NRO_TELEFONE, CAD.CELULAR NRO_CELULAR"
            + " FROM PEDIDO PED LEFT JOIN CADASTRO CAD ON (CAD.ID = PED.FK_CADASTRO)" + aberto(Pedido.GourmetTipo.DELIVERY);
}
