/*
 * Saves an order whose two half-pizza items share one PedidoItemAgrupamento, one of them carrying
 * an ADICIONAL_PIZZA extra, then reads it into a new PedidoGourmet through PedidoDB. The
 * assertions check that the grouping gets a stored id linking both halves, that the extra stays on
 * its own item, that the total survives the round trip and that the change table records grouping
 * and extra rows under their master's id.
 */
package br.com.syrotix.gourmet.model.pedido;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Context;

import br.com.syrotix.gourmet.bd.creator.DataBaseGourmetMobile;
import br.com.syrotix.gourmet.model.produto.ProdutoGuarnicao;

import futura.android.basedados.br.BaseDados;

import melbeTec.bd.pedido.PedidoDB;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A pizza (two flavours in one grouping, an extra on one) is stored with the order and read back by PedidoDB. */
@RunWith(RobolectricTestRunner.class)
public class PedidoItemGourmetGravacaoTest {

    @Test
    public void pizzaGravadaELida() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        BaseDados bd = BaseDados.getInstance(context, new DataBaseGourmetMobile());
        // Product rows are needed so the stored extra can be read back with its description.
        Object[][] produtos = {{201, "Calabresa"}, {202, "Mussarela"}, {301, "Catupiry"}};
        for (Object[] p : produtos)
            bd.execSQL("insert into produto (_id, descricao) values (?, ?)", p);

        PedidoGourmet pedido = new PedidoGourmet();
        PedidoItemAgrupamento pizza = new PedidoItemAgrupamento();
        for (int produto : new int[]{201, 202}) {
            PedidoItemGourmet sabor = new PedidoItemGourmet();
            sabor.setProdutoInteger(produto);
            sabor.setUnitValor(20f);
            sabor.setQuantidade(0.5f);
            // Both halves point to the same grouping object, which is what makes them one pizza.
            sabor.setAgrupamento(pizza);
            pedido.AddItem(sabor);
        }
        PedidoItemGuarnicaoGourmet extra = new PedidoItemGuarnicaoGourmet();
        extra.setProdutoInteger(301);
        extra.setValor(3f);
        extra.setTipo(ProdutoGuarnicao.ProdutoGuarnicaoTipo.ADICIONAL_PIZZA);
        // Only the first item, the calabresa half, gets the extra.
        pedido.getPedidoItensGourmet().get(0).AdcionaisAdd(extra);
        // 21.5 = 0.5 × 20 + 0.5 × 20 + 1.5; the figures only add up if the 3.00 extra is counted
        // at its item's 0.5 quantity.
        assertEquals(21.5f, pedido.getTotalPedido(), 0.001f);
        pedido.Save();

        PedidoGourmet lido = new PedidoGourmet();
        PedidoDB.getInstance().getPedido(pedido.getId(), lido);
        // Items are read back in the order they were added, the calabresa first.
        PedidoItemGourmet calabresa = lido.getPedidoItensGourmet().get(0);
        PedidoItemGourmet mussarela = lido.getPedidoItensGourmet().get(1);
        assertNotNull(calabresa.getAgrupamento().getId());
        assertEquals(2, lido.findPedidoItensByAgrupamento(calabresa.getAgrupamento()).size());
        assertEquals("Catupiry", calabresa.getAdcionais().get(0).getProdutoDescricao());
        assertEquals(0, mussarela.getAdcionais().size());
        assertEquals(21.5f, lido.getTotalPedido(), 0.001f);
        // The grouping's change row has the order's id as its master key.
        assertEquals(pedido.getId().toString(),
                bd.getLoockup("pedido_item_agrupamento", "change", "table_name", "pk_master_value", null));
        // The extra's change row has the calabresa item's id as its master key.
        assertEquals(calabresa.getId().toString(),
                bd.getLoockup("pedido_item_guarnicao", "change", "table_name", "pk_master_value", null));
    }
}
