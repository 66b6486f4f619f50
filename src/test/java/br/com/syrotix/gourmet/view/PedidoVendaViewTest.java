/*
 * Checks the totals, taxes, table change, menu flow, printing and finishing on the order screen
 * for order 1 of table 5. Each setUp starts an ErpServer, turns on a 10% service charge and a 7.50
 * per-person couvert for tables, and seeds the local BaseDados with ControlePedidoTest.DADOS plus
 * one product. It then copies order 1 from the server with ControleReplicacaoReceberPedido before
 * opening PedidoVendaView. The screen therefore starts from the server's order and not from local
 * seed rows. Server effects are checked by querying the server's connection, and printed output by
 * files in its getImpressoes directory.
 */
package br.com.syrotix.gourmet.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;

import br.com.syrotix.gourmet.R;
import br.com.syrotix.gourmet.controle.ControlePedidoTest;
import br.com.syrotix.gourmet.host.ErpServer;
import br.com.syrotix.gourmet.model.geral.ParametrosGourmet;
import br.com.syrotix.gourmet.parcelable.ComboParcelable;
import br.com.syrotix.gourmet.parcelable.PedidoItemParcelable;
import br.com.syrotix.gourmet.replicador.controle.ControleReplicacaoReceberPedido;
import br.com.syrotix.gourmet.replicador.core.ReplicadorSincronoRunnable;

import futura.android.basedados.br.BaseDados;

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
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;

/** The order screen on the seed's open order of table 5 (received from the ERP stand-in). */
@RunWith(RobolectricTestRunner.class)
public class PedidoVendaViewTest {
    /**
     * Created anew in each setUp and stopped in tearDown.
     */
    ErpServer erp;
    PedidoVendaView tela;

    @Before
    public void setUp() throws Exception {
        erp = ErpServer.iniciar();
        Parametros.getInstace().setEmpresaInteger(1);
        Parametros.getInstace().setTabelaPrecoPadraoInteger(1);
        ParametrosGourmet gourmet = new ParametrosGourmet();
        // UTILIZASIM applies the 10% service charge to this order. SOMENTEMESA limits the 7.50
        // couvert to table orders, and this one is a table order.
        gourmet.setTaxaServico(ParametrosGourmet.TipoTaxaServicoUtilizaTipo.UTILIZASIM);
        gourmet.setTaxaServicoPercentual(10f);
        gourmet.setTaxaCouvert(ParametrosGourmet.TipoTaxaServicoUtilizaTipo.SOMENTEMESA);
        gourmet.setTaxaCouvertValor(7.5f);
        ParametrosGourmet.setInstance(gourmet);
        for (String sql : ControlePedidoTest.DADOS) BaseDados.getInstance().execSQL(sql, new Object[0]);
        BaseDados.getInstance().execSQL("insert into produto (_id, descricao, tipo, tipo_refeicao, status) values (2, 'FILE GRELHADO', 2, 1, 0)", new Object[0]);

        // A bare activity serves only as the Context the replication runs in, since the order
        // screen must not open before the order is copied.
        Activity main = Robolectric.buildActivity(Activity.class).setup().get();
        // null until the replication calls back. The array lets the anonymous listener set it, and
        // the wait below polls for a value.
        final Boolean[] ok = {null};
        ControleReplicacaoReceberPedido receber = new ControleReplicacaoReceberPedido();
        receber.setPedidoID(1);
        receber.setOnFinalizada(new ReplicadorSincronoRunnable.ReplicacaoFinalizada() {
            public void OnSucesso() { ok[0] = true; }
            public void OnErro() { ok[0] = false; }
        });
        receber.execute(main);
        ErpServer.aguardar(() -> ok[0] != null);
        // Unboxing fails the test when the copy ended in OnErro.
        assertTrue(ok[0]);

        Intent abrir = new Intent(main, PedidoVendaView.class).putExtra("id", 1).putExtra("tipo", Pedido.GourmetTipo.MESA.ordinal());
        // Opened only after the copy succeeds, so the screen loads the received order.
        tela = Robolectric.buildActivity(PedidoVendaView.class, abrir).setup().get();
    }

    @After
    public void tearDown() throws Exception {
        erp.stop();
    }

    String texto(int id) {
        return ((TextView) tela.findViewById(id)).getText().toString();
    }

    Object servidor(String sql) throws Exception {
        ResultSet rs = erp.getConnection().createStatement().executeQuery(sql);
        return rs.next() ? rs.getObject(1) : null;
    }

    @Test
    public void contaComServicoECouvertPessoasETrocaDeMesa() throws Exception {
        assertEquals("Mesa: 5", tela.getTitle().toString());
        assertEquals(2, ((ListView) tela.findViewById(R.id.PedVendaItensFrag_listView)).getAdapter().getCount());
        // With the 57,90 subtotal, the 10% service is 5,79 and the couvert is 2 people × 7,50 =
        // 15,00. The total is 57,90 + 5,79 + 15,00 = 78,69.
        assertEquals("57,90", texto(R.id.PedVendaItensFrag_tvSubTotal));
        assertEquals("5,79", texto(R.id.PedVendaItensFrag_tvTaxaServico));
        assertTrue(tela.findViewById(R.id.PedVendaItensFrag_tvTaxaServico).isShown());
        assertEquals("15,00", texto(R.id.PedVendaItensFrag_tvCouvertArtistico));
        assertEquals("78,69", texto(R.id.PedVendaItensFrag_tvTotal));

        TabLayout tabs = tela.findViewById(R.id.PedidoVenda_tabs);
        // The people field is on the second tab.
        tabs.getTabAt(1).select();
        EditText pessoas = tela.findViewById(R.id.PedVendaOutrasInfoFrag_edNroPessoas);
        pessoas.setText("4");
        // setText alone does not recalculate the couvert. The focus-loss listener does, so it is
        // called directly, giving 4 × 7,50 = 30,00.
        pessoas.getOnFocusChangeListener().onFocusChange(pessoas, false);
        assertEquals("30,00", texto(R.id.PedVendaItensFrag_tvCouvertArtistico));

        tela.findViewById(R.id.PedVendaOutrasInfoFrag_BtnTrocarMesa).performClick();
        // Keys 7 and confirm on the keypad dialog choose table 7 as the destination.
        ShadowDialog.getLatestDialog().findViewById(R.id.DialogInput_btn7).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.DialogInput_btnConfirmar).performClick();
        // The change goes through the server, so the test waits until the title shows the new
        // table.
        ErpServer.aguardar(() -> tela.getTitle().toString().equals("Mesa: 7"));
        assertEquals("Mesa: 7", tela.getTitle().toString());
    }

    @Test
    public void itemDoCardapioEImpressaoDoPedido() throws Exception {
        // Adding an item opens the menu. Its intent is captured instead of started so the test can
        // answer it.
        Shadows.shadowOf(tela).clickMenuItem(R.id.PedidoVenda_mnAdicionar);
        Intent cardapio = Shadows.shadowOf(tela).getNextStartedActivity();
        assertEquals(CardapioView.AcaoTipo.DIGITACAO_PEDIDO.ordinal(), cardapio.getIntExtra(CardapioView.ACAO_TIPO_EXTRA_NAME, -1));
        // These combo rows go into the local database before the result is delivered, so the
        // screen can price the combo when it processes it.
        for (String sql : new String[] {"insert into produto_combo (_id, descricao, codigo_combo, tipo, status) values (1, 'COMBO', 'C1', 0, 0)",
                "insert into produto_combo_opcao (_id, fk_produto_combo, descricao, ordem, qtd_maxima, valor_opcao) values (1, 1, 'BEBIDA', 1, 1, 4)",
                "insert into produto_combo_opcao_item (_id, fk_produto_combo_opcao, fk_produto, valor_adicional) values (1, 1, 1, 1.5)"})
            BaseDados.getInstance().execSQL(sql, new Object[0]);
        PedidoItemParcelable combo = new PedidoItemParcelable(1, 1f, 0f);
        combo.setTipo(PedidoItemParcelable.Tipo.PRODUTO_COMBO);
        combo.setComboParcelable(new ComboParcelable());
        combo.getComboParcelable().getItens().add(new ComboParcelable.Item(1));
        Intent escolhidos = new Intent().putParcelableArrayListExtra("pedido_item_parcelable",
                new ArrayList<>(Arrays.asList(new PedidoItemParcelable(1, 2f, 0f), combo)));
        // receiveResult passes the result to the screen as the answer to the intent it launched.
        Shadows.shadowOf(tela).receiveResult(cardapio, Activity.RESULT_OK, escolhidos);
        // Product 1 × 2 at 6 adds 12. The combo's option (4) plus the item's extra (1.5) adds 5.5,
        // so 57,90 + 17,50 = 75,40.
        assertEquals("75,40", texto(R.id.PedVendaItensFrag_tvSubTotal));

        tela.ImprimirPedido();
        // Printing saves the order to the server and finishes the screen with a result for its
        // caller.
        ErpServer.aguardar(() -> tela.isFinishing());
        Intent resultado = Shadows.shadowOf(tela).getResultIntent();
        assertEquals(1, resultado.getIntExtra(PedidoVendaView.PEDIDO_VENDA_ID_EXTRA_NAME, 0));
        assertTrue(resultado.hasExtra(PedidoVendaView.PEDIDO_VENDA_IMPRIMIR_EXTRA_NAME));
        // ID > 2 keeps the seeded rows out, so this finds the newly sent 2-unit line, priced 2 × 6
        // = 12.
        assertEquals(12, ((Number) servidor("SELECT TOTAL_LIQUIDO FROM PEDIDO_ITEM WHERE FK_PEDIDO = 1 AND FK_PRODUTO = 1 AND QUANTIDADE = 2 AND ID > 2")).intValue());
    }

    @Test
    public void contaImpressaEPedidoFinalizado() throws Exception {
        File conta = new File(erp.getImpressoes(), "conta-1.txt");
        // Deleting the old file means the wait below can only end on a new print.
        conta.delete();
        tela.findViewById(R.id.PedVendaItensFrag_btnConta).performClick();
        ErpServer.aguardar(conta::exists);
        // The printed bill writes the decimal with a point, unlike the screen's comma.
        assertTrue(new String(Files.readAllBytes(conta.toPath()), "UTF-8").contains("57.90"));

        tela.findViewById(R.id.PedVendaItensFrag_btnFinalizar).performClick();
        // Finishing is refused while setPedidoBaixaUtiliza is off.
        assertTrue(ControlePedidoTest.textos(ShadowDialog.getLatestDialog()).contains("não permitida"));

        Parametros.getInstace().setPedidoBaixaUtiliza(true);
        // With it on, finishing asks for confirmation, and the positive button confirms.
        tela.findViewById(R.id.PedVendaItensFrag_btnFinalizar).performClick();
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        // the settled order stays on the screen, whose Imprimir returns to Main with the print request
        ErpServer.aguardar(() -> tela.findViewById(R.id.PedVendaItensFrag_frmImprimir).isShown());
        assertTrue(tela.findViewById(R.id.PedVendaItensFrag_frmImprimir).isShown());
        // Status 2 on the server is the settled order.
        assertEquals(2, servidor("SELECT STATUS FROM PEDIDO WHERE ID = 1"));
        // Idles so the options menu is rebuilt for the settled order before checking that the add
        // action is gone.
        ShadowLooper.idleMainLooper();
        assertNull(tela.getWindow().getDecorView().findViewById(R.id.PedidoVenda_mnAdicionar));
        tela.findViewById(R.id.PedVendaItensFrag_btnImprimir).performClick();
        // Imprimir finishes the screen with the order id and the print extra.
        ErpServer.aguardar(() -> tela.isFinishing());
        assertEquals(1, Shadows.shadowOf(tela).getResultIntent().getIntExtra(PedidoVendaView.PEDIDO_VENDA_ID_EXTRA_NAME, 0));
        assertTrue(Shadows.shadowOf(tela).getResultIntent().hasExtra(PedidoVendaView.PEDIDO_VENDA_IMPRIMIR_EXTRA_NAME));
    }
}
