/*
 * Stores a PedidoGourmet in the Robolectric database and reads it back, checking the negative
 * local ids, the rows written to the change table and the table number resolved to its mesa row.
 * The alteracoes helper turns the change table into one string, so the order and kind of every
 * recorded write can be compared in a single assertion.
 */
package br.com.syrotix.gourmet.model.pedido;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;

import br.com.syrotix.gourmet.bd.creator.DataBaseGourmetMobile;
import br.com.syrotix.lib.tipo.TiposComum;

import futura.android.application.br.ApplicationContext;
import futura.android.basedados.br.BaseDados;

import melbeTec.model.pedido.Pedido;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** An order made on the device is stored under a local id, queued for sending and read back. */
@RunWith(RobolectricTestRunner.class)
public class PedidoGourmetGravacaoTest {

    /**
     * Lists each change row as "table pk operation;" in _id order. The do-while reads the current
     * row before moving, so it relies on select giving back a cursor already on its first row, or
     * null.
     */
    private static String alteracoes(BaseDados bd) {
        StringBuilder sb = new StringBuilder();
        Cursor c = bd.select("select table_name, pk_value, operacao from change order by _id", new String[0]);
        if (c != null) {
            do sb.append(c.getString(0)).append(' ').append(c.getString(1)).append(' ').append(c.getString(2)).append(';');
            while (c.moveToNext());
            c.close();
        }
        return sb.toString();
    }

    @Test
    public void gravaECarrega() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        ApplicationContext.set(context);
        BaseDados bd = BaseDados.getInstance(context, new DataBaseGourmetMobile());
        // Table number 5 of empresa 1 is stored as row 10, which setFk_mesaNro resolves below.
        bd.execSQL("insert into mesa (_id, nro_mesa, fk_empresa) values (?, ?, ?)", new Object[]{10, 5, 1});

        PedidoGourmet pedido = new PedidoGourmet();
        pedido.Novo(true);
        pedido.setEmpresaInteger(1);
        pedido.setStatus(TiposComum.PedidoStatus.ABERTO);
        pedido.setGourmetTipos(Pedido.GourmetTipo.MESA);
        pedido.setFk_mesaNro(5);
        pedido.setPessoasNaMesa(3);
        pedido.setNroFichaComanda("A12");
        pedido.Save();
        // A new order saved on the device gets a negative id, starting at -1.
        assertEquals(Integer.valueOf(-1), pedido.getId());

        PedidoGourmet lido = new PedidoGourmet();
        assertTrue(lido.LoadDB(-1));
        assertEquals(Integer.valueOf(1), lido.getEmpresaInteger());
        assertEquals(TiposComum.PedidoStatus.ABERTO, lido.getStatus());
        assertEquals(Pedido.GourmetTipo.MESA, lido.getGourmetTipos());
        // The order was given table number 5 and is read back with the row id 10.
        assertEquals(Integer.valueOf(10), lido.getFk_mesaInteger());
        assertEquals(Integer.valueOf(3), lido.getPessoasNaMesa());
        assertEquals("A12", lido.getNroFichaComanda());

        // Saved again it keeps its id; the next new order gets the next local id.
        lido.setNroFichaComanda("B7");
        lido.Save();
        PedidoGourmet outro = new PedidoGourmet();
        outro.Novo(true);
        outro.setEmpresaInteger(1);
        outro.Save();
        assertEquals(Integer.valueOf(-2), outro.getId());
        assertEquals("pedido -1 I;pedido -1 U;pedido -2 I;", alteracoes(bd));
        // Reads nro_ficha_comanda of the pedido row whose _id is -1.
        assertEquals("B7", bd.getLoockup("-1", "pedido", "_id", "nro_ficha_comanda", null));

        // An id with no row leaves a new, empty order.
        assertFalse(lido.LoadDB(99));
        // The failed load also clears what the earlier load had set.
        assertNull(lido.getId());
        assertNull(lido.getFk_mesaInteger());
    }
}
