/*
 * Exercises each replication control (sending records, receiving an order, formatted queries,
 * printing, joining tables, the background service) against an ErpServer started for every test
 * and the local BaseDados, then checks the rows on both sides. setUp opens the server, the
 * database and a started Activity, and tearDown stops the server. The helper executar runs a
 * control and blocks until its callback reports. inserir writes local rows, and servidor reads one
 * value back from the server. Some tests change settings on the shared Parametros instance and do
 * not reset them.
 */
package br.com.syrotix.gourmet.replicador;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ContentValues;
import android.database.Cursor;

import br.com.syrotix.gourmet.bd.creator.DataBaseGourmetMobile;
import br.com.syrotix.gourmet.host.ErpServer;
import br.com.syrotix.gourmet.model.pedido.PedidoGourmet;
import br.com.syrotix.gourmet.model.pedido.PedidoItemGourmet;
import br.com.syrotix.gourmet.replicador.controle.ControleReplicacao;
import br.com.syrotix.gourmet.replicador.controle.ControleReplicacaoCnsFmt;
import br.com.syrotix.gourmet.replicador.controle.ControleReplicacaoEnvioRegistro;
import br.com.syrotix.gourmet.replicador.controle.ControleReplicacaoImpressao;
import br.com.syrotix.gourmet.replicador.controle.ControleReplicacaoJuntarMesa;
import br.com.syrotix.gourmet.replicador.controle.ControleReplicacaoReceberPedido;
import br.com.syrotix.gourmet.replicador.core.ReplicadorSincronoRunnable;

import br.com.syrotix.lib.tipo.TiposComum;

import futura.android.basedados.br.BaseDados;
import futura.android.replicador.br.base.ReplicadorBaseCmd;
import futura.android.replicador.br.controle.ReplicadorConfig;
import futura.android.replicador.br.controle.ReplicadorService;
import futura.android.replicador.br.controle.ReplicadorServiceInterface;

import melbeTec.model.geral.Parametros;


import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.nio.file.Files;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;


/** The replication jobs of the order screens, each through the ERP stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ReplicacaoTest {
    /**
     * Assigned in each setUp and stopped in tearDown; servidorForaDoArDaAMensagemDoCodigo stops it
     * itself and assigns a new one before returning.
     */
    private ErpServer erp;
    /**
     * Local database built with the DataBaseGourmetMobile creator; inserir, getLoockup and
     * registrarAlteracao all act on it.
     */
    private BaseDados bd;
    /**
     * Built through setup() so every control receives an Activity that has already been created
     * and started.
     */
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        erp = ErpServer.iniciar();
        bd = BaseDados.getInstance(RuntimeEnvironment.getApplication(), new DataBaseGourmetMobile());
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() throws Exception {
        erp.stop();
    }
    /** Runs the control and waits for its callback; true on OnSucesso. */
    static boolean executar(ControleReplicacao ctl, Activity activity) throws InterruptedException {
        // Uses a one-element array so the anonymous callback can write the outcome; null means no
        // callback has arrived yet, and that is what the wait below polls for.
        final Boolean[] ok = {null};
        ctl.execute(activity);
        // OnSucesso stores true and OnErro stores false, so either callback ends the wait.
        ctl.setOnFinalizada(new ReplicadorSincronoRunnable.ReplicacaoFinalizada() {
            public void OnSucesso() { ok[0] = true; }
            public void OnErro() { ok[0] = false; }
        });
        ErpServer.aguardar(() -> ok[0] != null);
        // Unboxes the stored outcome, which the wait guarantees is no longer null.
        return ok[0];
    }

    /**
     * campoValor alternates column name and value, and each value is stored as String.valueOf, so
     * -1 becomes "-1". An odd count throws ArrayIndexOutOfBoundsException at campoValor[i + 1].
     */
    private void inserir(String tabela, Object... campoValor) {
        ContentValues cv = new ContentValues();
        for (int i = 0; i < campoValor.length; i += 2) cv.put((String) campoValor[i], String.valueOf(campoValor[i + 1]));
        bd.insert(tabela, cv);
    }

    /**
     * Returns the first column of the first row, or null when the query finds no row; the asserts
     * compare against the JDBC object type, such as Integer or BigDecimal.
     */
    private Object servidor(String sql) throws Exception {
        ResultSet rs = erp.getConnection().createStatement().executeQuery(sql);
        return rs.next() ? rs.getObject(1) : null;
    }

    @Test
    public void novoPedidoComItensRecebeIdDoServidor() throws Exception {
        PedidoGourmet pedido = new PedidoGourmet();
        pedido.Novo(true);
        pedido.setStatus(TiposComum.PedidoStatus.ABERTO);
        pedido.setPessoasNaMesa(3);
        PedidoItemGourmet item = new PedidoItemGourmet();
        item.setUnitValor(45.9f);
        pedido.AddItem(item);
        pedido.Save();

        ControleReplicacaoEnvioRegistro envio = new ControleReplicacaoEnvioRegistro();
        envio.BuscaPedidos(pedido.getId());
        assertTrue(executar(envio, activity));

        // getIDNew is the id the server gave the sent order; the expected value is 3, and the next
        // asserts read the server row with that id.
        int id = envio.getResultado().get(0).getIDNew();
        assertEquals(3, id);
        assertEquals(3, servidor("SELECT PESSOAS_NA_MESA FROM PEDIDO WHERE ID = 3"));
        int servidorItem = (Integer) servidor("SELECT ID FROM PEDIDO_ITEM WHERE FK_PEDIDO = 3");
        // The local pedido_item row keyed by the server's item id has fk_pedido "3", so the local
        // item took the server's ids along with its order.
        assertEquals("3", bd.getLoockup(String.valueOf(servidorItem), "pedido_item", "_id", "fk_pedido", ""));
        // Expects no row left in change, meaning every pending change for the order was consumed
        // by the send.
        assertNull(bd.select("select _id from change", new String[0]));
    }

    @Test
    public void clienteNovoSemDocumentoSoSobeSeAceito() throws Exception {
        // A negative _id marks a row created on the device; the address points to it through
        // fk_cadastro -1.
        inserir("cadastro", "_id", -1, "fantasia", "JOAO", "status", 0);
        inserir("cadastro_endereco", "_id", -1, "fk_cadastro", -1, "endereco", "RUA A", "codigo_integracao", 777);
        bd.registrarAlteracao("cadastro", "-1", null, "I");
        // The address change is registered with the parent key "-1", tying it to the client insert
        // above.
        bd.registrarAlteracao("cadastro_endereco", "-1", "-1", "I");

        ControleReplicacaoEnvioRegistro envio = new ControleReplicacaoEnvioRegistro();
        envio.BuscaCadastro(-1);
        assertTrue(!executar(envio, activity));
        assertEquals("Erro: CNPJ/CPF do cliente não informado!", envio.getErro());

        // Allowing a null CPF/CNPJ is what lets the second attempt through.
        Parametros.getInstace().setCpfCnpjNulo(true);
        // Discards the records gathered by the refused attempt before BuscaCadastro collects them
        // again.
        envio.clearRegistros();
        envio.BuscaCadastro(-1);
        assertTrue(executar(envio, activity));
        // The address found by codigo_integracao 777 now has fk_cadastro "3", so the child's
        // foreign key followed its parent's new server id.
        assertEquals("3", bd.getLoockup("777", "cadastro_endereco", "codigo_integracao", "fk_cadastro", ""));
        assertEquals("JOAO", servidor("SELECT C.FANTASIA FROM CADASTRO C JOIN CADASTRO_ENDERECO E ON E.FK_CADASTRO = C.ID WHERE E.CODIGO_INTEGRACAO = 777"));
    }

    @Test
    public void recebePedidoDoServidor() throws Exception {
        ControleReplicacaoReceberPedido receber = new ControleReplicacaoReceberPedido();
        receber.setPedidoID(1);
        assertTrue(executar(receber, activity));

        // The local pedido row 1 now carries the server's pessoas_na_mesa, 2, and the following
        // lookups check its item and garnish rows.
        assertEquals("2", bd.getLoockup("1", "pedido", "_id", "pessoas_na_mesa", ""));
        assertEquals("SEM SAL", bd.getLoockup("2", "pedido_item", "_id", "observacao", ""));
        assertEquals("2", bd.getLoockup("1", "pedido_item_guarnicao", "_id", "fk_pedido_item", ""));
    }

    @Test
    public void consultaFormatadaDasMesasAbertas() throws Exception {
        ControleReplicacaoCnsFmt cns = new ControleReplicacaoCnsFmt();
        // The SQL runs on the server; campos and tipos must list the selected columns in the same
        // order, because each value is formatted as a string according to its type.
        cns.setSQL("SELECT PED.ID _id, PED.DATA_HORA_ABERTURA, PED.TOTAL_PEDIDO, MS.NRO_MESA FROM PEDIDO PED"
                + " JOIN MESA MS ON MS.ID = PED.FK_MESA WHERE PED.STATUS = 1 order by PED.DATA_HORA_ABERTURA desc");
        cns.setCampos(new ArrayList<>(Arrays.asList("_id", "DATA_HORA_ABERTURA", "TOTAL_PEDIDO", "NRO_MESA")));
        cns.setTipos(new ArrayList<>(Arrays.asList(ReplicadorBaseCmd.FormatTipo.INTEGER, ReplicadorBaseCmd.FormatTipo.DATE_TIME,
                ReplicadorBaseCmd.FormatTipo.FLOAT, ReplicadorBaseCmd.FormatTipo.INTEGER)));
        assertTrue(executar(cns, activity));

        assertEquals(1, cns.getResultado().size());
        HashMap<String, String> mesa = cns.getResultado().get(0);
        assertEquals("1", mesa.get("_id"));
        assertEquals("16/12/2026 20:00:00", mesa.get("DATA_HORA_ABERTURA"));
        // A FLOAT column comes back as "57.9", while the account print below shows the same total
        // as 57.90.
        assertEquals("57.9", mesa.get("TOTAL_PEDIDO"));
        assertEquals("5", mesa.get("NRO_MESA"));
    }

    @Test
    public void imprimeContaECozinha() throws Exception {
        ControleReplicacaoImpressao conta = new ControleReplicacaoImpressao();
        conta.setPedidoID(1);
        conta.setImpressaoTipo(ControleReplicacaoImpressao.ReplicacaoImpressaoTipo.PEDIDO);
        // PEDIDO with the mini printer type produces the account file conta-1.txt in the server's
        // print folder.
        conta.setImpressaoMiniTipo(ControleReplicacaoImpressao.ReplicacaoImpressaoMiniTipoTipo.MINI_IMPRESSORA_GOURMET);
        assertTrue(executar(conta, activity));
        String texto = new String(Files.readAllBytes(new File(erp.getImpressoes(), "conta-1.txt").toPath()), "UTF-8");
        assertTrue(texto, texto.startsWith("CONTA tipo 2") && texto.contains("TOTAL") && texto.contains("57.90"));

        ControleReplicacaoImpressao cozinha = new ControleReplicacaoImpressao();
        cozinha.setPedidoID(1);
        // Giving an item id prints only that item to the kitchen, so the other item, REFRIGERANTE,
        // must not appear.
        cozinha.setPedidoItemID(2);
        assertTrue(executar(cozinha, activity));
        texto = new String(Files.readAllBytes(new File(erp.getImpressoes(), "cozinha-1.txt").toPath()), "UTF-8");
        assertTrue(texto, texto.contains("1 x FILE GRELHADO") && texto.contains("SEM SAL") && !texto.contains("REFRIGERANTE"));
    }

    @Test
    public void juntaDuasMesas() throws Exception {
        // Creates order 7 on the server with 4 people and one item of 6 to be merged into order 1.
        erp.getConnection().createStatement().execute("INSERT INTO PEDIDO (ID, FK_EMPRESA, FK_MESA, STATUS, PESSOAS_NA_MESA) VALUES (7, 1, 2, 1, 4);"
                + "INSERT INTO PEDIDO_ITEM (ID, FK_PEDIDO, FK_PRODUTO, QUANTIDADE, TOTAL_LIQUIDO) VALUES (7, 7, 1, 1, 6)");
        ControleReplicacaoJuntarMesa juntar = new ControleReplicacaoJuntarMesa();
        // The asserts show order 7 merged into order 1: its item moves, people go from 2 to 2 + 4
        // = 6, and the total goes from 57.90 to 57.90 + 6 = 63.90.
        juntar.setMesas(1, 5, Arrays.asList(7));
        assertTrue(executar(juntar, activity));

        assertEquals(1, servidor("SELECT FK_PEDIDO FROM PEDIDO_ITEM WHERE ID = 7"));
        assertEquals(6, servidor("SELECT PESSOAS_NA_MESA FROM PEDIDO WHERE ID = 1"));
        // compareTo ignores the scale, so 63.90 equals the column value however many decimals it
        // returns.
        assertEquals(0, new java.math.BigDecimal("63.90").compareTo((java.math.BigDecimal) servidor("SELECT TOTAL_PEDIDO FROM PEDIDO WHERE ID = 1")));
        assertNull(servidor("SELECT ID FROM PEDIDO WHERE ID = 7"));
    }

    @Test
    public void pedidoFechadoNoServidorNaoSobe() throws Exception {
        // Local update of order 2, which the server already has closed.
        inserir("pedido", "_id", 2, "fk_empresa", 1, "status", 1, "observacao", "ALTERADO");
        bd.registrarAlteracao("pedido", "2", null, "U");

        ControleReplicacaoEnvioRegistro envio = new ControleReplicacaoEnvioRegistro();
        envio.BuscaPedidos(2);
        assertTrue(!executar(envio, activity));

        assertEquals("Erro: Não foi possivel enviar, Pedido já foi FECHADO no CAIXA !", envio.getErro());
        assertNull(servidor("SELECT OBSERVACAO FROM PEDIDO WHERE ID = 2"));
        // The change row for table pedido still holds pk_value "2", so the refused update stays
        // pending.
        assertEquals("2", bd.getLoockup("pedido", "change", "table_name", "pk_value", ""));
    }

    @Test
    public void servicoEnviaPendentesEmSegundoPlano() throws Exception {
        inserir("pedido", "_id", -1, "fk_empresa", 1, "status", 1, "nro_ficha", "44");
        bd.registrarAlteracao("pedido", "-1", null, "I");
        inserir("cadastro", "_id", -1, "fantasia", "JOAO", "status", 0);
        bd.registrarAlteracao("cadastro", "-1", null, "I");
        Parametros.getInstace().setCpfCnpjNulo(true);
        // Starting the service with start id 1 begins the send of the pending order and client
        // without any control being called.
        ServiceController<ReplicadorService> servico = Robolectric.buildService(ReplicadorService.class).create().startCommand(0, 1);
        ReplicadorServiceInterface status = ((ReplicadorService.ReplicadorBinder) servico.get().onBind(null)).getInterface();
        // Waits until the service reports a finished send; after that the pending count and the
        // sent list can be read.
        ErpServer.aguardar(() -> status.getUltimoEnvio() != null);
        servico.destroy();

        assertEquals(0, status.getQtdPendentes());
        assertEquals(3, (int) status.getEnviados().get(0).getIDNew());
        assertEquals("44", servidor("SELECT NRO_FICHA FROM PEDIDO WHERE ID = 3"));
        // The client also received id 3, in its own table.
        assertEquals("JOAO", servidor("SELECT FANTASIA FROM CADASTRO WHERE ID = 3"));
    }

    @Test
    public void enderecoLocalOuRemotoPelaPreferencia() throws Exception {
        // Binding to port 0 and closing the socket yields a port with nothing listening, so the
        // local address cannot be reached.
        java.net.ServerSocket livre = new java.net.ServerSocket(0);
        livre.close();
        Parametros.getInstace().setServidor_iplocal("127.0.0.1");
        Parametros.getInstace().setServidor_portalocal(livre.getLocalPort());
        ControleReplicacaoReceberPedido receber = new ControleReplicacaoReceberPedido();
        receber.setPedidoID(1);

        Parametros.getInstace().setServidor_Preferencial(ReplicadorConfig.ServidorPreferencial.LOCAL);
        // With LOCAL preferred, the receive still succeeds even though the local address is
        // unreachable.
        assertTrue(executar(receber, activity));
        Parametros.getInstace().setServidor_Preferencial(ReplicadorConfig.ServidorPreferencial.SOMENTE_LOCAL);
        // SOMENTE_LOCAL allows only the local address, so the same receive fails with the
        // connection error.
        assertTrue(!executar(receber, activity));
        assertEquals("Erro: Não foi possivel se conectar", receber.getErro());
    }

    @Test
    public void servidorForaDoArDaAMensagemDoCodigo() throws Exception {
        erp.stop();
        ControleReplicacaoReceberPedido receber = new ControleReplicacaoReceberPedido();
        receber.setPedidoID(1);
        assertTrue(!executar(receber, activity));
        assertEquals("Erro: Não foi possivel se conectar", receber.getErro());
        // Assigns a running server so the stop in tearDown has one to act on.
        erp = ErpServer.start();
    }
}
