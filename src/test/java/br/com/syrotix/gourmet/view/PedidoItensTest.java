/*
 * Drives the order screen, PedidoVendaView, through Robolectric to add, price, edit and delete
 * items on open order 1 of table 5, checking the results both in the screen's Pedido and in the
 * ErpServer database. Each test starts a fresh ErpServer, loads the DADOS rows into the local
 * BaseDados, and opens the screen with extras id 1 and tipo MESA. Menu choices arrive through
 * doCardapio, which calls onActivityResult the way the menu would. The test then answers each
 * dialog the screen opens through the static helpers dialogo, botao and clicar, each of which
 * idles the main looper before the assertions run. The static helpers are public to the package
 * and also drive dialogs in PosPedidoTest.
 */
package br.com.syrotix.gourmet.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import br.com.syrotix.gourmet.R;
import br.com.syrotix.gourmet.controle.ControlePedidoTest;
import br.com.syrotix.gourmet.host.ErpServer;
import br.com.syrotix.gourmet.model.geral.ParametrosGourmet;
import br.com.syrotix.gourmet.model.pedido.PedidoItemAgrupamento;
import br.com.syrotix.gourmet.model.pedido.PedidoItemGourmet;
import br.com.syrotix.gourmet.parcelable.ComboParcelable;
import br.com.syrotix.gourmet.parcelable.MontagemParcelable;
import br.com.syrotix.gourmet.parcelable.PedidoItemParcelable;

import futura.android.basedados.br.BaseDados;

import melbeTec.model.geral.Parametros;
import melbeTec.model.pedido.Pedido;
import melbeTec.model.pedido.PedidoItem;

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

/** Adding and editing items on the order screen (PedidoItemEspecificacao and the item dialogs), against the ERP stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PedidoItensTest {
    /**
     * Local catalogue and order rows for every test. Product 2 has garnishes (ARROZ, SALADA) and
     * ingredients (CEBOLA, PIMENTAO, TOMATE). Product 5 uses the KG unit, whose balance flag is
     * 'S'. Product 6 has no produto_preco row. Product 7 has tipo 5. Combo 1 (tipo 0) has two
     * options priced 44 and 6. Combo 2 (tipo 1) is the montagem built on product 8. Grade BAT maps
     * its two sizes to products 9 and 10, which cost 15 and 25.
     */
    static final String[] DADOS = {
            "insert into empresa (_id, fantasia) values (1, 'RESTAURANTE')",
            "insert into produto_unidade (_id, descricao, utiliza_balanca) values (1, 'KG', 'S')",
            "insert into produto (_id, descricao, tipo, tipo_refeicao, status, guarnicoes, fk_produto_unidade) values"
                    + " (1, 'REFRIGERANTE LATA', 0, 0, 0, 0, null), (2, 'FILE GRELHADO', 2, 0, 0, 1, null), (3, 'ARROZ', 2, 3, 0, 0, null),"
                    + " (4, 'SALADA', 2, 3, 0, 0, null), (5, 'PICANHA KG', 2, 0, 0, 0, 1), (6, 'SEM PRECO', 0, 0, 0, 0, null),"
                    + " (7, 'FARINHA', 5, 0, 0, 0, null), (8, 'MONTE SEU PRATO', 2, 10, 0, 0, null), (9, 'BATATA P', 2, 3, 0, 0, null),"
                    + " (10, 'BATATA G', 2, 3, 0, 0, null), (11, 'CEBOLA', 6, 1, 0, 0, null), (12, 'PIMENTAO', 6, 1, 0, 0, null), (13, 'TOMATE', 6, 1, 0, 0, null)",
            "insert into produto_preco (_id, fk_produto, fk_tabela_preco, valor) values (1, 1, 1, 6), (2, 2, 1, 45.9), (3, 3, 1, 8), (4, 4, 1, 7),"
                    + " (5, 5, 1, 80), (7, 7, 1, 3), (9, 9, 1, 15), (10, 10, 1, 25)",
            "insert into produto_guarnicoes (_id, fk_produto_principal, fk_produto) values (1, 2, 3), (2, 2, 4)",
            "insert into produto_ingredientes_item (_id, fk_produto, fk_produto_ingrediente) values (1, 2, 11), (2, 2, 12), (3, 2, 13)",
            "insert into produto_combo (_id, descricao, codigo_combo, tipo, status, fk_produto) values (1, 'COMBO FILE', 'C1', 0, 0, null), (2, 'MONTE', 'M1', 1, 0, 8)",
            "insert into produto_combo_opcao (_id, fk_produto_combo, descricao, ordem, qtd_maxima, valor_opcao) values"
                    + " (1, 1, 'PRATO', 1, 1, 44), (2, 1, 'BEBIDA', 2, 1, 6), (3, 2, 'BASE', 1, 1, 30), (4, 2, 'ACOMPANHAMENTOS', 2, 2, 0)",
            "insert into produto_combo_opcao_item (_id, fk_produto_combo_opcao, fk_produto, valor_adicional) values (1, 1, 2, 0), (2, 2, 1, 0), (3, 3, 3, 0), (4, 4, 4, 2)",
            "insert into produto_tamanho (_id, tamanho, qtd_sabores) values (1, 'PEQUENA', 1), (2, 'GRANDE', 1)",
            "insert into produto_grade (_id, descricao, referencia, tipo, tipo_refeicao, status) values (1, 'BATATA FRITA', 'BAT', 0, 3, 0)",
            "insert into produto_grade_item (_id, fk_produto_grade, fk_produto, fk_produto_tamanho) values (1, 1, 9, 1), (2, 1, 10, 2)",
            "insert into mesa (_id, nro_mesa, fk_empresa) values (1, 5, 1), (2, 7, 1)",
            // the server's open order 1 of table 5, with its sent items 1 and 2
            "insert into pedido (_id, fk_empresa, fk_tabela_preco, fk_mesa, nro_pedido, status, gourmet_tipo) values (1, 1, 1, 1, '1', 1, 0)",
            "insert into pedido_item (_id, fk_pedido, sequencia, fk_produto, fk_tabela_preco, quantidade, valor_unitario) values (1, 1, 1, 1, 1, 2, 6), (2, 1, 2, 2, 1, 1, 45.9)",
    };

    /**
     * Created anew in each setUp, so no test sees another's server rows, screen or order.
     */
    ErpServer erp;
    PedidoVendaView tela;
    Pedido pedido;

    @Before
    public void setUp() throws Exception {
        // Must run before the seed and before the screen opens, because the screen works against
        // this server.
        erp = ErpServer.iniciar();
        Parametros.getInstace().setEmpresaInteger(1);
        Parametros.getInstace().setTabelaPrecoPadraoInteger(1);
        ParametrosGourmet.setInstance(new ParametrosGourmet());
        for (String sql : DADOS) BaseDados.getInstance().execSQL(sql, new Object[0]);
        // setup() takes the activity through create, start and resume, so the order is already
        // loaded when the test begins.
        tela = Robolectric.buildActivity(PedidoVendaView.class, new Intent().putExtra("id", 1).putExtra("tipo", Pedido.GourmetTipo.MESA.ordinal())).setup().get();
        // The assertions read items from this object after UI actions. They therefore rely on it
        // being the same order the screen changes.
        pedido = tela.onGetPedido();
    }

    @After
    public void tearDown() throws Exception {
        // Stops the server started in setUp, so the next test's iniciar starts from nothing.
        erp.stop();
    }

    /** What the menu hands back to the order screen. */
    void doCardapio(PedidoItemParcelable... itens) {
        // The screen reads the chosen items as a parcelable ArrayList under the key
        // "pedido_item_parcelable", so the varargs are copied into one.
        ArrayList<PedidoItemParcelable> lista = new ArrayList<>();
        for (PedidoItemParcelable p : itens) lista.add(p);
        tela.onActivityResult(CardapioView.CARDAPIO_REQUEST, Activity.RESULT_OK, new Intent().putParcelableArrayListExtra("pedido_item_parcelable", lista));
        // Idling lets any dialog the screen posts while adding (weight, garnish, refusal) appear
        // before the caller looks for it.
        ocioso();
    }

    /**
     * Builds one menu item of the given tipo and adds the chosen option-item ids to c. A
     * PRODUTO_COMBO item carries c as its combo. Any other tipo casts c to MontagemParcelable, so
     * callers must pass one for a montagem.
     */
    static PedidoItemParcelable combo(PedidoItemParcelable.Tipo tipo, ComboParcelable c, int... ids) {
        PedidoItemParcelable p = new PedidoItemParcelable(0, 1, 0);
        p.setTipo(tipo);
        for (int id : ids) c.getItens().add(new ComboParcelable.Item(id));
        if (tipo == PedidoItemParcelable.Tipo.PRODUTO_COMBO) p.setComboParcelable(c);
        else p.setMontagemParcelable((MontagemParcelable) c);
        return p;
    }

    static void ocioso() {
        // Runs the tasks queued on the main looper, which is where clicks and dialog results take
        // effect under Robolectric.
        Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    static Dialog dialogo() {
        // The most recently shown dialog. Helpers call it again after each step, because a click
        // may open a new dialog.
        return ShadowDialog.getLatestDialog();
    }

    static void botao(Dialog d, int qual) {
        // Handles both the androidx and the framework AlertDialog. Any other Dialog fails the
        // cast.
        if (d instanceof AlertDialog) ((AlertDialog) d).getButton(qual).performClick();
        else ((android.app.AlertDialog) d).getButton(qual).performClick();
        ocioso();
    }

    static void clicar(Dialog d, int id) {
        // Throws a NullPointerException if the dialog has no view with this id.
        d.findViewById(id).performClick();
        ocioso();
    }

    PedidoItemGourmet item(int i) {
        // Index 0 and 1 are the two seeded sent items, so items added by a test start at index 2.
        return (PedidoItemGourmet) pedido.getPedidoItens().get(i);
    }

    /** A new item typed by grade reference, with the size at posicao picked in the dialog it opens. */
    PedidoItem referencia(String referencia, int posicao) throws Exception {
        // NovoItem adds the item to the order, so it takes the next index (8 in the first test, 2
        // in the grade test).
        PedidoItem grade = pedido.NovoItem();
        // Reuses item 0's OnNewProduto handler so the new item reports its product the way menu
        // items do. The order therefore needs at least one item.
        grade.setOnNewProduto(item(0).getOnNewProduto());
        grade.setTabelaPrecoInteger(1);
        // Setting a grade reference opens the size list. The test picks row posicao in it, so 1 in
        // "BAT" picks BATATA G.
        grade.setReferencia(referencia);
        ((AlertDialog) dialogo()).getListView().performItemClick(null, posicao, posicao);
        ocioso();
        return grade;
    }

    /** Taps the order list row of the item at index i (the list shows the last item first). */
    void tocar(int i) {
        ListView lv = tela.findViewById(R.id.PedVendaItensFrag_listView);
        // The list shows items in reverse, so item i sits at row size-1-i. With 8 items, tocar(7)
        // taps row 0.
        int id = pedido.getPedidoItens().size() - 1 - i;
        lv.performItemClick(null, id, id);
        ocioso();
    }

    @Test
    public void adicionaProdutoPesoGuarnicaoComboMontagemETamanho() throws Exception {
        // Product 1 with quantity 2, plus product 5. The weight product waits for the keypad but
        // already counts, giving 2 seeded + 2 = 4.
        doCardapio(new PedidoItemParcelable(1, 2, 0), new PedidoItemParcelable(5, 1, 0));
        assertEquals(4, pedido.getPedidoItens().size());
        assertEquals(2f, item(2).getQuantidade(), 0);
        // the weight keypad: 4, 5, 0 -> 0,450 kg
        for (int b : new int[]{R.id.DialogInput_btn4, R.id.DialogInput_btn5, R.id.DialogInput_btn0}) clicar(dialogo(), b);
        clicar(dialogo(), R.id.DialogInput_btnConfirmar);
        // The keys 4, 5, 0 give 0,450 kg. At 80 per kg that is 0.45 × 80 = 36.
        assertEquals(0.45f, item(3).getQuantidade(), 0.0001);
        assertEquals(36f, item(3).getTotalLiquido(), 0.01);

        // the garnishes: the item waits for the choice (at most 1 of ARROZ, SALADA)
        doCardapio(new PedidoItemParcelable(2, 1, 0));
        // The garnish product is not added until the choice is confirmed, so the count stays 4.
        assertEquals(4, pedido.getPedidoItens().size());
        AlertDialog guarnicoes = (AlertDialog) dialogo();
        // Row 1 of the garnish list is SALADA.
        guarnicoes.getListView().performItemClick(null, 1, 1);
        botao(guarnicoes, DialogInterface.BUTTON_POSITIVE);
        assertEquals("SALADA", item(4).getGuanicoes(0).getProdutoDescricao());

        doCardapio(combo(PedidoItemParcelable.Tipo.PRODUTO_COMBO, new ComboParcelable(), 1, 2),
                combo(PedidoItemParcelable.Tipo.PRODUTO_MONTAGEM, new MontagemParcelable(), 3, 4));
        // The combo adds one item per chosen option (2), and the montagem adds a single item, so 5
        // + 2 + 1 = 8.
        assertEquals(8, pedido.getPedidoItens().size());
        assertEquals(PedidoItemAgrupamento.AgrupamentoTipo.COMBO, item(5).getAgrupamento().getTipo());
        // Both combo items share one agrupamento object, so identity is compared, not equality.
        assertTrue(item(5).getAgrupamento() == item(6).getAgrupamento());
        assertEquals(44f + 6f, item(5).getUnitValor() + item(6).getUnitValor(), 0.001);
        assertEquals("MONTE SEU PRATO", item(7).getProdutoDescricao());
        assertEquals(2, item(7).getGuanicoesSize());
        // The BASE option is worth 30 and ARROZ adds 0. SALADA adds 2 on the ACOMPANHAMENTOS
        // option, giving 30 + 2 = 32.
        assertEquals(32f, item(7).getUnitValor(), 0.001);
        // the montagem's rows show the photo placeholder of each garnish
        tocar(7);
        androidx.recyclerview.widget.RecyclerView rv = dialogo().findViewById(R.id.DialogProdutoComboInfo_rvItens);
        // Robolectric lays out nothing on its own, so the list is measured and laid out by hand to
        // create its row views.
        rv.measure(android.view.View.MeasureSpec.makeMeasureSpec(1080, android.view.View.MeasureSpec.EXACTLY), android.view.View.MeasureSpec.makeMeasureSpec(2000, android.view.View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 2000);
        assertEquals(android.view.View.VISIBLE, rv.getChildAt(0).findViewById(R.id.ListaProdutoComboInfoItem_ivProduto).getVisibility());
        // Dismissed so the next dialogo() call returns the size dialog and not this one.
        dialogo().dismiss();

        // a grade reference asks the size
        referencia("BAT", 1);
        assertEquals("BATATA G", item(8).getProdutoDescricao());
        assertEquals(25f, item(8).getUnitValor(), 0.001);
    }

    @Test
    public void referenciaDeGradeSemTipoPedeOTamanhoEDeOutroTipoERecusada() throws Exception {
        // PF has tipo_refeicao 0 and BR has null. BAT in DADOS has 3.
        BaseDados.getInstance().execSQL("insert into produto_grade (_id, descricao, referencia, tipo, tipo_refeicao, status) values"
                + " (2, 'PRATO', 'PF', 0, 0, 0), (3, 'BATATA RUSTICA', 'BR', 0, null, 0)", new Object[0]);
        BaseDados.getInstance().execSQL("insert into produto_grade_item (_id, fk_produto_grade, fk_produto, fk_produto_tamanho) values (3, 2, 2, 1), (4, 3, 9, 1)", new Object[0]);
        // BR's only size row points to product 9, BATATA P.
        PedidoItem grade = referencia("BR", 0);
        assertEquals("BATATA P", item(2).getProdutoDescricao());
        try {
            // PF, with tipo_refeicao 0, is refused with an exception instead of a size dialog.
            grade.setReferencia("PF");
            fail();
        } catch (Exception e) {
            assertEquals("Referencia não encontrada!", e.getMessage());
        }
    }

    @Test
    public void produtoSemPrecoEMateriaPrimaSaoRecusados() {
        doCardapio(new PedidoItemParcelable(6, 1, 0));
        assertTrue(ControlePedidoTest.textos(dialogo()).contains("Produto sem Valor de Venda Cadastrado!"));
        doCardapio(new PedidoItemParcelable(7, 1, 0));
        assertTrue(ControlePedidoTest.textos(dialogo()).contains("Produto do tipo Matéria Prima ou Consumo!"));
        // Neither product was added, so only the two seeded items remain.
        assertEquals(2, pedido.getPedidoItens().size());
    }

    @Test
    public void alteraQuantidadeObservacaoEExcluiItens() throws Exception {
        doCardapio(new PedidoItemParcelable(2, 1, 0));
        AlertDialog guarnicoes = (AlertDialog) dialogo();
        // Confirms the garnish dialog with nothing picked, so the item is added without a garnish.
        botao(guarnicoes, DialogInterface.BUTTON_POSITIVE);
        tocar(2);
        Dialog info = dialogo();
        // The plus button raises the unsent item from 1 to 2, so 2 × 45.9 = 91.8.
        clicar(info, R.id.DialogProdutoComboInfo_ibMais);
        assertEquals(2f, item(2).getQuantidade(), 0);
        assertEquals(91.8f, item(2).getTotalLiquido(), 0.01);
        // Tapping the quantity opens a dialog for typing it. Its value, 3, replaces the quantity.
        clicar(info, R.id.DialogProdutoComboInfo_tvQuantidade);
        Dialog quantidade = dialogo();
        ((android.widget.EditText) quantidade.findViewById(R.id.DialogProdutoVenda_edQuantidade)).setText("3");
        botao(quantidade, DialogInterface.BUTTON_POSITIVE);
        assertEquals(3f, item(2).getQuantidade(), 0);

        // observation: the product's ingredient to take out (RETIRAR, the tapped row), then one to add
        clicar(info, R.id.DialogProdutoComboInfo_lyObs);
        Dialog obs = dialogo();
        ListView retirar = obs.findViewById(R.id.DialogProdutoObservacao_lvRemove);
        // The remove list shows the three ingredients in DADOS order, so row 1 is PIMENTAO.
        retirar.performItemClick(null, 1, 1);
        clicar(obs, R.id.DialogProdutoObservacao_btnSalvar);
        assertEquals("RETIRAR:PIMENTAO.\n", item(2).getObservacao());
        // reopened, the ingredient already taken out is not offered again
        clicar(info, R.id.DialogProdutoComboInfo_lyObs);
        obs = dialogo();
        // Of the three ingredients, only the two not yet removed are offered.
        assertEquals(2, ((ListView) obs.findViewById(R.id.DialogProdutoObservacao_lvRemove)).getAdapter().getCount());
        clicar(obs, R.id.DialogProdutoObservacao_btnAdd);
        ((ListView) obs.findViewById(R.id.DialogProdutoObservacao_lvAdd)).performItemClick(null, 1, 1);
        clicar(obs, R.id.DialogProdutoObservacao_btnSalvar);
        assertEquals("RETIRAR:PIMENTAO.\nADICIONAR:PIMENTAO.\n", item(2).getObservacao());

        // delete the unsent item: only here
        clicar(info, R.id.DialogProdutoComboInfo_lyExcluir);
        botao(dialogo(), DialogInterface.BUTTON_POSITIVE);
        assertEquals(2, pedido.getPedidoItens().size());

        // a sent item keeps its quantity and is deleted on the server first (with its garnish)
        tocar(1);
        info = dialogo();
        // Item 2 was already sent, so plus leaves its quantity at 1.
        clicar(info, R.id.DialogProdutoComboInfo_ibMais);
        assertEquals(1f, item(1).getQuantidade(), 0);
        clicar(info, R.id.DialogProdutoComboInfo_lyExcluir);
        botao(dialogo(), DialogInterface.BUTTON_POSITIVE);
        // Deleting a sent item goes through the server, so the test waits for the local list to
        // shrink.
        ErpServer.aguardar(() -> pedido.getPedidoItens().size() == 1);
        assertEquals(1, pedido.getPedidoItens().size());
        assertNull(servidor("SELECT ID FROM PEDIDO_ITEM WHERE ID = 2"));
        assertNull(servidor("SELECT ID FROM PEDIDO_ITEM_GUARNICAO WHERE FK_PEDIDO_ITEM = 2"));
        // With item 2 (45.9) gone, the server total is item 1's 2 × 6 = 12.
        assertEquals(12.0, ((Number) servidor("SELECT TOTAL_PEDIDO FROM PEDIDO WHERE ID = 1")).doubleValue(), 0.001);

        // once the order is closed on the server, a sent item stays
        erp.getConnection().createStatement().execute("UPDATE PEDIDO SET STATUS = 2 WHERE ID = 1");
        tocar(0);
        clicar(dialogo(), R.id.DialogProdutoComboInfo_lyExcluir);
        botao(dialogo(), DialogInterface.BUTTON_POSITIVE);
        // The refusal comes back from the server, so the test waits for the dialog that shows it.
        ErpServer.aguardar(() -> ControlePedidoTest.textos(dialogo()).contains("FECHADO"));
        assertTrue(ControlePedidoTest.textos(dialogo()).contains("Pedido já foi FECHADO no CAIXA"));
        assertEquals(1, pedido.getPedidoItens().size());
        assertFalse(servidor("SELECT ID FROM PEDIDO_ITEM WHERE ID = 1") == null);
    }

    Object servidor(String sql) throws Exception {
        ResultSet rs = erp.getConnection().createStatement().executeQuery(sql);
        // Returns the first column of the first row, or null when the query finds no row. The
        // tests use the null to prove a row was deleted.
        return rs.next() ? rs.getObject(1) : null;
    }
}
