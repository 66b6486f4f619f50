package br.com.syrotix.gourmet.controle;

import br.com.syrotix.gourmet.model.pedido.PedidoGourmet;
import br.com.syrotix.gourmet.model.pedido.PedidoItemAgrupamento;
import br.com.syrotix.gourmet.model.pedido.PedidoItemGourmet;

import java.util.ArrayList;

/**
 * Order items seen through their grouping: the items that together make one combo are edited as
 * one entry of the order list.
 */
public class PedidoItemDinamico {

    public static class PedidoItemDinamicoCombo {
        /** The items of the order that belong to the combo of this grouping, in order. */
        public static ArrayList<PedidoItemGourmet> getComboItens(PedidoGourmet pPedido, PedidoItemAgrupamento pAgrupamento) throws Exception {
            if (pAgrupamento == null || pAgrupamento.getTipo() != PedidoItemAgrupamento.AgrupamentoTipo.COMBO)
                throw new Exception("Item não pertence a um combo!");
            return new ArrayList<>(pPedido.findPedidoItensByAgrupamento(pAgrupamento));
        }
    }
}
