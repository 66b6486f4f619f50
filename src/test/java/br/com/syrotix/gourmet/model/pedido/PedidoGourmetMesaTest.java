/*
 * Tests the rule that an order may only be linked to a table of its own empresa, whether the table
 * is given by number or by row id, and that the rule is lifted while the order is in the LOADING
 * state. Two helpers wrap the setters' checked exceptions in RuntimeException, so each refused
 * call can be checked both for its message and for the table it leaves on the order.
 */
package br.com.syrotix.gourmet.model.pedido;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.content.Context;

import br.com.syrotix.gourmet.bd.creator.DataBaseGourmetMobile;

import futura.android.application.br.ApplicationContext;
import futura.android.basedados.br.BaseDados;
import futura.android.basedados.br.sistema.BaseCadastro;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A table is linked to an order by its number, within the order's empresa only. */
@RunWith(RobolectricTestRunner.class)
public class PedidoGourmetMesaTest {
    private PedidoGourmet mPedido;

    @Before
    public void setUp() {
        Context context = RuntimeEnvironment.getApplication();
        ApplicationContext.set(context);
        BaseDados bd = BaseDados.getInstance(context, new DataBaseGourmetMobile());
        // Number 5 belongs to empresa 1 as row 10; number 7 belongs to empresa 2 as row 20.
        bd.execSQL("insert into mesa (_id, nro_mesa, fk_empresa) values (?, ?, ?)", new Object[]{10, 5, 1});
        bd.execSQL("insert into mesa (_id, nro_mesa, fk_empresa) values (?, ?, ?)", new Object[]{20, 7, 2});
        mPedido = new PedidoGourmet();
        mPedido.setEmpresaInteger(1);
    }

    /**
     * fail throws an AssertionError, which is not a RuntimeException, so an accepted table escapes
     * the catch and fails the test. The message is read from the cause because the wrapper holds
     * the original exception.
     */
    private void assertMesaNaoEncontrada(Runnable acao, Integer mesaDepois) {
        try {
            acao.run();
            fail("Mesa aceita");
        } catch (RuntimeException ex) {
            assertEquals("Mesa não encontrada!", ex.getCause().getMessage());
        }
        assertEquals(mesaDepois, mPedido.getFk_mesaInteger());
    }

    private Runnable nro(int nro) {
        return () -> {
            try {
                mPedido.setFk_mesaNro(nro);
            } catch (Exception ex) {
                throw new RuntimeException(ex);
            }
        };
    }

    @Test
    public void mesaPorNumeroDaEmpresa() throws Exception {
        mPedido.setFk_mesaNro(5);
        assertEquals(Integer.valueOf(10), mPedido.getFk_mesaInteger());
        assertEquals(Integer.valueOf(5), mPedido.getFk_mesa().getNroMesa());

        // Table 7 belongs to another empresa, 9 does not exist: refused, the table stays.
        assertMesaNaoEncontrada(nro(7), 10);
        assertMesaNaoEncontrada(nro(9), 10);
        // Loaded by id from another empresa: refused and the order is left with no table.
        assertMesaNaoEncontrada(() -> {
            try {
                mPedido.setFk_mesaInteger(20);
            } catch (Exception ex) {
                throw new RuntimeException(ex);
            }
        }, null);

        // A stored order is loaded whatever its table.
        mPedido.setState(BaseCadastro.BaseCadastroState.LOADING);
        mPedido.setFk_mesaInteger(20);
        assertEquals(Integer.valueOf(20), mPedido.getFk_mesaInteger());
    }
}
