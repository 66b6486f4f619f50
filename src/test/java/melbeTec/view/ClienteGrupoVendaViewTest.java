/*
 * Drives the sales group picker for a customer. execute starts the screen from a caller activity,
 * and the test builds it from the intent that was started. Finishing with no group ticked must
 * only warn, while a choice is written to cadastro_grupo_venda_item and reported to the caller's
 * callback exactly once. gruposDoCliente reads a customer's saved group ids back as one
 * comma-joined string.
 */
package melbeTec.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import br.com.syrotix.genericmodel.R;
import br.com.syrotix.gourmet.bd.creator.DataBaseGourmetMobile;
import futura.android.basedados.br.BaseDados;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ClienteGrupoVendaViewTest {

    private static String gruposDoCliente(BaseDados bd, int cliente) {
        // The inner query sorts the ids, so group_concat gives a stable string such as "1,2". With
        // no rows the aggregate is null, which the test reads as nothing saved.
        Cursor c = bd.select("select group_concat(fk_cadastro_grupo_venda) from (select fk_cadastro_grupo_venda from cadastro_grupo_venda_item"
                + " where fk_cadastro = ? order by 1)", new String[] { String.valueOf(cliente) });
        String grupos = c.getString(0);
        c.close();
        return grupos;
    }

    @Test
    public void gruposEscolhidosSaoGravadosEOChamadorAvisadoUmaVez() {
        Activity chamador = Robolectric.buildActivity(Activity.class).setup().get();
        BaseDados bd = BaseDados.getInstance(chamador, new DataBaseGourmetMobile());
        bd.execSQL("insert into cadastro_grupo_venda (_id, descricao) values (1, 'Atacado'), (2, 'Varejo'), (3, 'Eventos')", new Object[0]);
        final int[] avisos = {0};

        // 7 is the customer id; the lambda counts how many times the caller's callback runs.
        ClienteGrupoVendaView.execute(chamador, 7, () -> avisos[0]++);
        Intent intent = shadowOf(chamador).getNextStartedActivity();
        ClienteGrupoVendaView tela = Robolectric.buildActivity(ClienteGrupoVendaView.class, intent).setup().get();
        View finalizar = tela.findViewById(R.id.ClienteGrupoVendasView_Finalizar);
        String aviso = tela.getString(R.string.necessario_selecionar_grupovenda);

        // Nothing ticked: Back and Finalizar only warn; nothing saved, caller not told.
        tela.onBackPressed();
        finalizar.performClick();
        AlertDialog dialogo = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(aviso, shadowOf(dialogo).getMessage().toString());
        assertFalse(tela.isFinishing());
        assertNull(gruposDoCliente(bd, 7));

        // Listed by name: Atacado (1), Eventos (3), Varejo (2).
        ListView lista = (ListView) tela.getSupportFragmentManager().findFragmentById(R.id.fragGrupoVenda).getView();
        assertEquals(3, lista.getCount());
        // Positions 0 and 2 in name order hold ids 1 and 2, hence "1,2" below.
        lista.setItemChecked(0, true);
        lista.setItemChecked(2, true);
        finalizar.performClick();
        // Idling the main looper lets any work posted to the main thread finish before the checks.
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(tela.isFinishing());
        assertEquals("1,2", gruposDoCliente(bd, 7));
        assertEquals(1, avisos[0]);

        // A later broadcast on that action must not run the callback again, so the count stays at
        // 1.
        tela.sendBroadcast(new Intent("lista_venda_intent_filter"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, avisos[0]);
    }
}
