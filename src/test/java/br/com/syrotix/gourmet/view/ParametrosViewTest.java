/*
 * Exercises the settings screens: the ParametrosView home list, each group's activity, saving on
 * back and the loading of saved values. It also checks the effect of those values on money masks,
 * order fees, price tables and the replication connection, the fetching of a server configuration
 * from an ErpServer, the hidden test-mode switch, and validation of the defaults. Settings live in
 * the Parametros and ParametrosGourmet singletons and are persisted through ParametrosDB, so
 * esquecer replaces both singletons to prove that a later screen reads the saved values and not
 * the ones left in memory. Helpers type into fields the way a user does and poll the main looper
 * for background results.
 */
package br.com.syrotix.gourmet.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import br.com.syrotix.gourmet.R;
import br.com.syrotix.gourmet.controle.ConfiguracaoInfo;
import br.com.syrotix.gourmet.fragment.parametros.ParametrosDemaisFrag;
import br.com.syrotix.gourmet.fragment.parametros.ParametrosGeralFrag;
import br.com.syrotix.gourmet.fragment.parametros.ParametrosGourmetFrag;
import br.com.syrotix.gourmet.fragment.parametros.ParametrosPadraoFrag;
import br.com.syrotix.gourmet.host.ErpServer;
import br.com.syrotix.gourmet.model.geral.ParametrosGourmet;
import br.com.syrotix.gourmet.model.pedido.PedidoGourmet;
import br.com.syrotix.gourmet.model.pedido.PedidoItemGourmet;

import com.google.firebase.analytics.FirebaseAnalytics;

import futura.android.util.br.FuncoesUteis;

import melbeTec.bd.cadastro.ParametrosDB;
import melbeTec.model.geral.Parametros;
import melbeTec.model.pedido.Pedido.GourmetTipo;
import melbeTec.replicador.controle.ControleReplicacaoGetRegistros;
import melbeTec.replicador.core.ReplicadorSincronoRunnable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The settings screens, started from ParametrosView as Main's Configurações item does. */
@RunWith(RobolectricTestRunner.class)
public class ParametrosViewTest {
    /**
     * Taken from Robolectric for each test and used as the context for ParametrosDB and the
     * analytics check.
     */
    private Application app;
    /**
     * Started only by the tests that talk to the ERP, so tearDown stops it only when set.
     */
    private ErpServer erp;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The device's serial number on the other-settings screen must end with this ANDROID_ID.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4");
        // Each test starts with empty settings, whatever an earlier test left in the singletons.
        esquecer();
    }

    @After
    public void tearDown() throws Exception {
        if (erp != null) erp.stop();
    }

    /** Forgets the settings held in memory, as a new process would. */
    private static void esquecer() {
        // Both singletons are replaced, so the next screen must load what was saved.
        Parametros.setInstace(new Parametros());
        ParametrosGourmet.setInstance(new ParametrosGourmet());
    }

    private static <T extends Activity> T abrir(Class<T> tela) {
        // Builds the activity through setup, so its views and saved values are ready when this
        // returns.
        return Robolectric.buildActivity(tela).setup().get();
    }

    /** Types into a field as the user does: focus, text, then the focus leaves it. */
    private static void digitar(Activity tela, int id, String texto) {
        EditText campo = tela.findViewById(id);
        // Focus is taken and then cleared so that any focus-change handling runs, as when the user
        // moves to another field.
        campo.requestFocus();
        campo.setText(texto);
        campo.clearFocus();
    }

    private static String texto(Activity tela, int id) {
        return ((TextView) tela.findViewById(id)).getText().toString();
    }

    /**
     * Polls for up to 1000 rounds of 10 ms, about 10 seconds, idling the main looper so callbacks
     * posted from background work can run. It returns on timeout without failing, so the caller
     * has to assert the outcome itself.
     */
    private static void esperar(boolean[] fim) throws InterruptedException {
        for (int i = 0; i < 1000 && !fim[0]; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void eachGroupOpensItsScreenShowingItsEntriesWithTheSavedValues() throws Exception {
        Parametros guardados = Parametros.getInstace();
        // One value is saved for each group, and each is later read back from that group's screen.
        guardados.setServidor_portalocal(8090);
        guardados.setCasasDecimais(3);
        guardados.setTabelaPrecoPadraoInteger(2);
        guardados.setPedidoBaixaNroCaixa(4);
        guardados.setCodigoBarrasProdutoIni(2);
        // The gourmet fee is set on its own singleton before the save, and the screen must show it
        // after esquecer.
        ParametrosGourmet.getInstance().setTaxaServicoPercentual(12.5f);
        ParametrosDB.getInstance().save(app, guardados);
        // After forgetting, the screens can show these values only if they were persisted.
        esquecer();

        // The field ids follow the order of ConfiguracaoInfo.PARAMETROS_TYPES and pair by index
        // with valores.
        int[] campos = {R.id.ParametrosDemaisFrag_edPortaLocal, R.id.ParametrosGeralFrag_edCasasDecimais, R.id.ParametrosPadraoFrag_edTabelaPreco,
                R.id.ParametrosBaixaPedidoFrag_edPedidoBaixaNroCaixa, R.id.ParametrosGourmetFrag_edTaxaServico, R.id.ParametrosCodigoBarras_edCodigoIni};
        // 12.5f is shown as 12,5, with a decimal comma.
        String[] valores = {"8090", "3", "2", "4", "12,5", "2"};

        ParametrosView home = abrir(ParametrosView.class);
        ListView lista = home.findViewById(R.id.ParametrosView_lvPrincipal);
        // The home list holds six groups and, after them, the import entry.
        assertEquals(6 + 1, lista.getAdapter().getCount()); // the groups and the import
        for (int i = 0; i < 6; i++) {
            ConfiguracaoInfo.ParametrosType grupo = ConfiguracaoInfo.PARAMETROS_TYPES[i];
            View linha = lista.getAdapter().getView(i, null, lista);
            assertEquals(grupo.getDescricao(), ((TextView) linha.findViewById(android.R.id.text1)).getText().toString());
            // Clicking a group starts the activity class that the group names.
            lista.performItemClick(linha, i, i);
            assertEquals(grupo.getFragment().getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

            Activity tela = abrir(grupo.getFragment());
            for (ConfiguracaoInfo.ParametrosEntry entrada : grupo.getEntries())
                assertNotNull(entrada.getTitulo(), tela.findViewById(entrada.getComponent()));
            // The group's description is used as the failure message, so a mismatch names the
            // group.
            assertEquals(grupo.getDescricao(), valores[i], texto(tela, campos[i]));
        }
        // The serial number the terminal licence knows this device by.
        assertTrue(texto(abrir(ParametrosDemaisFrag.class), R.id.ParametrosDemaisFrag_tvNroSerie).endsWith(":a1b2c3d4"));
    }

    @Test
    public void changedValuesAreKeptAndUsed() throws Exception {
        erp = ErpServer.start();

        ParametrosGeralFrag geral = abrir(ParametrosGeralFrag.class);
        digitar(geral, R.id.ParametrosGeralFrag_edCasasDecimais, "3");
        // Back saves the screen and finishes it, even though no company is set yet.
        geral.onBackPressed();
        assertTrue(geral.isFinishing());
        // No empresa yet: it is set on the defaults screen, so this one closes, telling the user.
        assertEquals("Empresa não definida!", ShadowToast.getTextOfLatestToast());

        ParametrosDemaisFrag servidor = abrir(ParametrosDemaisFrag.class);
        digitar(servidor, R.id.ParametrosDemaisFrag_edIpLocal, "127.0.0.1");
        // The port is that of the running ErpServer, so the replication check below reaches it.
        digitar(servidor, R.id.ParametrosDemaisFrag_edPortaLocal, String.valueOf(erp.getPort()));
        servidor.onBackPressed();

        ParametrosGourmetFrag gourmet = abrir(ParametrosGourmetFrag.class);
        ((Spinner) gourmet.findViewById(R.id.ParametrosGourmetFrag_spTaxaServico)).setSelection(ParametrosGourmet.TipoTaxaServicoUtilizaTipo.UTILIZASIM.ordinal());
        shadowOf(Looper.getMainLooper()).idle();
        digitar(gourmet, R.id.ParametrosGourmetFrag_edTaxaServico, "10");
        gourmet.onBackPressed();

        ParametrosPadraoFrag padrao = abrir(ParametrosPadraoFrag.class);
        digitar(padrao, R.id.ParametrosPadraoFrag_edTabelaPreco, "1");
        // The company has to be set, or the defaults screen refuses to save and close.
        digitar(padrao, R.id.ParametrosPadraoFrag_edEmpresa, "1");
        padrao.onBackPressed();

        // Every screen reopened from here must load its values from the database.
        esquecer();
        ParametrosGeralFrag reaberta = abrir(ParametrosGeralFrag.class);
        assertEquals("3", texto(reaberta, R.id.ParametrosGeralFrag_edCasasDecimais));
        assertEquals("1", texto(abrir(ParametrosPadraoFrag.class), R.id.ParametrosPadraoFrag_edTabelaPreco));
        assertEquals(String.valueOf(erp.getPort()), texto(abrir(ParametrosDemaisFrag.class), R.id.ParametrosDemaisFrag_edPortaLocal));

        // The app uses them: money with 3 places, the service fee on a table order, the
        // default price table of a new order, the server at the port typed.
        assertEquals("#,##0.000", Parametros.getInstace().getCasasDecimaisMask());
        PedidoGourmet pedido = new PedidoGourmet();
        pedido.Novo();
        pedido.setGourmetTipos(GourmetTipo.MESA);
        PedidoItemGourmet item = new PedidoItemGourmet();
        item.setUnitValor(50f);
        pedido.AddItem(item);
        // A table order pays the 10% fee on its items: 10% of 50 is 5.
        assertEquals(5f, pedido.getServicoTaxaValor(), 0.001f);
        // A new order takes default price table 1 from the settings.
        assertEquals(Integer.valueOf(1), pedido.getTabelaPrecoInteger());

        // fim[0] marks that the request ended, either way, and fim[1] marks success.
        final boolean[] fim = {false, false};
        ControleReplicacaoGetRegistros mesas = new ControleReplicacaoGetRegistros();
        mesas.setSQL("SELECT COUNT(*) N FROM MESA");
        mesas.setOnFinalizada(new ReplicadorSincronoRunnable.ReplicacaoFinalizada() {
            public void OnSucesso() { fim[0] = true; fim[1] = true; }
            public void OnErro(String msg) { fim[0] = true; }
        });
        // The count query can succeed only if the saved IP and port reach the ErpServer.
        mesas.execute(reaberta);
        esperar(fim);
        // The request reported success, not merely that it ended.
        assertTrue(fim[1]);
    }

    @Test
    public void serverConfigurationIsFetchedFromTheErp() throws Exception {
        erp = ErpServer.start();
        // The server address is set only in memory, so the configuration list comes from this
        // ErpServer.
        Parametros.getInstace().setServidor_iplocal("127.0.0.1");
        Parametros.getInstace().setServidor_portalocal(erp.getPort());

        ParametrosGeralFrag geral = abrir(ParametrosGeralFrag.class);
        CheckBox usar = geral.findViewById(R.id.ParametrosGeralFrag_chkUtilizaConfigServidor);

        // Cancelling the choice turns the flag back off.
        usar.performClick();
        // The list of configurations is fetched in the background, so the test waits for its
        // dialog.
        AlertDialog escolha = esperarDialogo();
        escolha.cancel();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(usar.isChecked());
        assertFalse(Parametros.getInstace().getUsaConfigServidor());
        // While the server configuration is off, the local decimal-places field stays editable.
        assertTrue(geral.findViewById(R.id.ParametrosGeralFrag_edCasasDecimais).isEnabled());

        usar.performClick();
        escolha = esperarDialogo();
        shadowOf(escolha).clickOnItem(0);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(usar.isChecked());
        // Choosing the first configuration stores its id on the device settings.
        assertNotNull(Parametros.getInstace().getInstanceDispositivo().getConfiguracaoMobileInteger());
        assertEquals(View.VISIBLE, geral.findViewById(R.id.ParametrosGeralFrag_tvCfgMobile).getVisibility());
        // With a server configuration chosen, the local field is locked.
        assertFalse(geral.findViewById(R.id.ParametrosGeralFrag_edCasasDecimais).isEnabled());
        geral.onBackPressed();

        esquecer();
        ParametrosGeralFrag reaberta = abrir(ParametrosGeralFrag.class);
        // After forgetting, the flag and the lock both come back from what back saved.
        assertTrue(((CheckBox) reaberta.findViewById(R.id.ParametrosGeralFrag_chkUtilizaConfigServidor)).isChecked());
        assertFalse(reaberta.findViewById(R.id.ParametrosGeralFrag_edCasasDecimais).isEnabled());
    }

    private static AlertDialog esperarDialogo() throws InterruptedException {
        // Tries up to 1000 times, 10 ms apart, idling the looper each round. It accepts only a
        // showing AlertDialog that has a list, so a plain message dialog does not count, and it
        // fails the test if none appears.
        for (int i = 0; i < 1000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing()
                    && ((AlertDialog) ShadowDialog.getLatestDialog()).getListView() != null)
                return (AlertDialog) ShadowDialog.getLatestDialog();
            Thread.sleep(10);
        }
        throw new AssertionError("no dialog");
    }

    @Test
    public void tenQuickTapsOnTheBuildLabelSwitchTestMode() throws Exception {
        ParametrosGeralFrag geral = abrir(ParametrosGeralFrag.class);
        View build = geral.findViewById(R.id.ParametrosGeralFrag_tvBuild);
        // The label shows the build version.
        assertEquals("2024.10.28", texto(geral, R.id.ParametrosGeralFrag_tvBuild));
        for (int i = 0; i < 9; i++) build.performClick();
        Thread.sleep(800); // a pause longer than 700 ms starts the count again
        // Eighteen taps in all, but never ten quick ones in a row, so test mode must stay off.
        for (int i = 0; i < 9; i++) build.performClick();
        assertFalse(FuncoesUteis.isVersaoDesenvolvimento());
        assertEquals("", texto(geral, R.id.ParametrosGeralFrag_tvDesenvolvimernto));

        // The tenth quick tap of the second run turns test mode on.
        build.performClick();
        assertTrue(FuncoesUteis.isVersaoDesenvolvimento());
        // In test mode, analytics collection is turned off.
        assertFalse(FirebaseAnalytics.getInstance(app).isAnalyticsCollectionEnabled());
        assertEquals("[TESTE]", texto(geral, R.id.ParametrosGeralFrag_tvDesenvolvimernto));
    }

    @Test
    public void invalidDefaultsKeepTheScreenWithTheErrorUntilAnEmpresaIsSet() throws Exception {
        // No empresa: validar() fails, which is shown; nothing is saved and the screen stays.
        ParametrosPadraoFrag padrao = abrir(ParametrosPadraoFrag.class);
        digitar(padrao, R.id.ParametrosPadraoFrag_edTabelaPreco, "1");
        // Without a company, validation fails, so back shows the error and the screen stays open.
        padrao.onBackPressed();
        assertFalse(padrao.isFinishing());
        assertEquals("Empresa não definida!", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // Nothing was saved, so there are no stored parameters to load.
        assertNull(ParametrosDB.getInstance().LoadParametros(app));

        digitar(padrao, R.id.ParametrosPadraoFrag_edEmpresa, "1");
        padrao.onBackPressed();
        // With the company set, validation passes, the values are saved and the screen closes.
        assertTrue(padrao.isFinishing());
        esquecer();
        // Both the company and the price table typed before the first back come back from storage.
        Parametros guardados = ParametrosDB.getInstance().LoadParametros(app);
        assertEquals(Integer.valueOf(1), guardados.getEmpresaInteger());
        assertEquals(Integer.valueOf(1), guardados.getTabelaPrecoPadraoInteger());
    }
}
