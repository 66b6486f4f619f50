/*
 * Drives the delivery-client flows through Robolectric, against the local BaseDados and an
 * ErpServer that setUp starts and tearDown stops for each test. The flows covered are the phone
 * search in DeliveryDialog, the registration of an unknown phone through ClientesCadastroView and
 * its address screen, the client list with search and edit, and an address typed during an order.
 * setUp seeds a company and one client with a delivery address. Screens and dialogs are hosted by
 * the bare Activity in main, and the dialog callback writes the chosen client into the shared
 * cliente cell. The order tests open through ControlePedido and then read the resulting PEDIDO row
 * straight from the ERP database.
 */
package br.com.syrotix.gourmet.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import br.com.syrotix.gourmet.R;
import br.com.syrotix.gourmet.controle.ControlePedido;
import br.com.syrotix.gourmet.controle.ControlePedidoParametros;
import br.com.syrotix.gourmet.controle.ControlePedidoTest;
import br.com.syrotix.gourmet.dialog.DeliveryDialog;
import br.com.syrotix.gourmet.host.ErpServer;

import futura.android.basedados.br.BaseDados;
import futura.android.dialog.SubMenuDialog;

import melbeTec.bd.cadastro.CadastroDB;
import melbeTec.model.geral.Cadastro;
import melbeTec.model.geral.CadastroEndereco;
import melbeTec.model.geral.Parametros;
import melbeTec.model.pedido.Pedido;
import melbeTec.view.ClienteGrupoVendaView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.sql.ResultSet;

/** Clients and delivery: phone lookup, registration of an unknown phone, the client list, addresses, and their send to the ERP stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ClientesDeliveryTest {
    /**
     * Started fresh in setUp and stopped in tearDown, so no test sees another test's orders.
     */
    private ErpServer erp;
    private BaseDados bd;
    private Activity main;
    /**
     * One-element array so the anonymous callback in delivery can write to it. JUnit builds a new
     * instance per test, so each test starts at -1, which is neither a client id nor null;
     * assertNull can therefore pass only if onSelectCliente really delivered null.
     */
    private final Integer[] cliente = {-1};

    @Before
    public void setUp() throws Exception {
        erp = ErpServer.iniciar();
        // The company goes into the Parametros singleton before any screen or lookup reads it.
        Parametros.getInstace().setEmpresaInteger(1);
        bd = BaseDados.getInstance();
        // as imported from the ERP: the company (billing phone with area code 44) and a client with a delivery address
        bd.execSQL("insert into cadastro (_id, razao_social, fantasia, fone, celular, status, chk_empresa) values "
                + "(1, 'RESTAURANTE EXEMPLO LTDA', 'RESTAURANTE', '4433221100', null, 0, 'S'), (2, 'MARIA DA SILVA', 'MARIA', '1130000001', '11900000001', 0, 'N')", new Object[0]);
        // Address 1 belongs to client 2 and address 2 to the company. The edit test expects
        // exactly one address in client 2's list, so the company's row must not appear there.
        bd.execSQL("insert into cadastro_endereco (_id, fk_cadastro, tipo_endereco, endereco, numero, bairro, fone) values "
                + "(1, 2, 1, 'RUA DAS FLORES', '100', 'CENTRO', null), (2, 1, 0, 'AV BRASIL', '1', 'CENTRO', '(44) 3322-1100')", new Object[0]);
        // A bare Activity hosts the dialogs, and its shadow records the activities they start for
        // result.
        main = Robolectric.buildActivity(Activity.class).setup().get();
        // Prepares ControlePedido through the helper shared with ControlePedidoTest; the order
        // tests call ControlePedido.getInstance() afterwards.
        ControlePedidoTest.novoControlePedido();
    }

    @After
    public void tearDown() throws Exception {
        // Runs after every test, even a failed one, so the next setUp can start its own server.
        erp.stop();
    }

    /** Opens the dialog as Main does and types the digits on its keypad. */
    private Dialog delivery(String digitos) {
        // The callback stores whatever id the dialog reports, including null; onCancel leaves
        // cliente as it was.
        new DeliveryDialog().showDialog(main, new DeliveryDialog.OnDeliveryDialog() {
            public void onSelectCliente(Integer id) { cliente[0] = id; }
            public void onCancel() { }
        });
        // The dialog just shown is the latest one, so its keypad and list are reached through it.
        Dialog d = ShadowDialog.getLatestDialog();
        // Indexed by digit value, so botoes[c - '0'] picks the key: for '9', '9' - '0' = 9 gives
        // btn9.
        int[] botoes = {R.id.DialogDelivery_btn0, R.id.DialogDelivery_btn1, R.id.DialogDelivery_btn2, R.id.DialogDelivery_btn3, R.id.DialogDelivery_btn4,
                R.id.DialogDelivery_btn5, R.id.DialogDelivery_btn6, R.id.DialogDelivery_btn7, R.id.DialogDelivery_btn8, R.id.DialogDelivery_btn9};
        // Only the characters 0 to 9 are valid here; any other character would index outside
        // botoes.
        for (char c : digitos.toCharArray()) d.findViewById(botoes[c - '0']).performClick();
        return d;
    }

    private static void texto(Activity a, int id, String valor) {
        ((EditText) a.findViewById(id)).setText(valor);
    }

    @Test
    public void telefoneConhecidoEscolheOClienteEVazioSegueSemCliente() {
        // Of the seeded numbers, only client 2's mobile 11900000001 contains 90000, so the list
        // must hold exactly one row.
        Dialog d = delivery("90000");
        ListView lista = d.findViewById(R.id.DialogDelivery_lvDados);
        assertEquals(1, lista.getAdapter().getCount());
        // the mobile stands apart from the phone, not run into it
        shadowOf(Looper.getMainLooper()).idle();
        View item = lista.getChildAt(0);
        // The mobile's left edge must lie past the phone's right edge, leaving a gap between the
        // two texts.
        assertTrue(item.findViewById(R.id.DialogClientesItem_tvCelular).getLeft() > item.findViewById(R.id.DialogClientesItem_tvFone).getRight());
        // The click passes the row id, which is the client id; the dialog must report 2 and close.
        lista.performItemClick(null, 0, lista.getItemIdAtPosition(0));
        assertEquals(Integer.valueOf(2), cliente[0]);
        assertTrue(!d.isShowing());

        // Confirming with nothing typed reports null, so the order goes on with no client.
        delivery("").findViewById(R.id.DialogDelivery_btnConfirmar).performClick();
        assertNull(cliente[0]);
    }

    @Test
    public void telefoneDesconhecidoCadastraClienteComEnderecoEOPedidoDeliveryAbreEnviandoOs() throws Exception {
        // No seeded number contains 98765432, so Confirmar starts the registration for result
        // instead of choosing a client.
        delivery("98765432").findViewById(R.id.DialogDelivery_btnConfirmar).performClick();
        ShadowActivity.IntentForResult novo = shadowOf(main).getNextStartedActivityForResult();
        // This request code is what lets the host tell a new client's result apart from its other
        // results.
        assertEquals(DeliveryDialog.DELIVERY_NOVO_CLIENTE, novo.requestCode);

        ClientesCadastroView cadastro = Robolectric.buildActivity(ClientesCadastroView.class, novo.intent).setup().get();
        // The phone arrives prefixed with 44, the area code of the company's phone 4433221100:
        // typing 98765432 gives 4498765432.
        assertEquals("4498765432", ((TextView) cadastro.findViewById(R.id.ClientesCadastro_edFone)).getText().toString());
        texto(cadastro, R.id.ClientesCadastro_edRazaoSocial, "JOAO PEREIRA");
        texto(cadastro, R.id.ClientesCadastro_edCnpjCpf, "00000000272");
        cadastro.findViewById(R.id.ClientesCadastro_btnNovoEndereco).performClick();
        // The address screen is started for result by the cadastro screen, and its intent is
        // reused to build it.
        ShadowActivity.IntentForResult aberto = shadowOf(cadastro).getNextStartedActivityForResult();
        ClientesCadastroEnderecoEntregaView endereco = Robolectric.buildActivity(ClientesCadastroEnderecoEntregaView.class, aberto.intent).setup().get();
        texto(endereco, R.id.ClientesCadastroEnderecoEntrega_edEndereco, "RUA NOVA");
        texto(endereco, R.id.ClientesCadastroEnderecoEntrega_edNumero, "7");
        texto(endereco, R.id.ClientesCadastroEnderecoEntrega_edBairro, "Moema");
        endereco.findViewById(R.id.ClientesCadastroEnderecoEntrega_btnGravar).performClick();
        // Robolectric does not pass results between activities built by hand, so the address
        // screen's result code is fed back to the cadastro screen here.
        shadowOf(cadastro).receiveResult(aberto.intent, shadowOf(endereco).getResultCode(), null);
        // After the result, the cadastro screen's list shows the one address just saved.
        assertEquals(1, ((ListView) cadastro.findViewById(R.id.ClientesCadastro_lvEnderecos)).getAdapter().getCount());
        // The sales group is inserted only now, so the group screen opened after saving has
        // exactly one row to tick.
        bd.execSQL("insert into cadastro_grupo_venda (_id, descricao) values (1, 'VAREJO')", new Object[0]);
        cadastro.findViewById(R.id.ClientesCadastro_btnGravar).performClick();
        // once saved, the new client picks its sales groups; the screen then closes
        ClienteGrupoVendaView grupos = Robolectric.buildActivity(ClienteGrupoVendaView.class, shadowOf(cadastro).getNextStartedActivity()).setup().get();
        ((ListView) grupos.getSupportFragmentManager().findFragmentById(R.id.fragGrupoVenda).getView()).setItemChecked(0, true);
        grupos.findViewById(R.id.ClienteGrupoVendasView_Finalizar).performClick();
        // The cadastro screen finishes only once the posted work has run on the main looper.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(cadastro.isFinishing());

        assertEquals(Activity.RESULT_OK, shadowOf(cadastro).getResultCode());
        int id = shadowOf(cadastro).getResultIntent().getIntExtra("id", 0);
        // The new client gets a negative id, as do all records created on the device in these
        // tests.
        assertTrue(id < 0);
        // The group chosen on the group screen is linked to the new client, and its group id is 1.
        assertEquals("1", bd.getLoockup(String.valueOf(id), "cadastro_grupo_venda_item", "fk_cadastro", "fk_cadastro_grupo_venda", ""));
        ListView lista = delivery("98765432").findViewById(R.id.DialogDelivery_lvDados);
        // The same phone search now finds the new client, and the row id is the client's negative
        // id.
        assertEquals(id, lista.getItemIdAtPosition(0));

        // Main.onActivityResult(26984) -> abrirDelivery(id): the order for the new client, at its new address
        shadowOf(main).clearNextStartedActivities();
        ControlePedido.getInstance().Abrir(main, new ControlePedidoParametros(Pedido.GourmetTipo.DELIVERY, null, null, null, id));
        // The order opens asynchronously, so ErpServer.aguardar polls until the address choice
        // dialog is shown.
        ErpServer.aguardar(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        ListView enderecos = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // Item 1 is the new address, formatted as endereco, numero - bairro: RUA NOVA, 7 and Moema
        // give RUA NOVA, 7 - Moema.
        assertEquals("RUA NOVA, 7 - Moema", enderecos.getAdapter().getItem(1));
        enderecos.performItemClick(null, 1, 1);
        // One-element array so the polling lambda can hand the started intent out.
        final Intent[] pedido = {null};
        ErpServer.aguardar(() -> (pedido[0] = shadowOf(main).getNextStartedActivity()) != null);
        assertEquals(PedidoVendaView.class.getName(), pedido[0].getComponent().getClassName());
        // The join demands that the order's address belongs to the order's client, so a row exists
        // only if the client, its address and the order all reached the ERP, linked together.
        ResultSet rs = erp.getConnection().createStatement().executeQuery("SELECT C.RAZAO_SOCIAL, C.FONE, E.ENDERECO FROM PEDIDO P"
                + " JOIN CADASTRO C ON C.ID = P.FK_CADASTRO JOIN CADASTRO_ENDERECO E ON E.ID = P.FK_ENDERECO_ENTREGA AND E.FK_CADASTRO = C.ID WHERE P.ID = "
                + pedido[0].getIntExtra("id", 0));
        assertTrue(rs.next());
        // The three columns are joined into one string so that a single assert covers all of them.
        assertEquals("JOAO PEREIRA 4498765432 RUA NOVA", rs.getString(1) + " " + rs.getString(2) + " " + rs.getString(3));
    }

    @Test
    public void clienteNovoNoBalcaoEEnviadoEOPedidoAbreComEle() throws Exception {
        // The client is built through the model rather than the screen, the way an order taken at
        // the counter would create it.
        Cadastro novo = new Cadastro();
        novo.Novo();
        novo.setRazaoSocial("ANA COSTA");
        novo.setCnpjCpf("00000000191");
        novo.Save();
        // A negative id shows that the client exists only on the device so far.
        assertTrue(novo.getId() < 0);
        ControlePedido.getInstance().Abrir(main, new ControlePedidoParametros(Pedido.GourmetTipo.DELIVERY, null, null, null, novo.getId()));
        ErpServer.aguardar(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0); // Balcão
        final Intent[] pedido = {null};
        ErpServer.aguardar(() -> (pedido[0] = shadowOf(main).getNextStartedActivity()) != null);
        ResultSet rs = erp.getConnection().createStatement().executeQuery("SELECT C.RAZAO_SOCIAL FROM PEDIDO P JOIN CADASTRO C ON C.ID = P.FK_CADASTRO WHERE P.ID = "
                + pedido[0].getIntExtra("id", 0));
        // The order in the ERP points to a client named ANA COSTA, so the new client was sent
        // along with the order.
        assertTrue(rs.next());
        assertEquals("ANA COSTA", rs.getString(1));
    }

    @Test
    public void listaMostraOsClientesPesquisaPorNomeEAbreParaEdicao() throws Exception {
        ClientesConsultaView consulta = Robolectric.buildActivity(ClientesConsultaView.class).setup().get();
        ListView lista = consulta.findViewById(R.id.ClientesConsulta_lvDados);
        // Both seeded records are listed, the company and the client.
        assertEquals(2, lista.getAdapter().getCount());
        texto(consulta, R.id.ClientesConsulta_edPesquisa, "silva");
        // The lowercase text silva matches MARIA DA SILVA, so the search must ignore case.
        assertEquals(1, lista.getAdapter().getCount());
        lista.performItemClick(null, 0, lista.getItemIdAtPosition(0));

        Intent editar = shadowOf(consulta).getNextStartedActivity();
        // The edit screen is told what to do by the ordinal of ALTERAR in the operacao extra.
        assertEquals(SubMenuDialog.SubMenuTipo.ALTERAR.ordinal(), editar.getIntExtra("operacao", -1));
        ClientesCadastroView cadastro = Robolectric.buildActivity(ClientesCadastroView.class, editar).setup().get();
        assertEquals("MARIA DA SILVA", ((TextView) cadastro.findViewById(R.id.ClientesCadastro_edRazaoSocial)).getText().toString());
        // Only client 2's own address is loaded, not the company's.
        assertEquals(1, ((ListView) cadastro.findViewById(R.id.ClientesCadastro_lvEnderecos)).getAdapter().getCount());
        texto(cadastro, R.id.ClientesCadastro_edCelular, "11911112222");
        cadastro.findViewById(R.id.ClientesCadastro_btnGravar).performClick();
        // Saving writes the new mobile to the local cadastro row.
        assertEquals("11911112222", bd.getLoockup("2", "cadastro", "_id", "celular", ""));
        // A change row for cadastro with pk 2 and operation U records the update so it can be sent
        // to the ERP.
        assertEquals("U", bd.getLoockup("2", "change", "pk_value", "operacao", "table_name = 'cadastro'"));
    }

    @Test
    public void novoEnderecoNaDigitacaoDoPedidoEGravadoParaEnvio() throws Exception {
        // as ControlePedido.novoEndereco hands it over
        Cadastro pessoa = new Cadastro();
        // The same CadastroDB instance is passed to Inicializar, so the screen saves through it.
        CadastroDB db = new CadastroDB();
        db.getCadastro(2, pessoa);
        CadastroEndereco novo = new CadastroEndereco();
        novo.setFk_cadastroInteger(pessoa.getId());
        novo.setTipo_endereco(CadastroEndereco.CadastroEnderecoTipo.ENTREGA);
        // The address is attached to the person before Inicializar hands both to the screen.
        pessoa.AddEnderecoEntrega(novo);
        // This static hand-over must happen before the activity is built, since the screen reads
        // these objects during setup.
        ClientesCadastroEnderecoEntregaView.Inicializar(pessoa, db, novo);
        // DIGITACAO_PEDIDO marks that the screen was opened from order entry rather than from the
        // cadastro screen.
        Intent intent = new Intent(main, ClientesCadastroEnderecoEntregaView.class).putExtra("operacao", SubMenuDialog.SubMenuTipo.NOVO)
                .putExtra("acao_tipo", ClientesCadastroEnderecoEntregaView.AcaoTipo.DIGITACAO_PEDIDO.ordinal());
        ClientesCadastroEnderecoEntregaView tela = Robolectric.buildActivity(ClientesCadastroEnderecoEntregaView.class, intent).setup().get();
        texto(tela, R.id.ClientesCadastroEnderecoEntrega_edEndereco, "RUA B");
        tela.findViewById(R.id.ClientesCadastroEnderecoEntrega_btnGravar).performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(tela).getResultCode());
        // The address got a negative id, so it is a local record not yet known to the ERP.
        assertTrue(novo.getId() < 0);
        // The saved row is found by its codigo_integracao under client 2, with the street typed.
        assertEquals("RUA B", bd.getLoockup(novo.getCodigoIntegracao().toString(), "cadastro_endereco", "codigo_integracao", "endereco", "fk_cadastro = 2"));
        // The change row for cadastro_endereco carries the new address id as pk_value and client 2
        // as its master, so the address is queued for sending under its client.
        assertEquals(novo.getId().toString(), bd.getLoockup("cadastro_endereco", "change", "table_name", "pk_value", "pk_master_value = '2'"));
    }
}
