/*
 * Drives PizzaActivity through Robolectric as a user would and applies its result to a
 * PedidoGourmet with PizzaUtils.pizzaToPedido. setUp fills the database with two sizes, three
 * flavour grades and pizza, MASSA, BORDA and INGREDIENTE products priced on table 1, and registers
 * fresh Parametros and ParametrosGourmet. Each builder step is reached with the Avancar button,
 * and a choice is made by tapping the list row whose description starts with the given text. idle
 * runs the main looper after each action, so posted UI work and dialogs settle before the next
 * assertion. The pizza comes back as a parcelled extra in the activity's result.
 */
package br.com.syrotix.gourmet.pizza;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import br.com.syrotix.gourmet.R;
import br.com.syrotix.gourmet.bd.creator.DataBaseGourmetMobile;
import br.com.syrotix.gourmet.model.geral.ParametrosGourmet;
import br.com.syrotix.gourmet.model.pedido.PedidoGourmet;
import br.com.syrotix.gourmet.model.pedido.PedidoItemGourmet;
import br.com.syrotix.gourmet.model.produto.ProdutoLoockupGourmet.ProdutoTipoRefeicao;
import br.com.syrotix.gourmet.pizza.model.Pizza;
import br.com.syrotix.gourmet.pizza.model.PizzaAdicional;
import br.com.syrotix.gourmet.pizza.repository.PizzaAdicionalRepository;
import br.com.syrotix.gourmet.pizza.repository.PizzaSaborRepository;
import br.com.syrotix.gourmet.pizza.view.activity.PizzaActivity;

import futura.android.basedados.br.BaseDados;

import melbeTec.model.geral.Parametros;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The pizza builder as the menu starts it and as the order screen edits it, its pizza written into
 * the order by PizzaUtils.pizzaToPedido.
 */
@RunWith(RobolectricTestRunner.class)
public class PizzaActivityTest {

    private ParametrosGourmet mParametrosGourmet;

    @Before
    public void setUp() {
        // MEDIA (id 1) allows one flavour and GRANDE (id 2) two; grades 100 to 102 are the
        // flavours the pizza products below are linked to.
        BaseDados db = BaseDados.getInstance(RuntimeEnvironment.getApplication(), new DataBaseGourmetMobile());
        db.execSQL("INSERT INTO produto_tamanho (_id, tamanho, qtd_sabores) VALUES (1, 'MEDIA', 1), (2, 'GRANDE', 2)", new Object[0]);
        db.execSQL("INSERT INTO produto_grade (_id, descricao, tipo_refeicao, status) VALUES (100, 'CALABRESA', ?, 0), (101, 'MUSSARELA', ?, 0), (102, 'PORTUGUESA', ?, 0)",
                new Object[]{ProdutoTipoRefeicao.PIZZA.ordinal(), ProdutoTipoRefeicao.PIZZA.ordinal(), ProdutoTipoRefeicao.PIZZA.ordinal()});
        // Calabresa, mussarela and portuguesa in GRANDE at 40, 30 and 35, plus a MEDIA calabresa
        // at 25 under the same grade 100.
        produto(11, "PIZZA CALABRESA G", ProdutoTipoRefeicao.PIZZA, 40f, 100, 2);
        produto(12, "PIZZA MUSSARELA G", ProdutoTipoRefeicao.PIZZA, 30f, 101, 2);
        produto(13, "PIZZA PORTUGUESA G", ProdutoTipoRefeicao.PIZZA, 35f, 102, 2);
        produto(14, "PIZZA CALABRESA M", ProdutoTipoRefeicao.PIZZA, 25f, 100, 1);
        produto(31, "MASSA FINA", ProdutoTipoRefeicao.MASSA, 2f, null, null);
        produto(41, "BORDA CATUPIRY", ProdutoTipoRefeicao.BORDA, 8f, null, null);
        produto(51, "BACON", ProdutoTipoRefeicao.INGREDIENTE, 3f, null, null);

        Parametros parametros = new Parametros();
        // Price table 1 is the one produto fills, so prices are looked up there.
        parametros.setTabelaPrecoPadraoInteger(1);
        parametros.setVendedorInteger(7);
        Parametros.setInstace(parametros);
        mParametrosGourmet = new ParametrosGourmet();
        // Each test starts from default ParametrosGourmet; the first test relies on the default
        // pizza pricing.
        ParametrosGourmet.setInstance(mParametrosGourmet);
    }

    /**
     * Inserts a product with its price on table 1 and, for flavours, the grade item tying it to a
     * flavour grade and a size; products with no grade are the non-flavour parts.
     */
    private static void produto(int id, String descricao, ProdutoTipoRefeicao tipo, float valor, Integer grade, Integer tamanho) {
        BaseDados db = BaseDados.getInstance();
        db.execSQL("INSERT INTO produto (_id, descricao, tipo, tipo_refeicao, status) VALUES (?, ?, 0, ?, 0)", new Object[]{id, descricao, tipo.ordinal()});
        db.execSQL("INSERT INTO produto_preco (fk_produto, fk_tabela_preco, valor) VALUES (?, 1, ?)", new Object[]{id, valor});
        if (grade != null) {
            db.execSQL("INSERT INTO produto_grade_item (fk_produto_grade, fk_produto, fk_produto_tamanho) VALUES (?, ?, ?)", new Object[]{grade, id, tamanho});
        }
    }

    @Test
    public void buildsAPizzaHalfAndHalfFromTheMenuAndItBecomesOrderItems() throws Exception {
        // Product 11 is the GRANDE calabresa, so the pizza starts with that flavour and room for
        // one more.
        PizzaActivity activity = start(PizzaUtils.produtoToPizza(1, 11));

        // The first advance leaves the starting step for the MASSA list.
        click(activity, R.id.PizzaActivity_btnAvancar);
        clickItem(activity, "MASSA FINA");
        click(activity, R.id.PizzaActivity_btnAvancar);
        clickItem(activity, "MUSSARELA");
        // GRANDE takes two sabores: a third one is refused with the controller's message.
        clickItem(activity, "PORTUGUESA");
        // The refusal is an android.app.AlertDialog, whereas the flavour picker below is the
        // androidx one.
        AlertDialog erro = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(shadowOf(erro).getMessage().toString().contains("no máximo 2"));
        erro.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The refused flavour is not kept: calabresa and mussarela remain.
        assertEquals(2, activity.onGetController().getPizza().getSabores().size());

        click(activity, R.id.PizzaActivity_btnAvancar);
        // With two sabores the adicional asks which of them gets it: only the calabresa.
        clickItem(activity, "BACON");
        androidx.appcompat.app.AlertDialog sabores = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        ListView lista = sabores.getListView();
        // Row 0 is the calabresa, the pizza's first flavour.
        lista.performItemClick(lista.getChildAt(0), 0, 0);
        sabores.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        click(activity, R.id.PizzaActivity_btnAvancar);
        clickItem(activity, "BORDA CATUPIRY");
        click(activity, R.id.PizzaActivity_btnAvancar);
        // Finalizar ends the activity with the pizza in its result.
        click(activity, R.id.PizzaActivity_btnFinalizar);

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Pizza pizza = PizzaUtils.parcelableToPizza(shadowOf(activity).getResultIntent().getParcelableExtra(PizzaActivity.EXTRA_PIZZA));

        PedidoGourmet pedido = pedido();
        PizzaUtils.pizzaToPedido(pizza, pedido);
        List<PedidoItemGourmet> itens = pedido.getPedidoItensGourmet();
        // Two flavour halves, the MASSA and the BORDA; the bacon becomes an extra of an item, not
        // an item.
        assertEquals(4, itens.size());
        PedidoItemGourmet calabresa = item(pedido, 11);
        PedidoItemGourmet mussarela = item(pedido, 12);
        // MAIOR_VALOR: both halves at the dearer sabor's price, each half of the pizza.
        assertEquals(40f, calabresa.getUnitValor(), 0.001f);
        assertEquals(40f, mussarela.getUnitValor(), 0.001f);
        assertEquals(0.5f, calabresa.getQuantidade(), 0.001f);
        assertEquals(0.5f, mussarela.getQuantidade(), 0.001f);
        assertEquals(1, calabresa.getAdcionais().size());
        assertEquals(51, calabresa.getAdcionais().get(0).getProdutoInteger().intValue());
        assertTrue(mussarela.getAdcionais().isEmpty());
        assertNotNull(item(pedido, 31));
        assertNotNull(item(pedido, 41));
        // The border is placed in the calabresa's grouping, which joins it to the pizza.
        assertEquals(calabresa.getAgrupamento(), item(pedido, 41).getAgrupamento());
    }

    @Test
    public void editsAndDeletesAPizzaOfTheOrder() throws Exception {
        // Set before the pizza is written, this changes the pricing pizzaToPedido applies.
        mParametrosGourmet.setPizzaValor(ParametrosGourmet.ParametrosGourmetPizza.MEIA_A_MEIO);
        Pizza nova = PizzaUtils.produtoToPizza(1, 11);
        // Adds mussarela, product 12, as the second flavour without going through the activity.
        nova.getSabores().add(PizzaSaborRepository.getSabor(12, 1));
        PedidoGourmet pedido = pedido();
        PizzaUtils.pizzaToPedido(nova, pedido);
        // MEIA_A_MEIO: each half at its own product's price.
        assertEquals(40f, item(pedido, 11).getUnitValor(), 0.001f);
        assertEquals(30f, item(pedido, 12).getUnitValor(), 0.001f);

        // Edit: the mussarela half leaves; the calabresa becomes the whole pizza.
        PizzaActivity activity = start(PizzaUtils.pedidoToPizza(pedido, item(pedido, 11).getAgrupamento()));
        assertNotNull(menu(activity).findItem(R.id.menu_pizza_delete));
        // Two advances reach the flavour step; no MASSA is chosen, as this pizza has none.
        click(activity, R.id.PizzaActivity_btnAvancar);
        click(activity, R.id.PizzaActivity_btnAvancar);
        // Tapping an already chosen flavour removes it.
        clickItem(activity, "MUSSARELA");
        click(activity, R.id.PizzaActivity_btnFinalizar);
        // Applying the result replaces the pizza's items in the order rather than adding to them,
        // so one item remains.
        PizzaUtils.pizzaToPedido(result(activity), pedido);
        assertEquals(1, pedido.getPedidoItensGourmet().size());
        // With one flavour left the calabresa is a whole pizza, quantity 1.
        assertEquals(1f, item(pedido, 11).getQuantidade(), 0.001f);

        // Delete, after confirming: the pizza's items leave the order.
        activity = start(PizzaUtils.pedidoToPizza(pedido, item(pedido, 11).getAgrupamento()));
        // Delete asks for confirmation; the positive button confirms it.
        activity.onOptionsItemSelected(menu(activity).findItem(R.id.menu_pizza_delete));
        ( (AlertDialog) ShadowDialog.getLatestDialog() ).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // A deleted pizza's result, applied to the order, removes its items.
        PizzaUtils.pizzaToPedido(result(activity), pedido);
        assertTrue(pedido.getPedidoItensGourmet().isEmpty());
    }

    @Test
    public void anAdicionalGoesOnItsOwnPizzaWhenTwoPizzasShareASabor() throws Exception {
        // Two separate pizzas of the same product 11; the bacon is bound to the second pizza's own
        // flavour object.
        PedidoGourmet pedido = pedido();
        PizzaUtils.pizzaToPedido(PizzaUtils.produtoToPizza(1, 11), pedido);
        Pizza segunda = PizzaUtils.produtoToPizza(1, 11);
        PizzaAdicional bacon = PizzaAdicionalRepository.getAdicional(51);
        bacon.addSabor(segunda.getSabores().get(0));
        segunda.getAdicionais().add(bacon);
        PizzaUtils.pizzaToPedido(segunda, pedido);

        List<PedidoItemGourmet> itens = pedido.getPedidoItensGourmet();
        // One item per pizza, and the extra goes to the second item only, not to the first with
        // the same product.
        assertEquals(2, itens.size());
        assertTrue(itens.get(0).getAdcionais().isEmpty());
        assertEquals(1, itens.get(1).getAdcionais().size());
    }

    @Test
    public void backAsksBeforeLeaving() throws Exception {
        PizzaActivity activity = start(PizzaUtils.produtoToPizza(1, 11));
        // A new pizza has no delete item.
        assertNull(menu(activity).findItem(R.id.menu_pizza_delete));

        // Back on a pizza shows a confirmation instead of finishing.
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        ( (AlertDialog) ShadowDialog.getLatestDialog() ).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(activity.isFinishing());
        // Leaving through back returns RESULT_CANCELED.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }

    /**
     * Passes the pizza as a parcelled extra; setup takes the activity through create, start and
     * resume, and idle lets its posted work run.
     */
    private static PizzaActivity start(Pizza pizza) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PizzaActivity.class)
                .putExtra(PizzaActivity.EXTRA_PIZZA, PizzaUtils.pizzaToParcelable(pizza));
        PizzaActivity activity = Robolectric.buildActivity(PizzaActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    /**
     * Builds a menu the way the action bar would, so the test can see which items the activity
     * adds.
     */
    private static Menu menu(PizzaActivity activity) {
        Menu menu = new RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);
        return menu;
    }

    /**
     * Fails unless the activity ended with RESULT_OK, then unwraps the pizza from the result
     * extra.
     */
    private static Pizza result(PizzaActivity activity) {
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        return PizzaUtils.parcelableToPizza(shadowOf(activity).getResultIntent().getParcelableExtra(PizzaActivity.EXTRA_PIZZA));
    }

    /**
     * Price table 1 matches the prices produto stored.
     */
    private static PedidoGourmet pedido() {
        PedidoGourmet pedido = new PedidoGourmet();
        pedido.setTabelaPrecoInteger(1);
        return pedido;
    }

    /**
     * Returns the first item with the product, or null when none has it.
     */
    private static PedidoItemGourmet item(PedidoGourmet pedido, int produtoId) {
        for (PedidoItemGourmet item : pedido.getPedidoItensGourmet()) {
            if (item.getProdutoInteger() == produtoId) return item;
        }
        return null;
    }

    /**
     * Runs everything queued on the main looper, so clicks, dialogs and posted UI updates finish
     * before the next step.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    /** Taps the row of a step list whose text starts with the description. */
    private static void clickItem(Activity activity, String descricao) {
        // Searches the whole activity window, so the test need not know which step's list is
        // showing.
        View row = findRow(activity.getWindow().getDecorView(), descricao);
        assertNotNull(descricao, row);
        row.performClick();
        idle();
    }

    /**
     * Depth-first search for a description TextView whose text starts with the given prefix; its
     * parent is returned as the tappable row. The first match in view order wins, so a prefix
     * shared by two rows picks the earlier one.
     */
    private static View findRow(View view, String descricao) {
        if (view.getId() == R.id.PizzaStepItem_tvDescricao && ( (TextView) view ).getText().toString().startsWith(descricao)) {
            return (View) view.getParent();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ( (ViewGroup) view ).getChildCount(); i++) {
                View row = findRow(( (ViewGroup) view ).getChildAt(i), descricao);
                if (row != null) return row;
            }
        }
        return null;
    }
}
