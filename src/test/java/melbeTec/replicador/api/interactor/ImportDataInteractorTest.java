package melbeTec.replicador.api.interactor;

import android.content.Context;
import android.content.Intent;

import org.robolectric.RuntimeEnvironment;

import br.com.syrotix.gourmet.host.ErpServer;
import br.com.syrotix.gourmet.host.ImportApiServer;
import br.com.syrotix.gourmet.pizza.PizzaUtils;
import br.com.syrotix.gourmet.pizza.view.activity.PizzaActivity;
import br.com.syrotix.gourmet.view.CardapioView;
import br.com.syrotix.gourmet.view.CardapioViewTest;

import futura.android.util.br.FuncoesUteis;

import melbeTec.bd.cadastro.ParametrosDB;
import melbeTec.model.geral.Parametros;
import melbeTec.replicador.api.NetworkUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.List;

import static br.com.syrotix.gourmet.host.ErpServer.aguardar;
import static melbeTec.importardados.ImportarDadosTest.linhas;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The first data import from the import API stand-in, over the ERP stand-in's data. */
@RunWith(RobolectricTestRunner.class)
public class ImportDataInteractorTest {
    private ErpServer erp;
    private ImportApiServer api;

    @Before
    public void setUp() throws Exception {
        erp = ErpServer.start();
        api = new ImportApiServer(erp);
        Context context = RuntimeEnvironment.getApplication();
        context.getSharedPreferences("gourmet_mobile", Context.MODE_PRIVATE).edit()
                .putString(NetworkUtils.PREF_URL_API, api.getUrl()).commit();
    }

    @After
    public void tearDown() throws Exception {
        api.stop();
        erp.stop();
    }

    @Test
    public void tokenErradoNadaImportaEOTokenDoServidorCarregaOTablet() throws Exception {
        ImportDataInteractor importacao = ImportDataInteractor.Companion.getInstance();
        List<String> erros = new ArrayList<>();
        List<String> etapas = new ArrayList<>();
        List<Object> estados = new ArrayList<>();
        importacao.getSimpleErrorMessage().observeForever(erros::add);
        importacao.getCurrentTable().observeForever(etapas::add);
        importacao.getImportDataStateEvent().observeForever(estados::add);
        erros.clear();
        estados.clear();

        importacao.getDataByToken("TOKEN-INEXISTENTE");
        aguardar(() -> !erros.isEmpty());
        assertEquals("Token nao encontrado.", erros.get(0));
        assertEquals(0, linhas("produto"));
        assertEquals(0, linhas("controle_replicacao"));
        assertFalse(FuncoesUteis.getBooleanSharedPreferences(importacao.getIMPORTDATA_SHAREDPREF_DONE()));

        importacao.getDataByToken(ImportApiServer.TOKEN);
        for (int i = 0; i < 6 && estados.isEmpty(); i++) aguardar(() -> !estados.isEmpty());
        assertEquals(ImportDataInteractor.ImportDataState.CONCLUIDO.INSTANCE, estados.get(0));
        assertEquals(1, erros.size());
        assertEquals(5, linhas("produto"));
        assertEquals(2, linhas("produto_grupo"));
        assertEquals(3, linhas("produto_subgrupo"));
        assertEquals(5, linhas("produto_preco"));
        assertEquals(3, linhas("mesa"));
        assertEquals(2, linhas("cadastro"));
        assertEquals(2, linhas("controle_replicacao"));
        assertTrue(etapas.contains("Importando produtos") || etapas.contains("Importando preços"));
        assertTrue(FuncoesUteis.getBooleanSharedPreferences(importacao.getIMPORTDATA_SHAREDPREF_DONE()));

        Parametros parametros = ParametrosDB.getInstance().LoadParametros(RuntimeEnvironment.getApplication());
        assertEquals("127.0.0.1", parametros.getServidor_ip());
        assertEquals(Integer.valueOf(erp.getPort()), parametros.getServidor_porta());
        assertEquals("1", parametros.getServidor_Id_Cliente());
        assertTrue(parametros.getUsaConfigServidor());

        // The seed's products reach the menu: its meals, and its pizza by size into the pizza builder.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        CardapioView cardapio = CardapioViewTest.abrir(CardapioView.AcaoTipo.DIGITACAO_PEDIDO).get();
        assertEquals("REFEIÇÕES;PIZZAS;", CardapioViewTest.titulos(cardapio));
        String refeicoes = CardapioViewTest.textos(CardapioViewTest.lista(cardapio, 0));
        assertTrue(refeicoes, refeicoes.contains("FILE GRELHADO") && refeicoes.contains("ARROZ"));
        CardapioViewTest.card(CardapioViewTest.lista(cardapio, 1), "PIZZA MUSSARELA").performClick();
        CardapioViewTest.escolher(1);
        Intent pizza = shadowOf(cardapio).getNextStartedActivity();
        assertEquals(4, PizzaUtils.parcelableToPizza(pizza.getParcelableExtra(PizzaActivity.EXTRA_PIZZA)).getSabores().get(0).getId());
    }
}
