/*
 * Tests the terminal licence flow against a LicencaServer whose URL is written to the
 * gourmet_mobile preferences under NetworkUtils.PREF_URL_API_UTIL. Validating a terminal gives a
 * refusal toast and adds no dialog. The dialog test shows two terminals, flips the second one's
 * status by tapping its row, and confirms; the save fails with a toast while the dialog stays
 * open. A third test checks that the dialog keeps its list across activity re-creation. Every
 * check waits with aguardar, since answers and layout arrive asynchronously.
 */
package melbeTec.controleterminal;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import br.com.syrotix.genericmodel.R;
import br.com.syrotix.gourmet.host.LicencaServer;

import melbeTec.controleterminal.ui.TerminalControleDialogFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

import static br.com.syrotix.gourmet.host.ErpServer.aguardar;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The terminal licence check against its stand-in, which refuses everything. */
@RunWith(RobolectricTestRunner.class)
public class ControleUsoTerminalTest {
    private LicencaServer licenca;
    private FragmentManager fragmentos;
    private Context context;

    @Before
    public void setUp() throws Exception {
        licenca = new LicencaServer();
        context = RuntimeEnvironment.getApplication();
        // commit writes the URL synchronously, so it is stored before any test code runs.
        context.getSharedPreferences("gourmet_mobile", Context.MODE_PRIVATE).edit()
                .putString(NetworkUtils.PREF_URL_API_UTIL, licenca.getUrl()).commit();
        // A fully set up activity's fragment manager, so dialogs can be shown on it.
        fragmentos = Robolectric.buildActivity(AppCompatActivity.class).setup().get().getSupportFragmentManager();
    }

    @After
    public void tearDown() {
        licenca.stop();
    }

    @Test
    public void terminalRecusadoEhAvisado() throws Exception {
        new ControleUsoTerminal(fragmentos, "1", false).validaUsoTerminal();
        aguardar(() -> ShadowToast.getTextOfLatestToast() != null);
        String aviso = ShadowToast.getTextOfLatestToast().toString();
        // The toast only has to start with terminal_nao_liberado; the check leaves the rest of its
        // text open.
        assertTrue(aviso, aviso.startsWith(context.getString(R.string.terminal_nao_liberado)));
        assertNull(fragmentos.findFragmentByTag(TerminalControleDialogFragment.class.getSimpleName()));
    }

    @Test
    public void dialogoListaTerminaisEAlternaOStatus() throws Exception {
        // Both terminals start with status 0, which the row shows as ATIVO.
        List<Terminais> terminais = Arrays.asList(new Terminais("CAIXA", "samsung:111", 0), new Terminais("SALAO", "samsung:222", 0));
        TerminalControleDialogFragment dialogo = TerminalControleDialogFragment.Companion.newInstance(terminais, "Bearer x", false);
        dialogo.show(fragmentos, "terminais");
        // RecyclerView rows exist only after layout, so the test waits until both are attached.
        aguardar(() -> dialogo.getView() != null && ((RecyclerView) dialogo.getView().findViewById(R.id.rv_terminais)).getChildCount() == 2);

        View linha = ((RecyclerView) dialogo.requireView().findViewById(R.id.rv_terminais)).getChildAt(1);
        TextView status = linha.findViewById(R.id.tv_status);
        aguardar(() -> "ATIVO".contentEquals(status.getText()));
        assertEquals("SALAO", ((TextView) linha.findViewById(R.id.tv_maquina_nome)).getText().toString());
        linha.performClick();
        aguardar(() -> "INATIVO".contentEquals(status.getText()));
        // The tap changes the Terminais object in the list passed in, and only the tapped one,
        // from 0 to 1.
        assertEquals(1, terminais.get(1).getStatus());
        assertEquals(0, terminais.get(0).getStatus());

        // Confirming sends the list; the stand-in refuses, so the screen stays and says so.
        dialogo.requireView().findViewById(R.id.dialog_terminal_config_confirmar_button).performClick();
        // Confirming first raises an AlertDialog; its positive button sends the list.
        aguardar(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        aguardar(() -> ShadowToast.getTextOfLatestToast() != null);
        assertTrue(ShadowToast.getTextOfLatestToast().toString().startsWith(context.getString(R.string.terminais_nao_salvos)));
        assertNotNull(fragmentos.findFragmentByTag("terminais"));
        assertTrue(dialogo.getDialog().isShowing());
    }

    /** Re-created with its activity, as on a rotation, the dialog lists the same terminals. */
    @Test
    public void dialogoRecriadoMantemOsTerminais() throws Exception {
        ActivityController<AppCompatActivity> tela = Robolectric.buildActivity(AppCompatActivity.class).setup();
        TerminalControleDialogFragment.Companion.newInstance(Arrays.asList(new Terminais("CAIXA", "samsung:111", 0)), "Bearer x", false)
                .show(tela.get().getSupportFragmentManager(), "terminais");
        aguardar(() -> tela.get().getSupportFragmentManager().findFragmentByTag("terminais") != null);
        // recreate destroys and rebuilds the activity; the restored dialog is found again by its
        // tag, since the earlier reference belonged to the destroyed activity.
        tela.recreate();
        TerminalControleDialogFragment dialogo = (TerminalControleDialogFragment) tela.get().getSupportFragmentManager().findFragmentByTag("terminais");
        aguardar(() -> dialogo.getView() != null && ((RecyclerView) dialogo.getView().findViewById(R.id.rv_terminais)).getChildCount() == 1);
        View linha = ((RecyclerView) dialogo.requireView().findViewById(R.id.rv_terminais)).getChildAt(0);
        assertEquals("CAIXA", ((TextView) linha.findViewById(R.id.tv_maquina_nome)).getText().toString());
    }
}
