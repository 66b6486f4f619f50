/*
 * Drives the menu screen CardapioView under Robolectric on local tables seeded before each test,
 * with background tasks run inline so data is loaded before the asserts. Static helpers open the
 * screen, read the tab titles, lay out a page's card list, find a card by its text and click
 * through the latest choice dialog; other screen tests can reuse them. The tests cover switching
 * between category and group tabs and keeping that choice, delayed search, the product, size and
 * combo information screens, and order mode. In order mode the chosen items come back as a
 * PedidoItemParcelable list, and items without a price or below the order's quantity are refused.
 */
package br.com.syrotix.gourmet.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import br.com.syrotix.gourmet.R;
import br.com.syrotix.gourmet.parcelable.PedidoItemParcelable;
import br.com.syrotix.gourmet.pizza.view.activity.PizzaActivity;

import futura.android.basedados.br.BaseDados;

import melbeTec.utils.GenericUtils;
import melbeTec.view.ImageBaseView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

/** The menu on rows of the local tables: tabs, search, information pages and items for an order. */
@RunWith(RobolectricTestRunner.class)
public class CardapioViewTest {

    /**
     * Only products 1, 2, 3, 4, 5, 6, 7 and 9 get a price, so Agua (12), Cafe (13), Mandioca P
     * (14) and Monte seu Prato (8) have none. Grade 10 maps size 1 to product 4 and size 2 to
     * product 5. Grade 11 has only size 2, product 9, and grade 15 has only size 1, product 14.
     * Combo 21 is a montagem tied to product 8.
     */
    private static final String[] DADOS = {
            "insert into tabela_preco (_id, descricao, status) values (1, 'Padrao', 0)",
            "insert into produto_grupo (_id, descricao) values (1, 'BEBIDAS')",
            "insert into produto_subgrupo (_id, descricao, fk_produto_grupo) values (1, 'SUCOS', 1)",
            // tipo 0 = REVENDA, status 0 = ATIVO; tipo_refeicao 0 REFEICAO, 3 PORCAO, 10 MONTAGEM_REFEICAO, 2 PIZZA, 11 CORTESIA
            "insert into produto (_id, descricao, tipo, tipo_refeicao, status, fk_produto_subgrupo) values "
                    + "(1, 'Suco de Laranja', 0, 0, 0, 1), (2, 'Prato Feito', 0, 0, 0, null), (3, 'Pizza Fatia', 0, 0, 0, null), "
                    + "(4, 'Batata P', 0, 3, 0, null), (5, 'Batata G', 0, 3, 0, null), (6, 'Hamburguer', 0, 0, 0, null), "
                    + "(7, 'Refrigerante', 0, 0, 0, null), (8, 'Monte seu Prato', 0, 10, 0, null), (9, 'Calabresa G', 0, 2, 0, null), "
                    + "(12, 'Agua', 0, 0, 0, null), (13, 'Cafe', 0, 11, 0, null), (14, 'Mandioca P', 0, 3, 0, null)",
            "insert into produto_preco (fk_produto, fk_tabela_preco, valor) values (1, 1, 6.5), (2, 1, 25), (3, 1, 9), (4, 1, 10), (5, 1, 18), (6, 1, 20), (7, 1, 5), (9, 1, 40)",
            "insert into produto_refeicao (fk_produto, descricao_prato) values (2, 'Arroz, feijao e bife')",
            "insert into produto_imagem (_id, fk_produto, foto, principal) values (1, 2, '/fotos/prato-lado.jpg', 'N'), (2, 2, '/fotos/prato.jpg', 'S')",
            "insert into produto_tamanho (_id, tamanho) values (1, 'PEQUENA'), (2, 'GRANDE')",
            "insert into produto_grade (_id, descricao, tipo, tipo_refeicao, status) values (10, 'Batata Frita', 0, 3, 0), (11, 'Pizza Calabresa', 0, 2, 0), (15, 'Mandioca', 0, 3, 0)",
            "insert into produto_grade_item (fk_produto_grade, fk_produto, fk_produto_tamanho) values (10, 4, 1), (10, 5, 2), (11, 9, 2), (15, 14, 1)",
            "insert into produto_combo (_id, descricao, codigo_combo, tipo, status, valor_total, fk_produto) values "
                    + "(20, 'Combo Lanche', 'C1', 0, 0, 30, null), (21, 'Monte seu Prato', 'M1', 1, 0, 0, 8)",
            "insert into produto_combo_opcao (_id, fk_produto_combo, descricao, ordem, qtd_maxima, valor_opcao) values "
                    + "(1, 20, 'Lanche', 1, 1, 20), (2, 20, 'Bebida', 2, 1, 10), (3, 21, 'Base', 1, 1, 15), (4, 21, 'Acompanhamentos', 2, 2, 0)",
            "insert into produto_combo_opcao_item (_id, fk_produto_combo_opcao, fk_produto, valor_adicional) values "
                    + "(1, 1, 6, 0), (2, 2, 7, 0), (3, 2, 1, 2), (4, 3, 2, 0), (5, 4, 4, 0), (6, 4, 5, 3)",
    };

    @Before
    public void dados() {
        // Runs every AsyncTask on the calling thread, so menu loads finish before the looper idles
        // and the asserts run.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        for (String sql : DADOS) BaseDados.getInstance().execSQL(sql, new Object[0]);
    }

    public static ActivityController<CardapioView> abrir(CardapioView.AcaoTipo acao) {
        Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), CardapioView.class);
        // Without an action the extra is left out; otherwise the enum's ordinal is passed, as the
        // screen reads it.
        if (acao != null) intent.putExtra(CardapioView.ACAO_TIPO_EXTRA_NAME, acao.ordinal());
        ActivityController<CardapioView> controller = Robolectric.buildActivity(CardapioView.class, intent).setup();
        // Runs the work posted to the main looper during setup, such as the tab load, before the
        // controller is returned.
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    private static ViewPager pager(Activity activity) { return activity.findViewById(R.id.CardapioConsulta_vpPrincipal); }

    /**
     * Each title is followed by ';'; a pager with no pages gives "".
     */
    public static String titulos(Activity activity) {
        StringBuilder texto = new StringBuilder();
        ViewPager pager = pager(activity);
        for (int i = 0; i < pager.getAdapter().getCount(); i++) texto.append(pager.getAdapter().getPageTitle(i)).append(';');
        return texto.toString();
    }

    /** The card list of the page at position (selected first), laid out. */
    public static RecyclerView lista(Activity activity, int position) {
        ViewPager pager = pager(activity);
        // Selects the page without a smooth scroll so it becomes current at once; idling then lets
        // its fragment create its view.
        pager.setCurrentItem(position, false);
        shadowOf(Looper.getMainLooper()).idle();
        Fragment page = (Fragment) pager.getAdapter().instantiateItem(pager, position);
        RecyclerView rv = page.getView().findViewById(R.id.CardapioFrag_rvPrincipal);
        // A fixed 1080 x 4000 measure and layout make the RecyclerView bind its cards; without it
        // getChildCount stays 0 and card finds nothing.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 4000);
        return rv;
    }

    /**
     * Only cards the layout has bound are searched; the AssertionError names the text and how many
     * cards were there.
     */
    public static View card(RecyclerView rv, String descricao) {
        for (int i = 0; i < rv.getChildCount(); i++) {
            View card = rv.getChildAt(i);
            if (textos(card).contains(descricao)) return card;
        }
        throw new AssertionError("sem cartão " + descricao + " em " + rv.getChildCount() + " cartões");
    }

    /**
     * Depth first, concatenates the text of every TextView with a '|' after each; views that are
     * neither text nor groups add nothing.
     */
    public static String textos(View view) {
        if (view instanceof TextView) return ((TextView) view).getText() + "|";
        StringBuilder texto = new StringBuilder();
        if (view instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) texto.append(textos(((android.view.ViewGroup) view).getChildAt(i)));
        return texto.toString();
    }

    /**
     * Each position clicks that entry of the newest dialog, then idles so any dialog it opens is
     * the one the next position reads. The list must already have a child view at that position.
     */
    public static void escolher(int... posicoes) {
        for (int posicao : posicoes) {
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            ListView lista = dialog.getListView();
            lista.performItemClick(lista.getChildAt(posicao), posicao, lista.getItemIdAtPosition(posicao));
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void tabsByCategoryThenByGroupKeptAfterReopening() {
        ActivityController<CardapioView> controller = abrir(null);
        CardapioView activity = controller.get();
        // The default mode shows category tabs, and Suco de Laranja (tipo_refeicao 0) sits under
        // REFEIÇÕES.
        assertEquals("REFEIÇÕES;PIZZAS;PORÇÕES;COMBOS;MONTE SUA REFEIÇÃO;CORTESIAS;", titulos(activity));
        assertTrue(textos(lista(activity, 0)).contains("Suco de Laranja"));

        // The display-mode menu item switches to tabs per product group; products without a
        // subgroup go to PRODUTOS SEM GRUPO.
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.CardapioMenu_itTipoExibicao));
        assertEquals("BEBIDAS;PRODUTOS SEM GRUPO;", titulos(activity));
        String bebidas = textos(lista(activity, 0));
        assertTrue(bebidas, bebidas.contains("Suco de Laranja") && !bebidas.contains("Prato Feito"));
        controller.pause().stop().destroy();

        // A fresh instance still opens in group mode, so the choice outlives the destroyed
        // activity.
        CardapioView reaberto = abrir(null).get();
        assertEquals("BEBIDAS;PRODUTOS SEM GRUPO;", titulos(reaberto));
        reaberto.onOptionsItemSelected(new RoboMenuItem(R.id.CardapioMenu_itTipoExibicao));
        assertEquals("REFEIÇÕES;PIZZAS;PORÇÕES;COMBOS;MONTE SUA REFEIÇÃO;CORTESIAS;", titulos(reaberto));
    }

    @Test
    public void searchOfThreeLettersShowsOnePageAndClearingBringsTabsBack() {
        CardapioView activity = abrir(null).get();
        // Opening the search item adds the SearchView to the window, where buscar finds it.
        activity.findViewById(R.id.CardapioMenu_itSearchView).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        SearchView searchView = buscar(activity.getWindow().getDecorView());
        // typed letter by letter within the wait: the text at its end is searched
        for (String texto : new String[] {"p", "pi", "piz"}) searchView.setQuery(texto, false);
        // Advances the clock past the search delay so the last query, "piz", runs once.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertEquals("PESQUISAR;", titulos(activity));
        String achados = textos(lista(activity, 0));
        assertTrue(achados, achados.contains("Pizza Fatia") && !achados.contains("Suco"));

        // With no meal type chosen a combo is listed once, not again as a montagem.
        searchView.setQuery("lanche", false);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        // "lanche" matches the combo Combo Lanche, which gives exactly one card.
        assertEquals(1, lista(activity, 0).getAdapter().getItemCount());

        // Closing the search restores the category tabs.
        searchView.findViewById(R.id.search_close_btn).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertEquals("REFEIÇÕES;PIZZAS;PORÇÕES;COMBOS;MONTE SUA REFEIÇÃO;CORTESIAS;", titulos(activity));
    }

    @Test
    public void aMealTypeOutOfRangeShowsTheErrorWithoutTabsAndGroupsStillOpen() {
        // A tipo_refeicao of 99 fits no category tab.
        BaseDados.getInstance().execSQL("insert into produto (_id, descricao, tipo, tipo_refeicao, status) values (30, 'Desconhecido', 0, 99, 0)", new Object[0]);
        CardapioView activity = abrir(null).get();
        // Loading the category tabs fails with an error dialog and no page, while group mode below
        // still builds its tabs.
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertEquals("", titulos(activity));
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.CardapioMenu_itTipoExibicao));
        assertEquals("BEBIDAS;PRODUTOS SEM GRUPO;", titulos(activity));
    }

    /**
     * Depth first, returns the first SearchView found, or null when the tree has none.
     */
    private static SearchView buscar(View view) {
        if (view instanceof SearchView) return (SearchView) view;
        if (view instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                SearchView s = buscar(((android.view.ViewGroup) view).getChildAt(i));
                if (s != null) return s;
            }
        return null;
    }

    @Test
    public void cardsOpenProductGradeAndComboInformation() {
        CardapioView activity = abrir(null).get();
        card(lista(activity, 0), "Prato Feito").performClick();
        // Takes the intent the card click started and opens the information screen with it.
        Intent produto = shadowOf(activity).getNextStartedActivity();
        ProdutoMaisInfoView info = Robolectric.buildActivity(ProdutoMaisInfoView.class, produto).setup().get();
        String texto = textos(info.findViewById(R.id.ProdutoMaisInfoView_flConteudo));
        // The price is shown with a comma as the decimal separator, 25 becoming "25,00".
        assertTrue(texto, texto.contains("Prato Feito") && texto.contains("25,00") && texto.contains("Arroz, feijao e bife"));
        info.findViewById(R.id.ProdutoMaisInfo_ivFoto).performClick();
        // The image marked principal 'S' comes first, then the other, regardless of their ids.
        assertEquals(Arrays.asList("/fotos/prato.jpg", "/fotos/prato-lado.jpg"),
                shadowOf(info).getNextStartedActivity().getStringArrayListExtra(ImageBaseView.IMAGE_BASE_VIEW_DATA));

        // Page 2 is PORÇÕES; the Batata Frita size product opens a screen with one tab per size,
        // ordered PEQUENA, GRANDE.
        card(lista(activity, 2), "Batata Frita").performClick();
        Intent grade = shadowOf(activity).getNextStartedActivity();
        ProdutoGradeMaisInfoView gradeInfo = Robolectric.buildActivity(ProdutoGradeMaisInfoView.class, grade).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("PEQUENA;GRANDE;", titulos(gradeInfo));
        assertTrue(textos(pager(gradeInfo)).contains("Batata P"));

        card(lista(activity, 3), "Combo Lanche").performClick();
        Intent combo = shadowOf(activity).getNextStartedActivity();
        ProdutoComboMaisInfoView comboInfo = Robolectric.buildActivity(ProdutoComboMaisInfoView.class, combo).setup().get();
        texto = textos(comboInfo.getWindow().getDecorView());
        // The Bebida option lists both items, and Suco de Laranja shows its valor_adicional of 2
        // as "+ R$ 2,00".
        assertTrue(texto, texto.contains("Combo Lanche") && texto.contains("30,00") && texto.contains("Bebida: Refrigerante, Suco de Laranja (+ R$ 2,00)"));
    }

    @Test
    public void orderModeAddsProductsSizeComboAndMontagemAndHandsThemBack() {
        CardapioView activity = abrir(CardapioView.AcaoTipo.DIGITACAO_PEDIDO).get();
        RecyclerView refeicoes = lista(activity, 0);
        View suco = card(refeicoes, "Suco de Laranja");
        // Three adds and one remove leave 2 on the card.
        for (int i = 0; i < 3; i++) suco.findViewById(R.id.ListaCardapio_ibAdd).performClick();
        suco.findViewById(R.id.ListaCardapio_ibRemove).performClick();
        assertEquals("2", ((TextView) suco.findViewById(R.id.ListaCardapio_tvQuantidade)).getText().toString());
        card(refeicoes, "Prato Feito").findViewById(R.id.ListaCardapio_ibAdd).performClick();

        card(lista(activity, 2), "Batata Frita").performClick();
        // Position 1 of the size list is GRANDE, product 5, the third returned item.
        escolher(1);
        card(lista(activity, 3), "Combo Lanche").performClick();
        // Picks the first item of the Lanche option, then the second of the Bebida option, Suco de
        // Laranja, combo item id 3.
        escolher(0, 1);
        card(lista(activity, 4), "Monte seu Prato").performClick();
        // One pick for the Base option, then positions 0 and 1 of the next dialog, where the
        // Acompanhamentos option allows two; the positive button below confirms, and the result
        // holds 3 items.
        escolher(0, 0, 1);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        card(lista(activity, 1), "Pizza Calabresa").performClick();
        // The Calabresa size product lists only GRANDE, and choosing it opens PizzaActivity
        // instead of adding directly.
        escolher(0);
        Intent pizza = shadowOf(activity).getNextStartedActivity();
        assertEquals(PizzaActivity.class.getName(), pizza.getComponent().getClassName());
        // Returns the pizza extra unchanged as an OK result, which adds the pizza as the sixth
        // item.
        shadowOf(activity).receiveResult(pizza, Activity.RESULT_OK, new Intent().putExtra(PizzaActivity.EXTRA_PIZZA, (Parcelable) pizza.getParcelableExtra(PizzaActivity.EXTRA_PIZZA)));

        activity.onBackPressed();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // Writes the result intent to a Parcel and reads it back, so the items are checked after a
        // real parcel round trip.
        Parcel parcel = Parcel.obtain();
        shadowOf(activity).getResultIntent().writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        ArrayList<PedidoItemParcelable> itens = Intent.CREATOR.createFromParcel(parcel).getParcelableArrayListExtra("pedido_item_parcelable");
        // Six items in the order they were added: suco with 2, prato with 1, Batata G (5), the
        // combo, the montagem, and the pizza size with flavor 9.
        assertEquals(6, itens.size());
        assertEquals(1, itens.get(0).getId());
        assertEquals(2f, itens.get(0).getQuantidadeCardapio(), 0f);
        assertEquals(2, itens.get(1).getId());
        assertEquals(1f, itens.get(1).getQuantidadeCardapio(), 0f);
        assertEquals(5, itens.get(2).getId());
        assertEquals(PedidoItemParcelable.Tipo.PRODUTO_COMBO, itens.get(3).getTipo());
        assertEquals(2, itens.get(3).getComboParcelable().getItens().size());
        assertEquals(3, itens.get(3).getComboParcelable().getItens().get(1).getId());
        assertEquals(PedidoItemParcelable.Tipo.PRODUTO_MONTAGEM, itens.get(4).getTipo());
        assertEquals(3, itens.get(4).getMontagemParcelable().getItens().size());
        assertEquals(PedidoItemParcelable.Tipo.PRODUTO_GRADE, itens.get(5).getTipo());
        assertEquals(9, itens.get(5).getPizza().getSabores().get(0).getId());
    }

    @Test
    public void addOnAFractionalQuantityShowsAndHandsBackOneMore() {
        Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), CardapioView.class)
                .putExtra(CardapioView.ACAO_TIPO_EXTRA_NAME, CardapioView.AcaoTipo.DIGITACAO_PEDIDO.ordinal())
                .putParcelableArrayListExtra("pedido_item_parcelable", new ArrayList<>(Arrays.asList(new PedidoItemParcelable(7, 1.5f, 1.5f))));
        CardapioView activity = Robolectric.buildActivity(CardapioView.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        View refrigerante = card(lista(activity, 0), "Refrigerante");
        refrigerante.findViewById(R.id.ListaCardapio_ibAdd).performClick();
        // Adding adds 1 to the fractional quantity, 1.5 + 1 = 2.5, and the expected text uses the
        // app's own quantity formatting.
        assertEquals(GenericUtils.formatarQuantidade(2.5f), ((TextView) refrigerante.findViewById(R.id.ListaCardapio_tvQuantidade)).getText().toString());
        activity.onBackPressed();
        ArrayList<PedidoItemParcelable> itens = shadowOf(activity).getResultIntent().getParcelableArrayListExtra("pedido_item_parcelable");
        assertEquals(2.5f, itens.get(0).getQuantidadeCardapio(), 0f);
    }

    @Test
    public void productOrSizeWithoutPriceAndItemWithAdditionalsBelowTheOrderAreRefused() {
        ArrayList<PedidoItemParcelable> doPedido = new ArrayList<>();
        // Prato Feito comes from the order with quantity 1 and additionals, so it cannot drop
        // below that.
        PedidoItemParcelable comAdicional = new PedidoItemParcelable(2, 1, 1);
        comAdicional.setPossuiAdicional(true);
        doPedido.add(comAdicional);
        Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), CardapioView.class)
                .putExtra(CardapioView.ACAO_TIPO_EXTRA_NAME, CardapioView.AcaoTipo.DIGITACAO_PEDIDO.ordinal())
                .putParcelableArrayListExtra("pedido_item_parcelable", doPedido);
        CardapioView activity = Robolectric.buildActivity(CardapioView.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView refeicoes = lista(activity, 0);

        card(refeicoes, "Agua").findViewById(R.id.ListaCardapio_ibAdd).performClick();
        // Agua has no price row, so adding it is refused with this message.
        assertEquals("Produto sem Valor de Venda Cadastrado!", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        View prato = card(refeicoes, "Prato Feito");
        prato.findViewById(R.id.ListaCardapio_ibRemove).performClick();
        // The remove is refused, and the card keeps the order's 1.
        assertEquals("1", ((TextView) prato.findViewById(R.id.ListaCardapio_tvQuantidade)).getText().toString());
        // Page 5 is CORTESIAS; Cafe has no price yet is accepted and returned as item 13.
        card(lista(activity, 5), "Cafe").findViewById(R.id.ListaCardapio_ibAdd).performClick();
        card(lista(activity, 2), "Mandioca").performClick();
        // The only size of Mandioca maps to product 14, which has no price.
        escolher(0);
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("Produto sem Valor de Venda Cadastrado!"));
        // the size's product leaves the active ones while the sizes are listed
        card(lista(activity, 2), "Batata Frita").performClick();
        // Deactivates product 5, the GRANDE size, after the size dialog has been listed, so
        // choosing it finds no active product.
        BaseDados.getInstance().execSQL("update produto set status = 1 where _id = 5", new Object[0]);
        escolher(1);
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("Nenhum produto ativo para o tamanho escolhido!"));

        activity.onBackPressed();
        ArrayList<PedidoItemParcelable> itens = shadowOf(activity).getResultIntent().getParcelableArrayListExtra("pedido_item_parcelable");
        // Only Prato Feito, kept at quantity 1, and Cafe come back; every refused add left
        // nothing.
        assertEquals(2, itens.size());
        assertEquals(1f, itens.get(0).getQuantidadeCardapio(), 0f);
        assertEquals(13, itens.get(1).getId());
    }
}
