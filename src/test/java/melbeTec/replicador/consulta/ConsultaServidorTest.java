/*
 * Tests run each server lookup class from end to end. setUp starts a fresh HTTP server seeded from
 * its script, points new app settings at it and builds a Robolectric activity to run the
 * replication control on. executar attaches a finish listener, starts the control and pumps the
 * main looper until a callback fires. linhas asserts there was no error and returns the result
 * rows as maps of column name to text. The tests check rows by index and column, so they depend on
 * the seed data and its row order, and tearDown stops the server so the next test gets a database
 * of its own.
 */
package melbeTec.replicador.consulta;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Activity;

import br.com.syrotix.gourmet.bd.creator.DataBaseGourmetMobile;
import br.com.syrotix.gourmet.host.ErpServer;
import br.com.syrotix.lib.tipo.TiposComum;

import futura.android.application.br.ExceptionRes;
import futura.android.basedados.br.BaseDados;

import melbeTec.replicador.controle.ControleReplicacao;
import melbeTec.replicador.core.ReplicadorSincronoRunnable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.List;

/** The server lookups of melbeTec.replicador.consulta, through the ERP stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ConsultaServidorTest {
    /**
     * A new server per test: each one opens an in-memory database under a fresh numbered name, so
     * rows written in one test never reach another.
     */
    private ErpServer erp;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        erp = ErpServer.iniciar();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() throws Exception {
        erp.stop();
    }
    /** Runs the control and waits; null on success, else the error text. */
    static String executar(ControleReplicacao ctl, Activity activity) throws InterruptedException {
        // Slot 0 marks that a callback ran ("ok" or "erro") and is the value the wait polls. Slot
        // 1 holds only the error message, so a success returns null. Arrays let the anonymous
        // listener write these values.
        final String[] fim = {null, null};
        ctl.setOnFinalizada(new ReplicadorSincronoRunnable.ReplicacaoFinalizada() {
            public void OnSucesso() { fim[0] = "ok"; }
            public void OnErro(String msg) { fim[0] = "erro"; fim[1] = msg; }
        });
        ctl.execute(activity);
        // aguardar idles the main looper every 10 ms between polls, for up to 1000 rounds, so work
        // posted to the UI thread can run while waiting.
        ErpServer.aguardar(() -> fim[0] != null);
        return fim[1];
    }

    /**
     * Fails the test on any server error, so callers get only the rows of a successful run;
     * getResultado is read after the wait has ended.
     */
    private List<HashMap<String, String>> linhas(BaseConsultaServidor consulta) throws InterruptedException {
        String erro = executar(consulta, activity);
        assertEquals(null, erro);
        return consulta.getResultado();
    }

    @Test
    public void consultasDoServidor() throws Exception {
        List<HashMap<String, String>> paises = linhas(new PaisesConsultaServidor());
        assertEquals(2, paises.size());
        assertEquals("1058", paises.get(0).get("CODIGO"));
        assertEquals("BRASIL", paises.get(0).get("DESCRICAO"));

        // get(1) is the second row in the server's order, so this check depends on the order of
        // the seed rows.
        assertEquals("CURITIBA", linhas(new UFMunicipioIBGEConsultaServidor()).get(1).get("MUNICIPIO"));
        assertEquals("1", linhas(new CadastroEnderecoEspConsultaServidor()).get(0).get("FK_UF_MUNICIPIO_IBGE"));

        FilaDocFiscalConfigConsultaServidor fila = new FilaDocFiscalConfigConsultaServidor();
        fila.setPedidoId(1);
        assertEquals("NFC-E CAIXA 1", linhas(fila).get(0).get("DESCRICAO"));

        NotaFiscalConsultaServidor notas = new NotaFiscalConsultaServidor();
        notas.setPedidoId(2);
        HashMap<String, String> nota = linhas(notas).get(0);
        assertEquals("101", nota.get("NRO_NOTA"));
        assertEquals("65", nota.get("MODELO_DOC_FISCAL"));

        PedidoValePresenteItensConsultaServidor vale = new PedidoValePresenteItensConsultaServidor();
        vale.addFiltro("VP100");
        HashMap<String, String> item = linhas(vale).get(0);
        assertEquals("50", item.get("VALOR"));
        assertEquals("31/12/2027 00:00:00", item.get("DATA_VALIDADE"));

        // The same lookup object is reused. Setting another company id and running again replaces
        // the result: company 2 has no terminal, company 1 has one.
        TerminalConsultaServidor terminais = new TerminalConsultaServidor();
        terminais.setEmpresaId(2);
        assertTrue(linhas(terminais).isEmpty());
        terminais.setEmpresaId(1);
        assertEquals("1", linhas(terminais).get(0).get("COD_TERMINAL"));
    }

    @Test
    public void cartoesEContasDaEmpresa() throws Exception {
        // The company rows go into the local app database because setEmpresaInteger resolves the
        // fantasia name locally, as the assertion after it shows.
        BaseDados bd = BaseDados.getInstance(RuntimeEnvironment.getApplication(), new DataBaseGourmetMobile());
        bd.execSQL("insert into cadastro (_id, fantasia, chk_empresa, status) values (1, 'RESTAURANTE', 'S', 0), (2, 'MARIA', 'N', 0)", new Object[0]);

        CartaoConsultaServidor cartoes = new CartaoConsultaServidor();
        cartoes.setEmpresaInteger(1);
        assertEquals("RESTAURANTE", cartoes.getEmpresaFantasia());
        assertEquals(2, linhas(cartoes).size());
        // Adding a type filter to the same object narrows the two cards of company 1 to the credit
        // one.
        cartoes.setTipo(TiposComum.CartaoTipo.CREDITO);
        assertEquals("VISA CREDITO", linhas(cartoes).get(0).get("DESCRICAO"));
        // Row 2 has chk_empresa 'N', so setEmpresaInteger rejects it with ExceptionRes and leaves
        // no fantasia name set.
        try {
            cartoes.setEmpresaInteger(2);
            fail();
        } catch (ExceptionRes e) {
            assertEquals(null, cartoes.getEmpresaFantasia());
        }

        ContaCorrenteConsultaServidor contas = new ContaCorrenteConsultaServidor();
        contas.setEmpresaInteger(1);
        assertEquals("1234-5", linhas(contas).get(0).get("NUMERO_CONTA"));
    }

    /** After limparFiltro the next query lists everything again, and the codes read back as text. */
    @Test
    public void limparFiltroVoltaATodos() throws Exception {
        CartaoConsultaServidor cartoes = new CartaoConsultaServidor();
        cartoes.setStatus(TiposComum.CartaoStatus.INATIVO);
        assertTrue(linhas(cartoes).isEmpty());
        cartoes.limparFiltro();
        assertEquals(2, linhas(cartoes).size());

        TerminalConsultaServidor terminais = new TerminalConsultaServidor();
        terminais.setCodTerminal(2);
        assertTrue(linhas(terminais).isEmpty());
        terminais.limparFiltro();
        assertEquals(1, linhas(terminais).size());

        PedidoValePresenteItensConsultaServidor vale = new PedidoValePresenteItensConsultaServidor();
        vale.addFiltro("VP100");
        assertEquals(1, linhas(vale).size());
        vale.limparFiltro();
        vale.addFiltro("VP200");
        assertTrue(linhas(vale).isEmpty());
        // After limparFiltro only the code added afterwards remains, at index 0 of the code array.
        assertEquals("VP200", vale.getArrayCodigo()[0]);
    }

    @Test
    public void erroDoServidorChegaAoChamador() throws Exception {
        // An anonymous subclass swaps in SQL over a missing table, so the server's database error
        // travels back through OnErro.
        NotaFiscalConsultaServidor notas = new NotaFiscalConsultaServidor() {
            @Override
            protected String getSQL() {
                return "SELECT NF.ID FROM NOTA_FISCAL_INEXISTENTE NF";
            }
        };
        String erro = executar(notas, activity);
        // startsWith leaves the rest of the database message free to vary; erro is also passed as
        // the assertion message, so a failing run prints the whole text.
        assertTrue(erro, erro.startsWith("Erro: Table \"NOTA_FISCAL_INEXISTENTE\" not found"));
    }
}
