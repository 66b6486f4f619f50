/*
 * Drives ControlePedido.Abrir for each order type against the ErpServer started for each test and
 * the device database seeded from DADOS. Each test then checks the order screen that was started,
 * the rows written on the server, or the dialog shown instead. setUp sets company 1 and price
 * table 1, seeds the data, loads the system config and clears the controller singleton, and
 * tearDown stops the server. abrir and aguardarPedido wait until an activity has been started or a
 * dialog other than a progress dialog is showing. textos flattens a dialog's texts, list items
 * included, for contains checks.
 */
package br.com.syrotix.gourmet.controle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import br.com.syrotix.gourmet.R;
import br.com.syrotix.gourmet.dialog.InputDialog;
import br.com.syrotix.gourmet.host.ErpServer;
import br.com.syrotix.gourmet.model.geral.ParametrosGourmet;
import br.com.syrotix.gourmet.parcelable.PedidoItemParcelable;
import br.com.syrotix.gourmet.view.PedidoVendaView;

import futura.android.basedados.br.BaseDados;

import melbeTec.config.SysConfig;
import melbeTec.config.SysConfigLoader;
import melbeTec.model.geral.Parametros;
import melbeTec.model.pedido.Pedido;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;

/** Opening orders of each type through ControlePedido, against the ERP stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ControlePedidoTest {
    /**
     * Company 1 has validar_comanda 'S', comanda numbers 1 to 50 and number 12 marked lost; tables
     * 5 and 7; customer 2 with one address in bairro Centro; region CENTRAL with fee 5.5 covering
     * CENTRO; one product priced 6 in price table 1.
     */
    public static final String[] DADOS = {
            "insert into empresa (_id, fantasia, validar_comanda) values (1, 'RESTAURANTE', 'S')",
            "insert into comanda (_id, fk_empresa, nro_inicial, nro_final) values (1, 1, 1, 50)",
            "insert into comanda_extraviada (_id, fk_empresa, nro_ficha) values (1, 1, '12')",
            "insert into mesa (_id, nro_mesa, fk_empresa) values (1, 5, 1)",
            "insert into mesa (_id, nro_mesa, fk_empresa) values (2, 7, 1)",
            "insert into cadastro (_id, razao_social, fantasia, status) values (2, 'MARIA DA SILVA', 'MARIA', 0)",
            "insert into cadastro_endereco (_id, fk_cadastro, tipo_endereco, endereco, numero, bairro, cidade) values (1, 2, 1, 'RUA DAS FLORES', '100', 'Centro', 'SAO PAULO')",
            "insert into regiao_entrega (_id, descricao, valor, fk_empresa, status) values (1, 'CENTRAL', 5.5, 1, 0)",
            "insert into regiao_entrega_bairro (_id, fk_regiao_entrega, bairro) values (1, 1, 'CENTRO')",
            "insert into produto (_id, descricao, tipo, tipo_refeicao, status) values (1, 'REFRIGERANTE LATA', 0, 0, 0)",
            "insert into produto_preco (_id, fk_produto, fk_tabela_preco, valor) values (1, 1, 1, 6)",
    };

    ErpServer erp;
    AppCompatActivity main;

    @Before
    public void setUp() throws Exception {
        erp = ErpServer.iniciar();
        Parametros.getInstace().setEmpresaInteger(1);
        Parametros.getInstace().setTabelaPrecoPadraoInteger(1);
        ParametrosGourmet.setInstance(new ParametrosGourmet());
        for (String sql : DADOS) BaseDados.getInstance().execSQL(sql, new Object[0]);
        SysConfigLoader.getInstance().load(SysConfig.getInstance());
        main = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        novoControlePedido();
    }

    /**
     * The controller is a process-wide singleton whose send control keeps the database it was
     * made with; each test has a fresh database.
     */
    public static void novoControlePedido() throws Exception {
        java.lang.reflect.Field controle = ControlePedido.class.getDeclaredField("controle");
        controle.setAccessible(true);
        // The first null is the target instance, which a static field ignores; the second null is
        // the value that clears the singleton.
        controle.set(null, null);
    }

    @After
    public void tearDown() throws Exception {
        erp.stop();
    }

    /** Abrir, then waits for the order screen it starts (null when none within the wait). */
    Intent abrir(ControlePedidoParametros p) throws Exception {
        ControlePedido.getInstance().Abrir(main, p);
        return aguardarPedido();
    }

    Intent aguardarPedido() throws InterruptedException {
        final Intent[] i = {null};
        // Ends as soon as an activity has been started or a non-progress dialog is showing, so a
        // progress dialog shown during the server call does not end the wait; the intent is stored
        // through the one-element array because the lambda cannot assign a local variable.
        ErpServer.aguardar(() -> (i[0] = Shadows.shadowOf(main).getNextStartedActivity()) != null
                || (ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && !(ShadowDialog.getLatestDialog() instanceof android.app.ProgressDialog)));
        // Null when the wait ended on a dialog rather than a started screen, or when it ran out.
        return i[0];
    }

    Object servidor(String sql) throws Exception {
        ResultSet rs = erp.getConnection().createStatement().executeQuery(sql);
        // Returns the first column of the first row, or null when the query finds no row.
        return rs.next() ? rs.getObject(1) : null;
    }

    public static String textos(Dialog d) {
        StringBuilder s = new StringBuilder();
        textos(d.getWindow().getDecorView(), s);
        return s.toString();
    }

    private static void textos(View v, StringBuilder s) {
        // Each text is followed by '|' so that adjoining texts cannot run together into a false
        // contains match.
        if (v instanceof TextView) s.append(((TextView) v).getText()).append('|');
        // A ListView is read through its adapter, building each row view, so items count even when
        // they are not laid out as children; other groups are walked child by child.
        if (v instanceof ListView && ((ListView) v).getAdapter() != null)
            for (int i = 0; i < ((ListView) v).getAdapter().getCount(); i++) textos(((ListView) v).getAdapter().getView(i, null, (ListView) v), s);
        else if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) textos(((ViewGroup) v).getChildAt(i), s);
    }

    static void clicarItem(Dialog d, int posicao) {
        ListView lv = ((androidx.appcompat.app.AlertDialog) d).getListView();
        // A real row view is passed so that item-click handlers reading the clicked view get one.
        lv.performItemClick(lv.getAdapter().getView(posicao, null, lv), posicao, posicao);
    }

    @Test
    public void mesaSemPedidoAbertoCriaNoServidorEDepoisListaOAberto() throws Exception {
        // Closes server order 1 with status 2 so the table starts with no open order; Abrir is
        // then expected to create order 3 with status 1.
        erp.getConnection().createStatement().execute("UPDATE PEDIDO SET STATUS = 2 WHERE ID = 1");
        Intent i = abrir(new ControlePedidoParametros(Pedido.GourmetTipo.MESA, 5, null, null, null));

        assertEquals(PedidoVendaView.class.getName(), i.getComponent().getClassName());
        assertEquals(3, i.getIntExtra("id", 0));
        assertEquals(Pedido.GourmetTipo.MESA.ordinal(), i.getIntExtra("tipo", -1));
        // Table number 5 is stored on the server as its row id 1 in FK_MESA, and GOURMET_TIPO 0
        // marks a table order.
        assertEquals(1, servidor("SELECT FK_MESA FROM PEDIDO WHERE ID = 3 AND STATUS = 1 AND GOURMET_TIPO = 0"));
        // The new order also exists in the device database, where its fk_mesa resolves back to
        // table number 5.
        assertEquals("5", BaseDados.getInstance().getLoockup("3", "pedido", "_id", "(select nro_mesa from mesa where _id = fk_mesa)", ""));
        // On its screen the service fee row, value included, shows only once items come back from the menu.
        ParametrosGourmet.getInstance().setTaxaServico(ParametrosGourmet.TipoTaxaServicoUtilizaTipo.UTILIZASIM);
        ParametrosGourmet.getInstance().setTaxaServicoPercentual(10f);
        PedidoVendaView tela = Robolectric.buildActivity(PedidoVendaView.class, i).setup().get();
        // With a 10% service fee enabled but no items yet, the fee row is hidden.
        assertFalse(tela.findViewById(R.id.PedVendaItensFrag_tvTaxaServico).isShown());
        Shadows.shadowOf(tela).clickMenuItem(R.id.PedidoVenda_mnAdicionar);
        // Feeds back one PedidoItemParcelable as the menu screen's result; after it the fee row is
        // shown.
        Shadows.shadowOf(tela).receiveResult(Shadows.shadowOf(tela).getNextStartedActivity(), AppCompatActivity.RESULT_OK, new Intent()
                .putParcelableArrayListExtra("pedido_item_parcelable", new ArrayList<>(Arrays.asList(new PedidoItemParcelable(1, 1f, 0f)))));
        assertTrue(tela.findViewById(R.id.PedVendaItensFrag_tvTaxaServico).isShown());

        // Abrir for the same table now finds the open order and lists it in a dialog instead of
        // starting a screen.
        assertNull(abrir(new ControlePedidoParametros(Pedido.GourmetTipo.MESA, 5, null, null, null)));
        Dialog lista = ShadowDialog.getLatestDialog();
        assertTrue(textos(lista), textos(lista).contains("Mesas em aberto") && textos(lista).contains("Novo pedido"));
        // Item 0 is the open order; choosing it opens order 3 again instead of creating another
        // order.
        clicarItem(lista, 0);
        assertEquals(3, aguardarPedido().getIntExtra("id", 0));
    }

    @Test
    public void comandaExtraviadaOuForaDasFaixasNaoAbre() throws Exception {
        // 12 is on the lost list, so the comanda is refused even though it lies within 1 to 50.
        assertNull(abrir(new ControlePedidoParametros(Pedido.GourmetTipo.COMANDA, null, "12", null, null)));
        assertTrue(textos(ShadowDialog.getLatestDialog()).contains("Comanda extraviada"));
        ShadowDialog.getLatestDialog().dismiss();

        // 51 is past nro_final 50 of the only comanda range.
        assertNull(abrir(new ControlePedidoParametros(Pedido.GourmetTipo.COMANDA, null, "51", null, null)));
        assertTrue(textos(ShadowDialog.getLatestDialog()).contains("Comanda inexistente"));
        ShadowDialog.getLatestDialog().dismiss();

        // 13 passes both checks, so a comanda order with that NRO_FICHA is created.
        Intent i = abrir(new ControlePedidoParametros(Pedido.GourmetTipo.COMANDA, null, "13", null, null));
        assertEquals("13", servidor("SELECT NRO_FICHA FROM PEDIDO WHERE GOURMET_TIPO = 1 AND ID = " + i.getIntExtra("id", 0)));
    }

    @Test
    public void balcaoSemNumeroCriaPedidoDeVendaDireta() throws Exception {
        Intent i = abrir(new ControlePedidoParametros(Pedido.GourmetTipo.VENDA_DIRETA, null, null, null, null));
        assertEquals(Pedido.GourmetTipo.VENDA_DIRETA.ordinal(), i.getIntExtra("tipo", -1));
        // GOURMET_TIPO 2 is the value stored on the server for a VENDA_DIRETA order.
        assertEquals(2, servidor("SELECT GOURMET_TIPO FROM PEDIDO WHERE STATUS = 1 AND ID = " + i.getIntExtra("id", 0)));
    }

    @Test
    public void deliveryNoEnderecoDoClienteLevaClienteEEndereco() throws Exception {
        // With customer 2 given, Abrir first shows a dialog asking for the delivery address
        // instead of starting the screen.
        assertNull(abrir(new ControlePedidoParametros(Pedido.GourmetTipo.DELIVERY, null, null, null, 2)));
        Dialog enderecos = ShadowDialog.getLatestDialog();
        assertTrue(textos(enderecos), textos(enderecos).contains("RUA DAS FLORES, 100 - Centro"));
        // Position 1 holds the customer's address from DADOS, whose id 1 is then expected in
        // FK_ENDERECO_ENTREGA.
        clicarItem(enderecos, 1);
        Intent i = aguardarPedido();
        assertEquals(2, servidor("SELECT FK_CADASTRO FROM PEDIDO WHERE ID = " + i.getIntExtra("id", 0)));
        assertEquals(1, servidor("SELECT FK_ENDERECO_ENTREGA FROM PEDIDO WHERE ID = " + i.getIntExtra("id", 0)));

        // On the order screen the fee of the region chosen for a bairro of no region shows, with its row.
        BaseDados.getInstance().execSQL("update cadastro_endereco set bairro = 'NORTE' where _id = 1", new Object[0]);
        ParametrosGourmet.getInstance().setUtilizaTaxaEntrega(true);
        ParametrosGourmet.getInstance().setTipoTaxaEntrega(ParametrosGourmet.TipoTaxaEntregaTipo.PorRegiao);
        PedidoVendaView tela = Robolectric.buildActivity(PedidoVendaView.class, i).setup().get();
        assertEquals("Delivery: MARIA", tela.getTitle().toString());
        clicarItem(ShadowDialog.getLatestDialog(), 0);
        // The fee 5.5 is shown in Brazilian format, with comma and two decimals.
        assertEquals("5,50", ((TextView) tela.findViewById(R.id.PedVendaItensFrag_tvTaxaEntrega)).getText().toString());
        assertEquals(View.VISIBLE, tela.findViewById(R.id.PedVendaItensFrag_TaxaEntregaLayout).getVisibility());
    }

    /** Main passes null for an empty keypad: with no open table there is nothing to list or open. */
    @Test
    public void numeroVazioNoTecladoSemMesaAbertaSoAvisa() throws Exception {
        erp.getConnection().createStatement().execute("UPDATE PEDIDO SET STATUS = 2 WHERE ID = 1");
        final InputDialog teclado = new InputDialog();
        // Starts at -1 so the later assertNull proves the confirm callback ran and stored null.
        final Integer[] numero = {-1};
        teclado.ShowDialog(main, "Mesa", InputDialog.InputDialogType.NUMERO, v -> numero[0] = teclado.getValueInt());
        // a letter of a hardware keyboard is no digit: the entry stays empty
        ShadowDialog.getLatestDialog().dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_A));
        ShadowDialog.getLatestDialog().findViewById(R.id.DialogInput_btnConfirmar).performClick();
        assertNull(numero[0]);

        // The null number goes straight to Abrir, which answers with the no-open-table message
        // because order 1 was closed.
        assertNull(abrir(new ControlePedidoParametros(Pedido.GourmetTipo.MESA, numero[0], null, null, null)));
        assertTrue(textos(ShadowDialog.getLatestDialog()).contains("Não há nenhuma mesa em aberto!"));
    }
}
