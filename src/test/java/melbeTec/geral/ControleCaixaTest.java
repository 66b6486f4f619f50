/*
 * Drives the cash control of terminal 1 through real screens under Robolectric, while an ErpServer
 * holds the server's CAIXA and CAIXA_ITEM tables and the print files. setUp seeds the local
 * terminal row, starts the server and sets the parameters before any activity is built. Each test
 * then reads results back from the dialogs the screens show and from SQL on the server connection.
 * The helpers chain in a fixed order: execute waits on the ControleCaixa listener, dialogo waits
 * past progress dialogs, and imprimir walks through confirmation, printer choice and the final
 * message.
 */
package melbeTec.geral;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.TextView;

import br.com.syrotix.genericmodel.R;
import br.com.syrotix.gourmet.bd.creator.DataBaseGourmetMobile;
import br.com.syrotix.gourmet.host.ErpServer;

import futura.android.application.br.ApplicationContext;
import futura.android.basedados.br.BaseDados;

import melbeTec.controleacesso.ControleAcesso;
import melbeTec.model.geral.Parametros;
import melbeTec.model.geral.Usuario;
import melbeTec.view.CaixaFechamentoActivity;
import melbeTec.view.CaixaMovimentoActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.sql.ResultSet;

/** Cash control of this terminal with the ERP stand-in: the order gate, opening, movements, closing, operator change. */
@RunWith(RobolectricTestRunner.class)
public class ControleCaixaTest {
    /**
     * Started fresh in each setUp and stopped in tearDown; its connection is queried for server
     * state and its print folder is read for receipts.
     */
    private ErpServer erp;
    private Context context;
    /**
     * A plain Activity that hosts ControleCaixa.execute and its dialogs; it is built only after
     * the parameters are set.
     */
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        ApplicationContext.set(context);
        // Terminal 1 of company 1 in the local database; the server's CAIXA rows refer to it
        // through FK_TERMINAL = 1.
        BaseDados.getInstance(context, new DataBaseGourmetMobile())
                .execSQL("insert into terminal (_id, fk_empresa, cod_terminal, status) values (1, 1, 1, 0)", new Object[0]);
        erp = ErpServer.iniciar();
        // All three flags start on, and single tests turn controlaCaixa or controlaTrocaOperador
        // off to show that the check is then skipped.
        Parametros p = Parametros.getInstace();
        p.setEmpresaInteger(1);
        p.setPedidoBaixaUtiliza(true);
        p.setControlaCaixa(true);
        p.setControlaTrocaOperador(true);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Removes the receipts the tests look for, so impresso reads only what the current test
        // printed; File.delete on a missing file just returns false.
        for (String f : new String[] {"caixa-movimento-1", "caixa-movimento-2", "caixa-fechamento-1"}) new File(erp.getImpressoes(), f + ".txt").delete();
    }

    @After
    public void tearDown() throws Exception {
        erp.stop();
    }

    /** ControleCaixa.execute as Main calls it before an order: null when it passes, else the message. */
    private String execute() throws InterruptedException {
        // Slot 0 records that a callback ran and slot 1 holds the error message; the array lets
        // the anonymous listener write to them.
        final String[] fim = {null, null};
        ControleCaixa.execute(activity, new ControleCaixa.Listener() {
            public void onSucesso() { fim[0] = "ok"; }
            public void onErro(Exception e) { fim[0] = "erro"; fim[1] = e.getMessage(); }
        });
        // Polls until either callback fires; the assertNotNull after it fails the test if neither
        // ran.
        ErpServer.aguardar(() -> fim[0] != null);
        assertNotNull(fim[0]);
        // Null on success; after onErro it is the exception message, which may itself be null.
        return fim[1];
    }

    /** Waits for the next dialog that is not the progress of a server call. */
    private static Dialog dialogo(Dialog anterior) throws InterruptedException {
        // Passing the previous dialog makes the wait skip it; with null any showing dialog that is
        // not a ProgressDialog is accepted.
        ErpServer.aguardar(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return d != null && d != anterior && !(d instanceof ProgressDialog) && d.isShowing();
        });
        // Read again after the wait and checked again, because the wait only polls and gives back
        // no value.
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d != anterior && !(d instanceof ProgressDialog));
        return d;
    }

    private static String mensagem(Dialog d) {
        // Casts to the platform AlertDialog, so it only works on dialogs of that class.
        return shadowOf((AlertDialog) d).getMessage().toString();
    }

    /** Confirms the print, picks the first server printer and gives the final message. */
    private static String imprimir() throws InterruptedException {
        // Starts from the latest dialog, so it waits for the confirmation opened by the click just
        // before the call.
        Dialog confirmacao = dialogo(ShadowDialog.getLatestDialog());
        ((AlertDialog) confirmacao).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The printer list is an androidx AlertDialog, unlike the confirmation; clicking row 0
        // picks the first printer the server lists.
        Dialog impressoras = dialogo(confirmacao);
        ((androidx.appcompat.app.AlertDialog) impressoras).getListView().performItemClick(null, 0, 0);
        return mensagem(dialogo(impressoras));
    }

    /**
     * Returns the first column of the first row, or null when the query returns no rows.
     */
    private Object servidor(String sql) throws Exception {
        ResultSet rs = erp.getConnection().createStatement().executeQuery(sql);
        return rs.next() ? rs.getObject(1) : null;
    }

    /**
     * Reads a receipt from the server's print folder; it throws if nothing was printed under that
     * name.
     */
    private String impresso(String nome) throws Exception {
        return new String(Files.readAllBytes(new File(erp.getImpressoes(), nome + ".txt").toPath()), "UTF-8");
    }

    @Test
    public void pedidoSoComOCaixaDoTerminalAberto() throws Exception {
        // With cash control off, execute passes even though no CAIXA row exists; turned on, the
        // same call fails with caixa_fechado.
        Parametros.getInstace().setControlaCaixa(false);
        assertEquals(null, execute());
        Parametros.getInstace().setControlaCaixa(true);
        assertEquals(context.getString(R.string.caixa_fechado), execute());

        CaixaFechamentoActivity tela = Robolectric.buildActivity(CaixaFechamentoActivity.class).setup().get();
        // The open button is enabled only once the screen has loaded the status from the server,
        // so the click waits for it.
        ErpServer.aguardar(() -> tela.findViewById(R.id.CaixaFechamento_btAbrir).isEnabled());
        assertEquals("Caixa 1 fechado", ((TextView) tela.findViewById(R.id.CaixaFechamento_tvStatus)).getText().toString());
        tela.findViewById(R.id.CaixaFechamento_btAbrir).performClick();
        assertEquals(context.getString(R.string.caixa_aberto_sucesso), mensagem(dialogo(null)));
        // STATUS 0 is what the other tests seed as an open cash; closing sets it to 1.
        assertEquals(0, servidor("SELECT STATUS FROM CAIXA WHERE FK_TERMINAL = 1"));

        assertEquals(null, execute());
    }

    @Test
    public void sangriaESuprimentoImpressosEFechamentoComAmbos() throws Exception {
        // Seeds an open cash (STATUS 0) for terminal 1, so execute passes and the movements below
        // are stored under FK_CAIXA 1.
        erp.getConnection().createStatement().execute("INSERT INTO CAIXA (ID, FK_TERMINAL, DATA_ABERTURA, STATUS) VALUES (1, 1, CURRENT_TIMESTAMP, 0)");
        assertEquals(null, execute());

        CaixaMovimentoActivity movimento = Robolectric.buildActivity(CaixaMovimentoActivity.class).setup().get();
        ((EditText) movimento.findViewById(R.id.CaixaMovimento_edValor)).setText("50,00");
        ((EditText) movimento.findViewById(R.id.CaixaMovimento_edMotivo)).setText("DEPOSITO");
        // With no type chosen, the first movement is stored as a withdrawal (SANGRIA, TIPO 0), as
        // the queries below check.
        movimento.findViewById(R.id.CaixaMovimento_btConfirmar).performClick();
        assertEquals(context.getString(R.string.caixa_movimento_sucesso), imprimir());
        // Choosing the supply button makes the next movement TIPO 1; for that row only the value
        // is checked.
        movimento.findViewById(R.id.CaixaMovimento_rbSuprimento).performClick();
        ((EditText) movimento.findViewById(R.id.CaixaMovimento_edValor)).setText("20,00");
        movimento.findViewById(R.id.CaixaMovimento_btConfirmar).performClick();
        assertEquals(context.getString(R.string.caixa_movimento_sucesso), imprimir());

        // COUNT(*) comes back from the driver as a Long, hence 2L.
        assertEquals(2L, servidor("SELECT COUNT(*) FROM CAIXA_ITEM WHERE FK_CAIXA = 1"));
        assertEquals(0, servidor("SELECT TIPO FROM CAIXA_ITEM WHERE ID = 1 AND VALOR = 50 AND MOTIVO = 'DEPOSITO'"));
        assertEquals(1, servidor("SELECT TIPO FROM CAIXA_ITEM WHERE ID = 2 AND VALOR = 20"));
        // The value typed as 50,00 prints with a dot; (?s) lets .* run across the receipt's lines.
        assertTrue(impresso("caixa-movimento-1").matches("(?s).*SANGRIA +50\\.00 DEPOSITO.*"));
        assertTrue(impresso("caixa-movimento-2").matches("(?s).*SUPRIMENTO +20\\.00.*"));

        CaixaFechamentoActivity fechamento = Robolectric.buildActivity(CaixaFechamentoActivity.class).setup().get();
        // Closing is enabled only after the screen has loaded the open cash.
        ErpServer.aguardar(() -> fechamento.findViewById(R.id.CaixaFechamento_btFechar).isEnabled());
        fechamento.findViewById(R.id.CaixaFechamento_btFechar).performClick();
        assertEquals(context.getString(R.string.caixa_fechado_sucesso), imprimir());
        assertEquals(1, servidor("SELECT STATUS FROM CAIXA WHERE ID = 1"));
        String relatorio = impresso("caixa-fechamento-1");
        // The report must list both movements in order, then the two totals on consecutive lines;
        // passing the report as the message shows all of it when the test fails.
        assertTrue(relatorio, relatorio.matches("(?s).*SANGRIA +50\\.00 DEPOSITO.*SUPRIMENTO +20\\.00.*TOTAL SANGRIA +50\\.00\nTOTAL SUPRIMENTO +20\\.00.*"));

        // With the cash closed the operator may change again.
        ControleCaixa.validarTrocaOperador();
    }

    @Test
    public void logoutComOCaixaAbertoSegueValidarTrocaOperador() throws Exception {
        // An open cash with no opening date is enough for execute to pass.
        erp.getConnection().createStatement().execute("INSERT INTO CAIXA (ID, FK_TERMINAL, STATUS) VALUES (1, 1, 0)");
        assertEquals(null, execute());
        // A blank user is logged in so the check below has a current user to keep.
        ControleAcesso.getInstance().login(new Usuario());

        // As Main's logout: validarTrocaOperador, then logout.
        try {
            // If this throws, logout is skipped and the catch checks the message; the
            // assertNotNull after the block shows that the user stayed logged in.
            ControleCaixa.validarTrocaOperador();
            ControleAcesso.getInstance().logout();
        } catch (Exception ex) {
            assertEquals(context.getString(R.string.caixa_troca_operador_aberto), ex.getMessage());
        }
        assertNotNull(ControleAcesso.getInstance().getUser_current());

        // With operator-change control off, the same check passes although the cash is still open.
        Parametros.getInstace().setControlaTrocaOperador(false);
        ControleCaixa.validarTrocaOperador();
        ControleAcesso.getInstance().logout();
    }

    @Test
    public void valorVazioRecusado() throws Exception {
        CaixaMovimentoActivity movimento = Robolectric.buildActivity(CaixaMovimentoActivity.class).setup().get();
        // No cash is seeded here: the empty value is refused with a message, and no CAIXA_ITEM row
        // is written.
        movimento.findViewById(R.id.CaixaMovimento_btConfirmar).performClick();
        assertEquals(context.getString(R.string.caixa_informe_valor), mensagem(dialogo(null)));
        assertEquals(0L, servidor("SELECT COUNT(*) FROM CAIXA_ITEM"));
    }
}
