/*
 * Checks how PedidoGourmet derives its product total, delivery fee, couvert, service fee and order
 * total from the shared ParametrosGourmet and from the order's type. Each test changes the
 * parameters on the registered instance and then recalculates, so each assertion reflects the
 * parameters as they were at the last calculation. The sample order grosses 100.00 and nets 90.00
 * after its 10.00 line discount, and each expected total below is that 90.00 plus whichever fees
 * apply.
 */
package br.com.syrotix.gourmet.model.pedido;

import static org.junit.Assert.assertEquals;

import br.com.syrotix.gourmet.model.geral.ParametrosGourmet;
import br.com.syrotix.gourmet.model.geral.ParametrosGourmet.TipoTaxaEntregaTipo;
import br.com.syrotix.gourmet.model.geral.ParametrosGourmet.TipoTaxaServicoUtilizaTipo;

import melbeTec.model.pedido.Pedido.GourmetTipo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Totals of a gourmet order as PedidoGourmet.executeCalculo computes them. */
@RunWith(RobolectricTestRunner.class)
public class PedidoGourmetCalculoTest {
    private ParametrosGourmet mParametros;

    /**
     * A fresh ParametrosGourmet is registered before each test, so settings changed by one test do
     * not carry into the next.
     */
    @Before
    public void setUp() {
        mParametros = new ParametrosGourmet();
        ParametrosGourmet.setInstance(mParametros);
    }

    /** An order of the type with 2 x 40.00 + 1 x 20.00 (gross 100.00), 10.00 discount on the first line. */
    private PedidoGourmet pedido(GourmetTipo tipo) throws Exception {
        PedidoGourmet pedido = new PedidoGourmet();
        pedido.setGourmetTipos(tipo);
        PedidoItemGourmet item = new PedidoItemGourmet();
        item.setUnitValor(40f);
        item.setQuantidade(2f);
        item.setDescontoValor(10f);
        pedido.AddItem(item);
        PedidoItemGourmet item2 = new PedidoItemGourmet();
        // No quantity is set here; the gross of 100.00 only adds up if this line counts as one
        // unit.
        item2.setUnitValor(20f);
        pedido.AddItem(item2);
        return pedido;
    }

    @Test
    public void deliveryFeeOfEachType() throws Exception {
        mParametros.setUtilizaTaxaEntrega(true);
        mParametros.setTaxaEntregaValor(8f);
        mParametros.setTipoTaxaEntrega(TipoTaxaEntregaTipo.Fixa);
        PedidoGourmet pedido = pedido(GourmetTipo.DELIVERY);
        assertEquals(100f, pedido.getTotalProduto(), 0.001f);
        assertEquals(8f, pedido.getEntregaTaxaValor(), 0.001f);
        // 98 = 100 gross − 10 discount + 8 fixed fee.
        assertEquals(98f, pedido.getTotalPedido(), 0.001f);

        // Percentual: 8 % of the gross products.
        mParametros.setTipoTaxaEntrega(TipoTaxaEntregaTipo.Percentual);
        // Parameter changes take effect only after recalculating; 8 % of the 100.00 gross, not of
        // the 90.00 net, also gives 8.
        pedido.executeCalculo();
        assertEquals(8f, pedido.getEntregaTaxaValor(), 0.001f);
        mParametros.setTaxaEntregaValor(5f);
        pedido.executeCalculo();
        assertEquals(5f, pedido.getEntregaTaxaValor(), 0.001f);
        // 5 % of 100 is 5, and 90 + 5 = 95.
        assertEquals(95f, pedido.getTotalPedido(), 0.001f);

        // PorRegiao: the listener's fee; none registered gives 0.
        mParametros.setTipoTaxaEntrega(TipoTaxaEntregaTipo.PorRegiao);
        pedido.executeCalculo();
        assertEquals(0f, pedido.getEntregaTaxaValor(), 0.001f);
        pedido.setOnrecaulculoTaxaListener(() -> 12.5f);
        pedido.executeCalculo();
        // 90 net + 12.5 from the listener.
        assertEquals(102.5f, pedido.getTotalPedido(), 0.001f);

        // PorCliente: the delivery address's own fee.
        mParametros.setTipoTaxaEntrega(TipoTaxaEntregaTipo.PorCliente);
        // The address object already exists on this order, so its fee can be set directly.
        pedido.getEnderecoEntrega().setTaxaEntrega(6f);
        pedido.executeCalculo();
        // 90 net + the address's 6.
        assertEquals(96f, pedido.getTotalPedido(), 0.001f);

        // No fee when it is off, nor for other order types.
        mParametros.setUtilizaTaxaEntrega(false);
        pedido.executeCalculo();
        assertEquals(90f, pedido.getTotalPedido(), 0.001f);
        mParametros.setUtilizaTaxaEntrega(true);
        // No executeCalculo follows; the type change alone already yields a zero fee.
        pedido.setGourmetTipos(GourmetTipo.VENDA_DIRETA);
        assertEquals(0f, pedido.getEntregaTaxaValor(), 0.001f);
    }

    @Test
    public void couvertPerPersonAndServiceFeeOnGross() throws Exception {
        mParametros.setTaxaCouvert(TipoTaxaServicoUtilizaTipo.UTILIZASIM);
        mParametros.setTaxaCouvertValor(7.5f);
        mParametros.setTaxaServico(TipoTaxaServicoUtilizaTipo.UTILIZASIM);
        mParametros.setTaxaServicoPercentual(10f);

        PedidoGourmet mesa = pedido(GourmetTipo.MESA);
        mesa.setPessoasNaMesa(4);
        mesa.executeCalculo();
        // 4 persons × 7.50 = 30.
        assertEquals(30f, mesa.getCovertValorTotal(), 0.001f);
        // 10 % of the 100.00 gross, not of the 90.00 net.
        assertEquals(10f, mesa.getServicoTaxaValor(), 0.001f);
        // 90 net + 30 couvert + 10 service.
        assertEquals(130f, mesa.getTotalPedido(), 0.001f);

        // COMANDA: one flat couvert.
        PedidoGourmet comanda = pedido(GourmetTipo.COMANDA);
        // No persons are set on this order, yet the comanda is charged one couvert.
        assertEquals(1f, comanda.getCovertQuant(), 0.001f);
        // 90 net + 7.50 couvert + 10 service.
        assertEquals(107.5f, comanda.getTotalPedido(), 0.001f);

        // Restricted to tables: the comanda pays neither.
        mParametros.setTaxaCouvert(TipoTaxaServicoUtilizaTipo.SOMENTEMESA);
        mParametros.setTaxaServico(TipoTaxaServicoUtilizaTipo.SOMENTEMESA);
        comanda.executeCalculo();
        assertEquals(0f, comanda.getCovertValorTotal(), 0.001f);
        assertEquals(0f, comanda.getServicoTaxaValor(), 0.001f);
        // Only the 90.00 net remains.
        assertEquals(90f, comanda.getTotalPedido(), 0.001f);

        // Balcão (VENDA_DIRETA) never pays them.
        mParametros.setTaxaCouvert(TipoTaxaServicoUtilizaTipo.UTILIZASIM);
        mParametros.setTaxaServico(TipoTaxaServicoUtilizaTipo.UTILIZASIM);
        assertEquals(90f, pedido(GourmetTipo.VENDA_DIRETA).getTotalPedido(), 0.001f);
    }
}
