/*
 * Drives the replication activity under Robolectric against a local ErpServer and a started
 * ReplicadorService. setUp queues one pending pedido, starts the service and waits for its first
 * send. It then registers the service's binder so the activity's bindService reaches that same
 * instance, and only then builds the activity. Helpers insert pending rows, read a page's summary
 * and list rows as one string, click and idle the main looper, close the latest message box, and
 * query the ERP database directly. The tests cover both pages and their refresh, the send-all
 * button's three outcomes, and the clear-data confirmation that restarts the app.
 */
package br.com.syrotix.gourmet.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import br.com.syrotix.gourmet.R;
import br.com.syrotix.gourmet.fragment.replicacao.ReplicacaoOutrasInfoFrag;
import br.com.syrotix.gourmet.fragment.replicacao.ReplicacaoReceberFrag;
import br.com.syrotix.gourmet.host.ErpServer;

import com.google.android.material.tabs.TabLayout;

import futura.android.basedados.br.BaseDados;
import futura.android.replicador.br.controle.ReplicadorService;
import futura.android.replicador.br.controle.ReplicadorServiceInterface;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.sql.ResultSet;
import java.time.Duration;

/** The replication screen, opened while the replication service runs against the ERP stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ReplicacaoViewTest {
    private ErpServer erp;
    private ServiceController<ReplicadorService> servico;
    private ReplicacaoView tela;

    @Before
    public void setUp() throws Exception {
        erp = ErpServer.iniciar();
        // Row -1 with ficha 44 is pending before the service starts, so its first round has
        // something to send; the received page later lists it as -1 -> 3.
        pendente(-1, "44");
        // As Main starts it: its first round sends what is pending.
        servico = Robolectric.buildService(ReplicadorService.class).create().startCommand(0, 1);
        // The interface's last-send value stays null until a round completes, so waiting for it
        // means the first send is done before the screen opens.
        ReplicadorServiceInterface status = ((ReplicadorService.ReplicadorBinder) servico.get().onBind(null)).getInterface();
        ErpServer.aguardar(() -> status.getUltimoEnvio() != null);
        Application app = RuntimeEnvironment.getApplication();
        // Registering the binder on the application shadow lets the activity's bindService reach
        // the service instance created above.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, ReplicadorService.class), servico.get().onBind(null));
        tela = Robolectric.buildActivity(ReplicacaoView.class).setup().get();
        // Idling runs the posted binding and fragment work, so the pages have content before any
        // test reads them.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void tearDown() throws Exception {
        servico.destroy();
        erp.stop();
    }

    /**
     * Inserts a pedido row with the given local id and records an insert ("I") change for it,
     * which makes it show as pending, as "pedido (I) -2" on the pending page.
     */
    private static void pendente(int id, String ficha) {
        ContentValues cv = new ContentValues();
        cv.put("_id", id);
        cv.put("fk_empresa", 1);
        cv.put("status", 1);
        cv.put("nro_ficha", ficha);
        BaseDados.getInstance().insert("pedido", cv);
        BaseDados.getInstance().registrarAlteracao("pedido", String.valueOf(id), null, "I");
    }

    /**
     * Uses the first attached fragment of the given class and joins its summary text with each
     * list item's toString, one per line; returns null if no such fragment is attached. The tests
     * match these strings with regular expressions.
     */
    private String pagina(Class<? extends Fragment> tipo) {
        for (Fragment f : tela.getSupportFragmentManager().getFragments()) {
            if (!tipo.isInstance(f)) continue;
            View v = f.requireView();
            StringBuilder s = new StringBuilder(((TextView) v.findViewById(R.id.ReplicacaoFrag_tvResumo)).getText());
            ListAdapter linhas = ((ListView) v.findViewById(R.id.ReplicacaoFrag_lvRegistros)).getAdapter();
            for (int i = 0; i < linhas.getCount(); i++) s.append('\n').append(linhas.getItem(i));
            return s.toString();
        }
        return null;
    }

    /**
     * Idling after the click lets its posted work and any dialog updates run before the test
     * asserts.
     */
    private void clicar(int id) {
        tela.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for the message box after the progress dialog, closes it and gives its text. */
    private static String mensagem() throws InterruptedException {
        // The progress dialog is itself an AlertDialog, so it is excluded; the wait ends only when
        // a showing dialog of another kind is the latest.
        ErpServer.aguardar(() -> ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog == false
                && ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        AlertDialog dialogo = ShadowAlertDialog.getLatestAlertDialog();
        dialogo.dismiss();
        return shadowOf(dialogo).getMessage().toString();
    }

    /**
     * Gives the first column of the first row, or null when the query returns no rows.
     */
    private Object servidor(String sql) throws Exception {
        ResultSet rs = erp.getConnection().createStatement().executeQuery(sql);
        return rs.next() ? rs.getObject(1) : null;
    }

    @Test
    public void paginasMostramPendentesERecebidosEAtualizam() {
        assertEquals("AGUARDANDO ENVIO", ((TabLayout) tela.findViewById(R.id.ReplicacaoView_tabLayout)).getTabAt(0).getText().toString());
        assertTrue(pagina(ReplicacaoOutrasInfoFrag.class), pagina(ReplicacaoOutrasInfoFrag.class).startsWith("Registros pendentes: 0\n"));
        // After setUp's round, the received page lists the earlier insert, with local id -1 mapped
        // to server id 3.
        assertTrue(pagina(ReplicacaoReceberFrag.class), pagina(ReplicacaoReceberFrag.class).matches("(?s)Registros recebidos pelo servidor: 1\n.* pedido \\(I\\) -1 -> 3"));

        pendente(-2, "45");
        // At 14 seconds of looper time the pending page still shows 0, and one second later it
        // lists -2, so the automatic refresh falls between those two moments.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(14));
        assertTrue(pagina(ReplicacaoOutrasInfoFrag.class).startsWith("Registros pendentes: 0\n"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(pagina(ReplicacaoOutrasInfoFrag.class), pagina(ReplicacaoOutrasInfoFrag.class).matches("(?s)Registros pendentes: 1\n.*\npedido \\(I\\) -2"));

        pendente(-3, "46");
        // The refresh button updates at once: -2 and -3 make 2 pending.
        clicar(R.id.ReplicacaoView_fabAtualizar);
        assertTrue(pagina(ReplicacaoOutrasInfoFrag.class).startsWith("Registros pendentes: 2\n"));
    }

    @Test
    public void enviarTudoComPendenteSemPendenteEServidorForaDoAr() throws Exception {
        pendente(-2, "45");
        // Row -2 reaches the server as id 4, the next after 3 from setUp's round, and the pending
        // page returns to 0.
        clicar(R.id.ReplicacaoView_fabEnviarTudo);
        assertEquals(tela.getString(R.string.registros_replicados_sucesso), mensagem());
        assertEquals(4, servidor("SELECT ID FROM PEDIDO WHERE NRO_FICHA = '45'"));
        assertTrue(pagina(ReplicacaoOutrasInfoFrag.class).startsWith("Registros pendentes: 0\n"));

        // A second send with nothing pending gives the no-records message instead of success.
        clicar(R.id.ReplicacaoView_fabEnviarTudo);
        assertEquals(tela.getString(R.string.sem_registros_para_envio), mensagem());

        pendente(-3, "46");
        // With the server stopped the send fails with the error message; a server is started again
        // so tearDown has one to stop.
        erp.stop();
        clicar(R.id.ReplicacaoView_fabEnviarTudo);
        assertEquals(tela.getString(R.string.erro_enviar_registros), mensagem());
        erp = ErpServer.start();
    }

    @Test
    public void limparDadosPerguntaLimpaEReinicia() {
        pendente(-2, "45");
        // The button only asks: the activity keeps running and the change log still holds -2's
        // entry until the answer.
        clicar(R.id.ReplicacaoView_fabZerar);
        AlertDialog confirmacao = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Limpar Dados do Aplicativo", shadowOf(confirmacao).getTitle().toString());
        assertFalse(tela.isFinishing());
        assertEquals("-2", BaseDados.getInstance().getLoockup("pedido", "change", "table_name", "pk_value", ""));

        // Confirming empties pedido (select gives null with no rows), starts Main with
        // FLAG_ACTIVITY_CLEAR_TASK and finishes this activity.
        confirmacao.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(BaseDados.getInstance().select("select _id from pedido", new String[0]));
        Intent reinicio = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Main.class.getName(), reinicio.getComponent().getClassName());
        assertTrue((reinicio.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertTrue(tela.isFinishing());
    }
}
