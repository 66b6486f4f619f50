/*
 * Shows the product menu as swipeable pages in a ViewPager and collects the products the user
 * picks into a list of order items. Each page is a CardapioConsultaFrag built either per product
 * group or per meal type, and the chosen mode is saved in shared preferences and restored on the
 * next open. A search query replaces all pages with one search page until the search is cleared or
 * collapsed. The fragments call back through CardapioConsultaFragListener to add or remove
 * products, open size, combo, assembly or pizza choices, and share cursors, bitmaps and the price
 * table. The collected items go back to the caller as the activity result when Back is pressed or
 * a product is added by voice.
 */
package br.com.syrotix.gourmet.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.widget.SearchView;
import androidx.collection.LruCache;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import br.com.syrotix.gourmet.R;
import br.com.syrotix.gourmet.dialog.ProdutoComboDialog;
import br.com.syrotix.gourmet.dialog.ProdutoMontagemDialog;
import br.com.syrotix.gourmet.dialog.ProdutoTamanhoDialog;
import br.com.syrotix.gourmet.fragment.produto.CardapioConsultaFrag;
import br.com.syrotix.gourmet.model.produto.ProdutoComboOpcaoItem;
import br.com.syrotix.gourmet.model.produto.ProdutoGradeLoockup;
import br.com.syrotix.gourmet.model.produto.ProdutoLoockupGourmet;
import br.com.syrotix.gourmet.parcelable.ComboParcelable;
import br.com.syrotix.gourmet.parcelable.MontagemParcelable;
import br.com.syrotix.gourmet.parcelable.PedidoItemParcelable;
import br.com.syrotix.gourmet.pizza.PizzaUtils;
import br.com.syrotix.gourmet.pizza.model.Pizza;
import br.com.syrotix.gourmet.pizza.view.activity.PizzaActivity;

import futura.android.application.br.ApplicationContext;
import futura.android.application.br.MobileApp;
import futura.android.basedados.br.BaseDados;
import futura.android.mensage.br.MensagemView;
import futura.android.util.br.FuncoesUteis;

import melbeTec.model.geral.Parametros;
import melbeTec.model.produto.Produto;
import melbeTec.model.produto.ProdutoLoockup;
import melbeTec.model.produto.TabelaPreco;
import melbeTec.view.BaseActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

public class CardapioView extends BaseActivity
        implements SearchView.OnQueryTextListener, MenuItemCompat.OnActionExpandListener, CardapioConsultaFrag.CardapioConsultaFragListener {

    public static final int CARDAPIO_REQUEST          = 1;
    /**
     * Intent extra holding the price table id as an int; when absent, onCreate uses the default
     * price table or the first active one.
     */
    public static final String TABELA_PRECO_EXTRA_NAME = "cardapio_tabela_preco";
    /**
     * Intent extra holding an AcaoTipo ordinal, not the enum itself; a missing extra means
     * CONSULTA.
     */
    public static final String ACAO_TIPO_EXTRA_NAME = "cardapio_acao_tipo";
    /**
     * Request code for PizzaActivity, matched in onActivityResult to turn the returned pizza into
     * an order item.
     */
    private static final int PIZZA_REQUEST            = 300;

    /**
     * Shared-preferences key for the display mode. The key is the CATEGORIA constant's name, and
     * the value stored under it is the current mode's ordinal, whichever mode that is.
     */
    public String SHARED_PREFERENCES_TIPO_EXIBICAO_CARDAPIO = TipoExibicao.CATEGORIA.toString();

    /**
     * Lists groups that have at least one active, sellable, non-ingredient product, plus one
     * synthetic row with _ID '0' for active products without a subgroup. DISTINCT reduces that row
     * to one, and it is absent when no such product exists. ORDER BY 3, 2 puts real groups (ORDEM
     * 0) first, alphabetically, and the synthetic row (ORDEM 1) last. Enum ordinals are baked into
     * the SQL, so reordering those enum constants changes what is matched.
     */
    private static final String SELECT_GRUPOS = "SELECT (G._ID)_ID,       " +
            "       (G.DESCRICAO)DESCRICAO,       " +
            "       (0)ORDEM " +
            "FROM PRODUTO_GRUPO G " +
    "WHERE EXISTS(SELECT P._ID              " +
            "             FROM PRODUTO P              " +
            "             INNER JOIN PRODUTO_SUBGRUPO PS ON (PS._ID = P.FK_PRODUTO_SUBGRUPO)              " +
            "             WHERE (PS.FK_PRODUTO_GRUPO = G._ID)                " +
            "               AND (P.STATUS = " + ProdutoLoockup.ProdutoStatus.ATIVO.ordinal() + ")                " +
            "               AND (P.TIPO NOT IN (" + Produto.ProdutoTipo.CONSUMO.ordinal() + ", " + Produto.ProdutoTipo.MATERIA_PRIMA.ordinal() + ", " + Produto.ProdutoTipo.REFEICAO_INGREDIENTES.ordinal() + "))                " +
            "               AND (P.TIPO_REFEICAO NOT IN (" + ProdutoLoockupGourmet.ProdutoTipoRefeicao.INGREDIENTE.ordinal() + "))) " +
    "UNION ALL " +
            "SELECT DISTINCT ('0')_ID,        " +
            "       ('PRODUTOS SEM GRUPO')DESCRICAO,        " +
            "       (1)ORDEM " +
            "FROM PRODUTO P " +
    "WHERE (P.STATUS = " + ProdutoLoockup.ProdutoStatus.ATIVO.ordinal() + ") " +
            "  AND (P.FK_PRODUTO_SUBGRUPO IS NULL) " +
            "  AND (P.TIPO_REFEICAO NOT IN (" + ProdutoLoockupGourmet.ProdutoTipoRefeicao.PIZZA.ordinal() + ", " + ProdutoLoockupGourmet.ProdutoTipoRefeicao.PORCAO.ordinal() + "," + ProdutoLoockupGourmet.ProdutoTipoRefeicao.PIZZA_DOCE.ordinal() + ")) " +
            "  AND (P.TIPO NOT IN (" + Produto.ProdutoTipo.CONSUMO.ordinal() + ", " + Produto.ProdutoTipo.MATERIA_PRIMA.ordinal() + ", " + Produto.ProdutoTipo.REFEICAO_INGREDIENTES.ordinal() + ")) " +
            "ORDER BY 3, 2 COLLATE UNICODE";

    /**
     * Yields one TIPO_REFEICAO ordinal per meal type of active sellable products, skipping
     * ingredient, dough and crust types. The UNION adds the COMBO ordinal when any active combo
     * exists. loadCategoriaFragments turns each ordinal back into the enum by index.
     */
    private static final String SELECT_CATEGORIAS = "SELECT DISTINCT (P.TIPO_REFEICAO)TIPO_REFEICAO " +
            "FROM PRODUTO P " +
            "WHERE (P.TIPO_REFEICAO IS NOT NULL) " +
            "  AND (EXISTS(SELECT P2._ID              " +
            "               FROM PRODUTO P2              " +
        "               WHERE (P.STATUS = " + ProdutoLoockup.ProdutoStatus.ATIVO.ordinal() + ")                " +
            "                 AND (P.TIPO NOT IN (" + Produto.ProdutoTipo.CONSUMO.ordinal() + ", " + Produto.ProdutoTipo.MATERIA_PRIMA.ordinal() + ", " + Produto.ProdutoTipo.REFEICAO_INGREDIENTES.ordinal() + "))                " +
            "                AND (P.TIPO_REFEICAO NOT IN (" + ProdutoLoockupGourmet.ProdutoTipoRefeicao.INGREDIENTE.ordinal() + ", " + ProdutoLoockupGourmet.ProdutoTipoRefeicao.MASSA.ordinal() + ", " + ProdutoLoockupGourmet.ProdutoTipoRefeicao.MASSA_DOCE.ordinal() + ", " + ProdutoLoockupGourmet.ProdutoTipoRefeicao.BORDA.ordinal() + ", " + ProdutoLoockupGourmet.ProdutoTipoRefeicao.BORDA_DOCE.ordinal() + "))) " +
            ") " +
            "UNION ALL " +
            "SELECT DISTINCT (" + ProdutoLoockupGourmet.ProdutoTipoRefeicao.COMBO.ordinal() + ")TIPO_REFEICAO " +
            "FROM PRODUTO_COMBO " +
            "WHERE STATUS = " + ProdutoLoockup.ProdutoStatus.ATIVO.ordinal();



    /**
     * Passed in by ordinal through ACAO_TIPO_EXTRA_NAME; the fragments read it through
     * onGetAcaoTipo.
     */
    public enum AcaoTipo {CONSULTA, DIGITACAO_PEDIDO};

    /**
     * When true, the adapter shows only the search page; when false, it shows the current mode's
     * pages.
     */
    private boolean mPesquisar;
    private int mTabelaPrecoID;
    private AcaoTipo mAcaoTipo;
    private TipoExibicao mTipoExibicao;
    private ViewPager mViewPager;
    private SearchView mSearchView;
    private Menu mMenu;
    private CardapioConsultaFrag mCardapioConsultaPesquisarFrag;
    /**
     * Hand-off of cursors between fragment instances: onSaveCursor stores one and onGetCursor
     * removes it, so a stored cursor is handed out at most once.
     */
    private HashMap<CardapioConsultaFrag, Cursor> mConsultaCursor;
    private LruCache<String, Object> mImagensCache;
    /**
     * Items picked in this session, seeded from the caller's extra so earlier quantities carry on,
     * and returned under the same key.
     */
    private ArrayList<PedidoItemParcelable> mPedidoItens;
    private SectionsPagerAdapter mSectionsPagerAdapter;
    /**
     * Both page lists stay null until their mode is first shown, then are kept, so switching modes
     * back and forth reuses the same fragments.
     */
    private List<CardapioConsultaFrag> mCardapioConsultaCategoriaFrags;
    private List<CardapioConsultaFrag> mCardapioConsultaGrupoFrags;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FuncoesUteis.setViewScreen(this, R.layout.activity_cardapio_view, FuncoesUteis.getOrientation(this));
        FuncoesUteis.setToolbar(this, R.drawable.ic_cardapio_titulo);

        try {
            String tabelaPreco = null;
            // Price table fallback: the default parameter; if that is null or 0, the first active
            // tabela_preco row; if there is none, 0.
            Integer tabelaPrecoID = Parametros.getInstace().getTabelaPrecoPadraoInteger();
            if ((tabelaPrecoID == null) ||  (tabelaPrecoID == 0)) {
                //Buscar o primeiro loockup
                tabelaPreco = BaseDados.getInstance().getLoockup(String.valueOf(TabelaPreco.TabelaPrecoStatus.ATIVO.ordinal()), "tabela_preco", "status", "_id", "");
                if (tabelaPreco != null) {
                    tabelaPrecoID = Integer.valueOf(tabelaPreco);
                }else{
                    tabelaPrecoID = 0;
                }
            }

            if (getIntent().hasExtra(TABELA_PRECO_EXTRA_NAME)) {
                // The extra, when present, overrides the resolved default; the fallback passed to
                // getInt only applies if the stored value is not an int.
                mTabelaPrecoID = getIntent().getExtras().getInt(TABELA_PRECO_EXTRA_NAME, tabelaPrecoID);
            }else {
                mTabelaPrecoID = tabelaPrecoID;
            }

            if (getIntent().hasExtra(ACAO_TIPO_EXTRA_NAME)) {
                // An out-of-range ordinal throws here. The catch below shows the error, and the
                // fields after this point stay unset.
                mAcaoTipo = AcaoTipo.values()[getIntent().getExtras().getInt(ACAO_TIPO_EXTRA_NAME, AcaoTipo.CONSULTA.ordinal())];
            }else {
                mAcaoTipo = AcaoTipo.CONSULTA;
            }


            if (getIntent().hasExtra("pedido_item_parcelable")){
                mPedidoItens = getIntent().getExtras().getParcelableArrayList("pedido_item_parcelable");
            }else{
                mPedidoItens = new ArrayList<>();
            }


            // The budget is in KiB: maxMemory / 1024 gives KiB, and / 8 takes an eighth. For
            // example, a 256 MiB heap gives 262144 / 8 = 32768 KiB. sizeOf also returns KiB, so
            // the units match.
            final int cacheSize = (int) (Runtime.getRuntime().maxMemory() / 1024) / 8;
            mImagensCache = new LruCache<String, Object>(cacheSize) {
                @Override
                protected int sizeOf(String key, Object bitmap) {
                    if (bitmap instanceof RoundedBitmapDrawable) {
                        return ((RoundedBitmapDrawable)bitmap).getBitmap().getByteCount() / 1024;
                    }else if (bitmap instanceof  BitmapDrawable) {
                        return ((BitmapDrawable)bitmap).getBitmap().getByteCount() / 1024;
                    }
                    // Entries that are not bitmap drawables weigh 0, so they never push other
                    // entries out.
                    return 0;
                }
            };

            mConsultaCursor = new HashMap<>();

            // The adapter must exist before setTipoExibicao runs, because that method calls
            // notifyDataSetChanged on it.
            mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());
            mCardapioConsultaPesquisarFrag = new CardapioConsultaFrag();

            // Restores the saved mode, CATEGORIA when none is saved, and loads that mode's page
            // list.
            if (getTipoExibicao() != null) {
                setTipoExibicao(getTipoExibicao());
            }else{
                setTipoExibicao(TipoExibicao.CATEGORIA);
            }

            mViewPager = (ViewPager) findViewById(R.id.CardapioConsulta_vpPrincipal);
            mViewPager.setAdapter(mSectionsPagerAdapter);
        }catch (Exception e) {
            Log.e(getClass().getSimpleName(), "onCreate", e);
            MensagemView.show(this, "Erro ao abrir cardápio: " + e.getMessage(), MensagemView.MensageTipo.ERRO);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflating here means mMenu is still null while onCreate runs, which is why
        // setTipoExibicao checks it.
        getMenuInflater().inflate(R.menu.menu_cardapio, menu);

        MenuItem itTipoExibicao = menu.findItem(R.id.CardapioMenu_itTipoExibicao);
        // The toggle shows the current mode's icon; getTipoExibicao re-reads the saved mode.
        itTipoExibicao.setIcon(getTipoExibicao().getIconId());

        MenuItem itSearchView = menu.findItem(R.id.CardapioMenu_itSearchView);
        mSearchView = (SearchView) MenuItemCompat.getActionView(itSearchView);
        mSearchView.setOnQueryTextListener(this);

        // The close button of the AppCompat SearchView, given its own listener so that closing
        // also ends search mode.
        ImageView closeButton = (ImageView) mSearchView.findViewById(R.id.search_close_btn);

        if (closeButton != null) {
            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    fecharPesquisa();

                    // Submitting an empty query also reaches onQueryTextSubmit, which sees blank
                    // text and keeps search mode off.
                    mSearchView.setQuery("", true);
                }
            });
        }

        // Kept so setTipoExibicao and the expand and collapse callbacks can reach the display-mode
        // item.
        mMenu = menu;

        MenuItemCompat.setOnActionExpandListener(itSearchView, this);

        return true;
    }

    /**
     * One page per row of SELECT_GRUPOS, in the query's order. The string '0' of the synthetic row
     * reads as int 0, so that page filters products whose group is null instead of filtering by a
     * group id. An empty result gives an empty list.
     */
    private List<CardapioConsultaFrag> loadGrupoFragments() throws Exception{
        List<CardapioConsultaFrag> list = new ArrayList<>();
        Cursor cursor;

        cursor = BaseDados.getInstance().select(SELECT_GRUPOS, new String[0]);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    CardapioConsultaFrag cardapioConsultaFrag = new CardapioConsultaFrag();
                    if (cursor.getInt(cursor.getColumnIndex("_ID")) != 0) {
                        cardapioConsultaFrag.getConsulta().setGrupoId(cursor.getInt(cursor.getColumnIndex("_ID")));
                    }else{
                        cardapioConsultaFrag.getConsulta().setFiltrarGrupoNull(true);
                    }
                    cardapioConsultaFrag.setDescricao(cursor.getString(cursor.getColumnIndex("DESCRICAO")));
                    list.add(cardapioConsultaFrag);
                } while (cursor.moveToNext());
            }
            cursor.close();
        }
        return list;
    }

    /**
     * One page per meal type from SELECT_CATEGORIAS, titled with the enum's toString. The list is
     * sorted ascending by getOrdemConsulta, and the map holds each fragment's sort key because the
     * comparator cannot read it from the fragment. An ordinal outside the enum throws to
     * setTipoExibicao, which shows the error.
     */
    private List<CardapioConsultaFrag> loadCategoriaFragments() throws Exception{
        List<CardapioConsultaFrag> list = new ArrayList<>();

        final HashMap<CardapioConsultaFrag, Integer> fragmentsOrdenado = new HashMap<>();
        Cursor cursor;

        cursor = BaseDados.getInstance().select(SELECT_CATEGORIAS, new String[0]);
        if ((cursor != null) && (cursor.moveToFirst())) {
            do {
                CardapioConsultaFrag cardapioConsultaFrag = new CardapioConsultaFrag();
                ProdutoLoockupGourmet.ProdutoTipoRefeicao tipoRefeicao = ProdutoLoockupGourmet.ProdutoTipoRefeicao.values()[cursor.getInt(cursor.getColumnIndex("TIPO_REFEICAO"))];
                cardapioConsultaFrag.getConsulta().setTipoRefeicao(tipoRefeicao);
                cardapioConsultaFrag.setDescricao(tipoRefeicao.toString());
                list.add(cardapioConsultaFrag);
                fragmentsOrdenado.put(cardapioConsultaFrag, tipoRefeicao.getOrdemConsulta());
            }while(cursor.moveToNext());
        }
        if (cursor != null) cursor.close();

        // Collections.sort is stable, so meal types with equal getOrdemConsulta keep the order the
        // query returned them in.
        Collections.sort(list, new Comparator<CardapioConsultaFrag>() {
            @Override
            public int compare(CardapioConsultaFrag f1, CardapioConsultaFrag f2){
                if (fragmentsOrdenado.get(f1) < fragmentsOrdenado.get(f2)) {
                    return -1;
                }else if (fragmentsOrdenado.get(f1) > fragmentsOrdenado.get(f2)){
                    return 1;
                }else{
                    //Igual
                    return 0;
                }
            }

        });

        return list;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            case R.id.CardapioMenu_itTipoExibicao:
                alterarTipoExibicao();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Submit loads at once, whatever the length, unlike typing, which waits for three
        // characters.
        loadPesquisa();
        return true;
    }

    private boolean isRunning = false;
    @Override
    public boolean onQueryTextChange(final String newText) {
        // Debounce: only one delayed run is pending at a time. Text changes during the 500 ms wait
        // return false and are not scheduled. The length check uses the query in the view when
        // the wait ends, the same text loadPesquisa reads, so "p" then "piz" loads "piz".
        if (isRunning) {
            return false;
        }

        isRunning = true;

        // A Handler built without a Looper posts to the current thread's looper, so run executes
        // on the UI thread, as the view calls need.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // A query shorter than three characters when the wait ends does nothing, so an
                // active search stays on screen until the text is submitted or cleared.
                if (mSearchView.getQuery().length() >= 3) {
                    loadPesquisa();
                }
                isRunning = false;
            }
        }, 500);

        return true;
    }

    @Override
    public boolean onMenuItemActionExpand(MenuItem item) {
        // The mode toggle is hidden while the search field is open and shown again on collapse.
        mMenu.findItem(R.id.CardapioMenu_itTipoExibicao).setVisible(false);
        return true;
    }

    @Override
    public boolean onMenuItemActionCollapse(MenuItem item) {
        mMenu.findItem(R.id.CardapioMenu_itTipoExibicao).setVisible(true);
        // Leaves the search page but keeps its filter text; loadPesquisa sets the text again
        // before the next search.
        fecharPesquisa();
        return true;
    }

    @Override
    protected void onPause() {
        super.onPause();


        FuncoesUteis.setAnimacaoFecharActivity(this);
    }

    private void fecharPesquisa() {
        mPesquisar = false;
        // Because getItemPosition always returns POSITION_NONE, this notify rebuilds every page
        // from the current mode's list.
        mSectionsPagerAdapter.notifyDataSetChanged();
    }

    /**
     * Blank or whitespace-only text turns search mode off; otherwise the trimmed text becomes the
     * filter of the one search fragment, which is reused for every search. The notify then swaps
     * the pager between that single page and the mode's pages.
     */
    private void loadPesquisa() {
        if (mSearchView.getQuery().toString().trim().equals("")) {
            mPesquisar = false;
            mCardapioConsultaPesquisarFrag.getConsulta().setFiltroTexto("");
        }else{
            mPesquisar = true;
            mCardapioConsultaPesquisarFrag.getConsulta().setFiltroTexto(mSearchView.getQuery().toString().trim());
        }

        mSectionsPagerAdapter.notifyDataSetChanged();
    }

    /**
     * Only two modes exist, so any mode other than GRUPO switches to GRUPO.
     */
    private void alterarTipoExibicao() {
        if (getTipoExibicao() == TipoExibicao.GRUPO) {
            setTipoExibicao(TipoExibicao.CATEGORIA);
        }else{
            setTipoExibicao(TipoExibicao.GRUPO);
        }
    }

    /**
     * Sets the mode, updates the toggle icon, loads that mode's pages on first use, refreshes the
     * pager at page 0 and saves the mode.
     */
    private void setTipoExibicao(TipoExibicao tipoExibicao) {
        mTipoExibicao = tipoExibicao;

        if (mMenu != null) {
            //Seta o icone do tipo de exibição atual
            mMenu.findItem(R.id.CardapioMenu_itTipoExibicao).setIcon(mTipoExibicao.getIconId());
        }

        try {
            // If loading fails, the error is shown and the list stays null. getFragments then
            // shows no pages, and the next switch to that mode tries the load again.
            if ((mTipoExibicao == TipoExibicao.GRUPO) && (mCardapioConsultaGrupoFrags == null)){
                mCardapioConsultaGrupoFrags = loadGrupoFragments();
            }

            if ((mTipoExibicao == TipoExibicao.CATEGORIA) && (mCardapioConsultaCategoriaFrags == null)){
                mCardapioConsultaCategoriaFrags = loadCategoriaFragments();
            }
        }catch (Exception e) {
            MensagemView.show(this, FuncoesUteis.getExceptionMessage(e), MensagemView.MensageTipo.ERRO);
        }

        mSectionsPagerAdapter.notifyDataSetChanged();
        ((ViewPager) findViewById(R.id.CardapioConsulta_vpPrincipal)).setCurrentItem(0);

        // commit writes the preference synchronously, so the next getTipoExibicao reads the new
        // mode.
        ApplicationContext
                .get()
                .getSharedPreferences(MobileApp.getInstance().getSharedPreferencesName(), Context.MODE_PRIVATE)
                .edit()
                .putInt(SHARED_PREFERENCES_TIPO_EXIBICAO_CARDAPIO, mTipoExibicao.ordinal())
                .commit();
    }

    /**
     * Reads the saved ordinal, CATEGORIA when unset, and also overwrites mTipoExibicao with it.
     * Changing the enum's constant order would remap modes that are already saved.
     */
    private TipoExibicao getTipoExibicao() {
        mTipoExibicao = TipoExibicao.values()[ApplicationContext
                .get()
                .getSharedPreferences(MobileApp.getInstance().getSharedPreferencesName(), Context.MODE_PRIVATE)
                .getInt(SHARED_PREFERENCES_TIPO_EXIBICAO_CARDAPIO, TipoExibicao.CATEGORIA.ordinal())];

        return mTipoExibicao;
    }

    @Override
    public PedidoItemParcelable onGetProduto(int ID) {
        for (int i=0; i<mPedidoItens.size(); i++) {
            if (mPedidoItens.get(i).getId() == ID) {
                return mPedidoItens.get(i);
            }
        }

        return null;
    }

    /**
     * Adds one to the first item with this id, or appends a new item. A voice add also sets the
     * result and closes the menu at once, returning to the caller.
     */
    @Override
    public void onAddProduto(int ID, boolean isAddPorVoz) {
        PedidoItemParcelable pedidoItem = null;
        boolean isEncontrado = false;

        //Se já existir produto acrescenta +1
        for (int i=0; i<mPedidoItens.size(); i++) {
            if (mPedidoItens.get(i).getId() == ID) {
                pedidoItem = mPedidoItens.get(i);
                pedidoItem.setQuantidadeCardapio(pedidoItem.getQuantidadeCardapio() + 1);
                isEncontrado = true;
                break;
            }
        }

        //Se ainda não existe lança como implícito já que não controle de seleção dos itens
        if (!isEncontrado) {
            pedidoItem = new PedidoItemParcelable(ID, 1, 1);
            mPedidoItens.add(pedidoItem);
        }

        if (isAddPorVoz) {
            setItensParcelable();
            finish();
        }
    }

    @Override
    public void onRemoveProduto(int ID) {
        PedidoItemParcelable pedidoItem = null;

        for (int i=0; i<mPedidoItens.size(); i++) {
            if (mPedidoItens.get(i).getId() == ID) {
                pedidoItem = mPedidoItens.get(i);
                break;
            }
        }

        if (pedidoItem != null) {
            if (pedidoItem.getQuantidadeCardapio() != 0) {
                pedidoItem.setQuantidadeCardapio(pedidoItem.getQuantidadeCardapio() - 1);
            }
        }
    }

    @Override
    public void onAddProdutoGrade(final int pGradeID, final HashMap<Integer, String> pTamanhosValores) {
        try {
            ProdutoTamanhoDialog.showDialog(this, pGradeID, new ProdutoTamanhoDialog.ProdutoTamanhoListener() {
                @Override
                public void onSelectTamanho(int pTamanhoID) {
                    try {
                        //Carrega os dados do loockup da grade
                        ProdutoGradeLoockup produtoGradeLoockup = new ProdutoGradeLoockup();
                        produtoGradeLoockup.LoadDB(pGradeID);

                        int ID = getProdutoByGradeId(pGradeID, pTamanhoID);
                        // The size's product may have left the active ones since the sizes were listed.
                        if (ID == 0) {
                            throw new Exception("Nenhum produto ativo para o tamanho escolhido!");
                        }
                        String VALOR = pTamanhosValores.get(pTamanhoID);

                        // A missing or zero price rejects the size; for example "0.00" parses to
                        // 0. Text that is not a number makes Float.valueOf throw, and the same
                        // message path reports it.
                        if ((VALOR == null) || (Float.valueOf(VALOR) == 0)) {
                            throw new Exception("Produto sem Valor de Venda Cadastrado!");
                        }

                        // PIZZA items come back later through onActivityResult; a PORCAO is
                        // appended as a new item on each pick instead of raising an existing
                        // quantity; other meal types add nothing.
                        switch (produtoGradeLoockup.getTipo_refeicao()) {
                            case PIZZA:
                                startPizzaActivity(ID);
                                break;
                            case PORCAO:
                                mPedidoItens.add(new PedidoItemParcelable(ID, 1, 1));
                                break;
                        }

                    }catch (Exception e) {
                        MensagemView.show(CardapioView.this, "Erro ao incluir produto: " + e.getMessage(), MensagemView.MensageTipo.ERRO);
                    }
                }
            });
        }catch (Exception e) {
            MensagemView.show(this, "Erro ao carregar tamanho: " + e.getMessage(), MensagemView.MensageTipo.ERRO);
        }
    }

    /**
     * Returns the first active product linked to this grade and size, or 0 when none is. The
     * arguments bind in order, size then grade, matching the two placeholders. The finally block
     * closes the cursor on both return paths.
     */
    private int getProdutoByGradeId(int gradeId, int tamanhoId) throws Exception {
        String query;
        query = "SELECT PRO._ID FROM PRODUTO PRO INNER JOIN PRODUTO_GRADE_ITEM PGI ON (PGI.FK_PRODUTO = PRO._ID) WHERE (PGI.FK_PRODUTO_TAMANHO = ?) AND (PGI.FK_PRODUTO_GRADE = ?) AND (PRO.STATUS = " + ProdutoLoockup.ProdutoStatus.ATIVO.ordinal() + ")";

        Cursor cursor = BaseDados.getInstance().select(query, new String[]{String.valueOf(tamanhoId), String.valueOf(gradeId)});

        try {
            if ((cursor != null) && (cursor.moveToFirst())) {
                return cursor.getInt(cursor.getColumnIndex("_id"));
            }else{
                return 0;
            }
        } finally {
            if (cursor != null) cursor.close();
        }
    }

    private void startPizzaActivity(int pProdutoID) {
        try {
            Intent pizzaActivity = new Intent(this, PizzaActivity.class);
            // The pizza is built from the current price table and the chosen product, then sent as
            // a parcelable.
            pizzaActivity.putExtra(PizzaActivity.EXTRA_PIZZA, PizzaUtils.pizzaToParcelable(PizzaUtils.produtoToPizza(mTabelaPrecoID,  pProdutoID)));
            startActivityForResult(pizzaActivity, PIZZA_REQUEST);
        }catch (Exception e){
            MensagemView.show(this, FuncoesUteis.getExceptionMessage(e), MensagemView.MensageTipo.ERRO);
        }
    }

    @Override
    public void onAddProdutoCombo(final int produtoComboId) {
        try {
            ProdutoComboDialog.showDialog(this, produtoComboId, new ProdutoComboDialog.ProdutoComboListener() {
                @Override
                public void onSelectCombo(ArrayList<ProdutoComboOpcaoItem> itens) {
                    try {
                        setComboToPedido(itens);
                    }catch (Exception e) {
                        MensagemView.show(CardapioView.this, "Erro:" + FuncoesUteis.getExceptionMessage(e), MensagemView.MensageTipo.ERRO);
                    }
                }
            });
        }catch (Exception e) {
            MensagemView.show(this, "Erro:" + FuncoesUteis.getExceptionMessage(e), MensagemView.MensageTipo.ERRO);
        }
    }

    @Override
    public void onAddProdutoMontagem(int pProdutoMontagemId) {
        try {
            ProdutoMontagemDialog.showDialog(this, pProdutoMontagemId, new ProdutoMontagemDialog.ProdutoMontagemListener() {
                @Override
                public void onSelectMontagem(ArrayList<ProdutoComboOpcaoItem> pItens) {
                    try {
                        setMontagemToPedido(pItens);
                    }catch (Exception pException) {
                        MensagemView.show(CardapioView.this, "Erro:" + FuncoesUteis.getExceptionMessage(pException), MensagemView.MensageTipo.ERRO);
                    }
                }
            });
        }catch (Exception pException) {
            MensagemView.show(this, "Erro:" + FuncoesUteis.getExceptionMessage(pException), MensagemView.MensageTipo.ERRO);
        }
    }

    /**
     * The combo item records only the ids of the chosen options, in the order they were chosen.
     */
    private void setComboToPedido(ArrayList<ProdutoComboOpcaoItem> itens) {
        PedidoItemParcelable pedidoItemParcelable = new PedidoItemParcelable();
        pedidoItemParcelable.setTipo(PedidoItemParcelable.Tipo.PRODUTO_COMBO);

        ComboParcelable comboParcelable = new ComboParcelable();
        for (int i = 0; i<itens.size(); i++) {
            comboParcelable.getItens().add(new ComboParcelable.Item(itens.get(i).getId()));
        }

        pedidoItemParcelable.setComboParcelable(comboParcelable);

        mPedidoItens.add(pedidoItemParcelable);
    }

    /**
     * Same as setComboToPedido, but the item is marked PRODUTO_MONTAGEM and the ids go into a
     * MontagemParcelable.
     */
    private void setMontagemToPedido(ArrayList<ProdutoComboOpcaoItem> itens) {
        PedidoItemParcelable pedidoItemParcelable = new PedidoItemParcelable();
        pedidoItemParcelable.setTipo(PedidoItemParcelable.Tipo.PRODUTO_MONTAGEM);

        MontagemParcelable montagemParcelable = new MontagemParcelable();
        pedidoItemParcelable.setMontagemParcelable(montagemParcelable);
        for (int i = 0; i<itens.size(); i++) {
            montagemParcelable.getItens().add(new MontagemParcelable.Item(itens.get(i).getId()));
        }

        mPedidoItens.add(pedidoItemParcelable);
    }

    /**
     * Builds pages from shared activity state: mPesquisar picks between the single search page and
     * getFragments(), so any change to either must be followed by notifyDataSetChanged.
     */
    public class SectionsPagerAdapter extends FragmentStatePagerAdapter {

        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            if (mPesquisar) {
                mConsultaCursor.remove(mCardapioConsultaPesquisarFrag); //Pode ter feito uma nova consulta durante a pesquisa então deleta o cursor caso ele exista
                return mCardapioConsultaPesquisarFrag;
            }else{
                // Positions beyond the current list return null; after a mode switch the pager may
                // still ask for positions from the old count.
                if (position >= getFragments().size()) {
                    return null;
                }
                return getFragments().get(position);
            }
        }

        @Override
        public int getCount() {
            if (mPesquisar) {
                return 1;
            }else{
                return getFragments().size();
            }
        }

        @Override
        public CharSequence getPageTitle(int position) {
            if (mPesquisar) {
                // The search page is titled with the Pesquisar string resource in upper case.
                return getResources().getString(R.string.Pesquisar).toUpperCase();
            }else{
                if (position >= getFragments().size()) {
                    return null;
                }
                return getFragments().get(position).getDescricao().toUpperCase();
            }
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the pager drop and re-add every page on each notify, which is
            // needed because the whole page set changes between modes and search.
            return POSITION_NONE;
        }
    }

    private List<CardapioConsultaFrag> getFragments() {
        // A mode whose page list failed to load (the error was shown) has no pages until it loads.
        if (mTipoExibicao == TipoExibicao.GRUPO) {
            return mCardapioConsultaGrupoFrags != null ? mCardapioConsultaGrupoFrags : Collections.<CardapioConsultaFrag>emptyList();
        }else{
            return mCardapioConsultaCategoriaFrags != null ? mCardapioConsultaCategoriaFrags : Collections.<CardapioConsultaFrag>emptyList();
        }
    }

    @Override
    public void onBackPressed() {
        // The result must be set before super.onBackPressed finishes the activity.
        setItensParcelable();
        super.onBackPressed();
    }

    /**
     * Hands the collected items back under the same key that onCreate reads, so the caller can
     * pass them in again and keep the quantities.
     */
    private void setItensParcelable() {
        setResult(Activity.RESULT_OK, getIntent());
        getIntent().putParcelableArrayListExtra("pedido_item_parcelable", mPedidoItens);
    }

    @Override
    public void onAddBitmapToMemoryCache(String key, Object object) {
        // An existing entry is kept. The lookup also marks that key as recently used, and androidx
        // LruCache rejects a null key or value with an exception.
        if (onGetBitmapFromMemCache(key) == null) {
            mImagensCache.put(key, object);
        }
    }

    @Override
    public int onGetTabelaPrecoID() {
        return mTabelaPrecoID;
    }

    @Override
    public Object onGetBitmapFromMemCache(String key) {
        return mImagensCache.get(key);
    }

    @Override
    public AcaoTipo onGetAcaoTipo() {
        return mAcaoTipo;
    }

    /**
     * Modes are saved by ordinal, and each mode carries the icon shown on the toggle item while it
     * is active.
     */
    private enum TipoExibicao {
        GRUPO(R.drawable.ic_view_array),
        CATEGORIA(R.drawable.ic_view_column);

        private final int mIconId;

        TipoExibicao(int iconId) {
            mIconId = iconId;
        }

        public int getIconId() {
            return mIconId;
        }
    }

    @Override
    public void onSaveCursor(CardapioConsultaFrag frag, Cursor cursor) {
        mConsultaCursor.put(frag, cursor);
    }

    @Override
    public Cursor onGetCursor(CardapioConsultaFrag frag) {
        return mConsultaCursor.remove(frag);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case PIZZA_REQUEST:
                if (resultCode == Activity.RESULT_OK) {
                    if (data.hasExtra(PizzaActivity.EXTRA_PIZZA)) {
                        setProdutosPizza(PizzaUtils.parcelableToPizza(data.getParcelableExtra(PizzaActivity.EXTRA_PIZZA)));
                    }
                }
                break;
        }
    }

    /**
     * Each returned pizza becomes its own PRODUTO_GRADE item carrying the whole Pizza, with no
     * merging into earlier pizzas.
     */
    private void setProdutosPizza(Pizza pizza) {
        PedidoItemParcelable pedidoItemParcelable = new PedidoItemParcelable();
        pedidoItemParcelable.setTipo(PedidoItemParcelable.Tipo.PRODUTO_GRADE);
        pedidoItemParcelable.setPizza(pizza);

        mPedidoItens.add(pedidoItemParcelable);
    }
}
