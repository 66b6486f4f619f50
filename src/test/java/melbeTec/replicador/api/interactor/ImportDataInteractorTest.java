/*
 * Runs the first data import end to end: an ImportApiServer built over an ErpServer answers the
 * API calls, and its address is stored in the gourmet_mobile preferences. ImportarDadosView drives
 * ImportDataInteractor once a token is typed and the import button is clicked. Results are read as
 * local row counts, the finished flag and the parameters stored afterwards; errors are read from
 * the latest alert dialog. Because the interactor is a singleton, setUp clears its instance field
 * by reflection before each test, and api.falhar makes calls to given paths fail.
 */
package melbeTec.replicador.api.interactor;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import br.com.syrotix.gourmet.R;
import br.com.syrotix.gourmet.host.ErpServer;
import br.com.syrotix.gourmet.host.ImportApiServer;
import br.com.syrotix.gourmet.pizza.PizzaUtils;
import br.com.syrotix.gourmet.pizza.view.activity.PizzaActivity;
import br.com.syrotix.gourmet.view.CardapioView;
import br.com.syrotix.gourmet.view.CardapioViewTest;
import br.com.syrotix.gourmet.view.ParametrosView;

import futura.android.basedados.br.BaseDados;
import futura.android.util.br.FuncoesUteis;

import melbeTec.bd.cadastro.ParametrosDB;
import melbeTec.importardados.ImportarDadosView;
import melbeTec.model.geral.Parametros;
import melbeTec.replicador.api.NetworkUtils;

import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import static br.com.syrotix.gourmet.host.ErpServer.aguardar;
import static melbeTec.importardados.ImportarDadosTest.linhas;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The first data import from the import API stand-in, over the ERP stand-in's data. */
@RunWith(RobolectricTestRunner.class)
public class ImportDataInteractorTest {
    /**
     * Holds the server data the import copies from; the second test changes it with direct SQL.
     */
    private ErpServer erp;
    private ImportApiServer api;

    @Before
    public void setUp() throws Exception {
        erp = ErpServer.start();
        // Answers the import calls with data from erp; its URL is written to the preferences
        // before any screen is built.
        api = new ImportApiServer(erp);
        Context context = RuntimeEnvironment.getApplication();
        context.getSharedPreferences("gourmet_mobile", Context.MODE_PRIVATE).edit()
                .putString(NetworkUtils.PREF_URL_API, api.getUrl()).commit();
        // The interactor is a process-wide singleton that keeps its first API address: a new one per test.
        Field instancia = ImportDataInteractor.class.getDeclaredField("instance");
        instancia.setAccessible(true);
        // The field is static, so the target object passed to set is null.
        instancia.set(null, null);
    }

    @After
    public void tearDown() throws Exception {
        api.stop();
        erp.stop();
    }

    /** The settings home's last row opens the import screen, where the token is typed. */
    @Test
    public void tokenErradoNadaImportaEOTokenDoServidorCarregaOTablet() throws Exception {
        ParametrosView home = Robolectric.buildActivity(ParametrosView.class).setup().get();
        ListView lista = home.findViewById(R.id.ParametrosView_lvPrincipal);
        // The last row of the settings list starts the import screen; that started intent is used
        // to build the screen.
        lista.performItemClick(null, lista.getCount() - 1, 0);
        ImportarDadosView tela = Robolectric.buildActivity(ImportarDadosView.class, shadowOf(home).getNextStartedActivity()).setup().get();
        // Holds the same singleton the screen uses, to read the key of its finished flag.
        ImportDataInteractor importacao = ImportDataInteractor.Companion.getInstance();

        importar(tela, "TOKEN-INEXISTENTE");
        aguardar(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("Token nao encontrado.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // A wrong token imports nothing, writes no control row and leaves the finished flag false.
        assertEquals(0, linhas("produto"));
        assertEquals(0, linhas("controle_replicacao"));
        assertFalse(FuncoesUteis.getBooleanSharedPreferences(importacao.getIMPORTDATA_SHAREDPREF_DONE()));

        importar(tela, ImportApiServer.TOKEN);
        // Repeats the wait up to six times while the screen stays open, since a full import can
        // outlast one wait.
        for (int i = 0; i < 6 && !tela.isFinishing(); i++) aguardar(tela::isFinishing);
        assertTrue(tela.isFinishing());
        // When the screen closes, the step label still shows its last "Importando " text.
        assertTrue(((TextView) tela.findViewById(R.id.ImportarDadosView_tvEtapa)).getText().toString().startsWith("Importando "));
        assertEquals(5, linhas("produto"));
        assertEquals(2, linhas("produto_grupo"));
        assertEquals(3, linhas("produto_subgrupo"));
        assertEquals(5, linhas("produto_preco"));
        assertEquals(3, linhas("mesa"));
        assertEquals(2, linhas("cadastro"));
        assertEquals(1, linhas("empresa"));
        assertEquals(2, linhas("cadastro_endereco"));
        // Each finished run writes one control row; after the failed first run and this one there
        // are 2.
        assertEquals(2, linhas("controle_replicacao"));
        assertTrue(FuncoesUteis.getBooleanSharedPreferences(importacao.getIMPORTDATA_SHAREDPREF_DONE()));

        // Reloads the parameters from the database to check that the import stored the server's
        // address and port, and client id 1.
        Parametros parametros = ParametrosDB.getInstance().LoadParametros(RuntimeEnvironment.getApplication());
        assertEquals("127.0.0.1", parametros.getServidor_ip());
        assertEquals(Integer.valueOf(erp.getPort()), parametros.getServidor_porta());
        assertEquals("1", parametros.getInstanceDispositivo().getServidor_Id_Cliente());
        assertTrue(parametros.getUsaConfigServidor());

        // The seed's products reach the menu: its meals, and its pizza by size into the pizza builder.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        CardapioView cardapio = CardapioViewTest.abrir(CardapioView.AcaoTipo.DIGITACAO_PEDIDO).get();
        assertEquals("REFEIÇÕES;PIZZAS;", CardapioViewTest.titulos(cardapio));
        String refeicoes = CardapioViewTest.textos(CardapioViewTest.lista(cardapio, 0));
        assertTrue(refeicoes, refeicoes.contains("FILE GRELHADO") && refeicoes.contains("ARROZ"));
        CardapioViewTest.card(CardapioViewTest.lista(cardapio, 1), "PIZZA MUSSARELA").performClick();
        // Choosing option 1 after tapping the pizza starts the pizza screen, whose first flavor
        // must have id 4.
        CardapioViewTest.escolher(1);
        Intent pizza = shadowOf(cardapio).getNextStartedActivity();
        assertEquals(4, PizzaUtils.parcelableToPizza(pizza.getParcelableExtra(PizzaActivity.EXTRA_PIZZA)).getSabores().get(0).getId());
    }

    /** A product the device refuses spends the table's attempts, keeps none of its page, and the next run starts at row 0. */
    @Test
    public void linhaRecusadaDesfazAPaginaEANovaImportacaoComecaDoInicio() throws Exception {
        // A local trigger aborts the insert of product 1 with "recusado", the text the import's
        // error must carry.
        BaseDados.getInstance().execSQL("CREATE TRIGGER recusa BEFORE INSERT ON produto WHEN NEW._id = 1 BEGIN SELECT RAISE(ABORT, 'recusado'); END", new Object[0]);
        // A server table with one row; after the second run both of its rows must be local.
        erp.getConnection().createStatement().execute("CREATE TABLE LAYOUT (ID INT PRIMARY KEY, DESCRICAO VARCHAR(60)); INSERT INTO LAYOUT VALUES (1, 'CUPOM')");
        ImportarDadosView tela = Robolectric.buildActivity(ImportarDadosView.class).setup().get();

        String erro = importarAteOFim(tela);
        assertTrue(erro, erro.startsWith("Erro ao importar recusado"));
        assertEquals(0, linhas("produto"));
        // The product page is rolled back completely, while tables imported before it, such as the
        // three subgroups, are kept.
        assertEquals(3, linhas("produto_subgrupo"));

        BaseDados.getInstance().execSQL("DROP TRIGGER recusa", new Object[0]);
        // A second LAYOUT row is added before the run that imports both.
        erp.getConnection().createStatement().execute("INSERT INTO LAYOUT VALUES (2, 'CONTA')");
        importar(tela, ImportApiServer.TOKEN);
        for (int i = 0; i < 6 && !tela.isFinishing(); i++) aguardar(tela::isFinishing);
        assertEquals(2, linhas("layout"));
        assertEquals(5, linhas("produto"));
    }

    /** A step that keeps failing (replication info, or the renewal of an expired token) ends the import unfinished. */
    @Test
    public void etapaQueFalhaTresVezesEncerraAImportacao() throws Exception {
        ImportarDadosView tela = Robolectric.buildActivity(ImportarDadosView.class).setup().get();
        // The replication-info call fails, which ends the import with that step's error and no
        // products.
        api.falhar("changetablet", 1, "indisponivel");
        assertEquals("Erro em callChangeTabletData; Response is not successful.", importarAteOFim(tela));
        assertEquals(0, linhas("produto"));
        assertFalse(FuncoesUteis.getBooleanSharedPreferences(ImportDataInteractor.Companion.getInstance().getIMPORTDATA_SHAREDPREF_DONE()));

        // Clears the changetablet failure, then makes the cadastros call report an expired token,
        // so the renewal login runs and fails.
        api.falhar("changetablet", 1, null);
        api.falhar("cadastros/", 1, "TOKEN HAS EXPIRED");
        api.falhar("login", 2, "indisponivel");
        assertEquals("Erro em renewLogin; Response is not successful.", importarAteOFim(tela));
        assertFalse(FuncoesUteis.getBooleanSharedPreferences(ImportDataInteractor.Companion.getInstance().getIMPORTDATA_SHAREDPREF_DONE()));
    }

    /** Imports with the stand-in's token until the run writes its closing control row; the error said, if any. */
    private static String importarAteOFim(ImportarDadosView tela) throws Exception {
        // The control-row count before the run; the loop waits until it grows.
        int controle = linhas("controle_replicacao");
        // The latest dialog before the run; if no new dialog appears, the run ended with no error.
        Dialog antes = ShadowAlertDialog.getLatestAlertDialog();
        importar(tela, ImportApiServer.TOKEN);
        for (int i = 0; i < 6 && linhas("controle_replicacao") == controle; i++) aguardar(() -> linhas("controle_replicacao") > controle);
        assertTrue(linhas("controle_replicacao") > controle);
        // Waits for a new dialog; the next line returns null if none came.
        aguardar(() -> ShadowAlertDialog.getLatestAlertDialog() != antes);
        return ShadowAlertDialog.getLatestAlertDialog() == antes ? null : shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    private static void importar(ImportarDadosView tela, String token) {
        ((EditText) tela.findViewById(R.id.ImportarDadosView_edToken)).setText(token);
        tela.findViewById(R.id.ImportarDadosView_btnImportar).performClick();
    }
}
