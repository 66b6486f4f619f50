/*
 * Shows a restaurant menu as a RecyclerView of cards, one card per cursor row, and lets the
 * hosting activity add or remove order items from it. The activity must implement
 * CardapioConsultaFragListener. It supplies the price table, holds the cursor across recreation,
 * owns the order quantities and receives every add or remove. On first display the fragment either
 * reuses a cursor the activity kept or queries CardapioConsultaDB on a background task, then wraps
 * the cursor in MyAdapter. MyAdapter picks each row's card layout and click behaviour from its
 * TIPO_REGISTRO column: plain product, product with sizes, combo or meal assembly.
 */
package br.com.syrotix.gourmet.fragment.produto;

import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import br.com.syrotix.gourmet.R;
import br.com.syrotix.gourmet.bd.Produto.CardapioConsultaDB;
import br.com.syrotix.gourmet.model.produto.ProdutoLoockupGourmet;
import br.com.syrotix.gourmet.parcelable.PedidoItemParcelable;
import br.com.syrotix.gourmet.view.CardapioView;
import br.com.syrotix.gourmet.view.ProdutoComboMaisInfoView;
import br.com.syrotix.gourmet.view.ProdutoGradeMaisInfoView;
import br.com.syrotix.gourmet.view.ProdutoMaisInfoView;

import futura.android.mensage.br.MensagemView;
import futura.android.util.br.FuncoesUteis;

import melbeTec.model.geral.Parametros;
import melbeTec.model.geral.ParametrosTipos;
import melbeTec.utils.GenericUtils;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class CardapioConsultaFrag extends Fragment {

	/**
	 * Callbacks the host activity must provide, since the fragment casts getActivity() to this
	 * type in every action. The fragment keeps no order state of its own: quantities come from
	 * onGetProduto, and changes go out through the onAdd and onRemove calls.
	 */
	public interface CardapioConsultaFragListener {
        int onGetTabelaPrecoID();
		void onSaveCursor(CardapioConsultaFrag frag, Cursor cursor);

        Cursor onGetCursor(CardapioConsultaFrag frag);

		void onRemoveProduto(int produtoId);

		void onAddProduto(int produto_id, boolean possuiCardapioPrincipal);

		void onAddProdutoGrade(int produto_id, HashMap<Integer, String> tamanhosValores);

		void onAddProdutoCombo(int produto_id);

		void onAddProdutoMontagem(int produto_id);

        PedidoItemParcelable onGetProduto(int produtoId);

		CardapioView.AcaoTipo onGetAcaoTipo();

		void onAddBitmapToMemoryCache(String codigoBarra, Object bitmap);

		Object onGetBitmapFromMemCache(String codigoBarra);
	}

	/**
	 * Free text set and read by the host. Nothing inside this fragment uses it.
	 */
	private String mDescricao;

    /**
     * Query object for the menu. It is created with the fragment, and its cursor is handed to the
     * activity in onSaveInstanceState.
     */
    private CardapioConsultaDB mCardapioConsulta = new CardapioConsultaDB();

	/**
	 * Empty public constructor, which Android needs so the system can re-create the fragment by
	 * reflection.
	 */
	public CardapioConsultaFrag() {}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Sets a process-wide parameter to the default price with cost hidden before the layout is
        // built. This affects every other reader of Parametros, not only this fragment.
        Parametros.getInstace().setPrecoCustoVenda(ParametrosTipos.PrecoCustoVendaTipo.PRECO_PADRAO_NAO_EXIBIR_CUSTO);
		return inflater.inflate(R.layout.fragment_cardapio_view, null);
	}

    @Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// The listener check runs here rather than in onCreateView because the host activity is
		// known to be attached at this point.
		super.onActivityCreated(savedInstanceState);
		try {
			if (getActivity() instanceof CardapioConsultaFragListener) {
				CardapioConsultaFragListener listener = (CardapioConsultaFragListener) getActivity();
				// A cursor saved by onSaveInstanceState on an earlier instance is reused without
				// querying again. Only a null answer triggers a new background load.
				Cursor cursor = listener.onGetCursor(this);
				if (cursor == null) loadProdutosAsync();
				else setAdapter(new MyAdapter(cursor));
			} else
				throw new Exception("Interface CardapioConsultaFragListener não implementada!");
		} catch (Exception e) {
			// A host that does not implement the listener reaches here through the thrown
			// exception, so the error is logged and shown instead of crashing.
			Log.e(getClass().getSimpleName(), "onActivityCreated", e);
			MensagemView.show(getActivity(), FuncoesUteis.getExceptionMessage(e), MensagemView.MensageTipo.ERRO);
		}
    }

    private void loadProdutosAsync() {
		// Runs the database query off the main thread and builds the adapter there. The result is
		// attached to the RecyclerView on the main thread in onPostExecute.
		new AsyncTask<Void, Void, MyAdapter>() {
			private Exception mErro;

			protected MyAdapter doInBackground(Void... params) {
				MyAdapter myAdapter;
				try {
					myAdapter = loadProdutos();
				} catch (Exception e) {
					Log.e(CardapioConsultaFrag.class.getSimpleName(), "loadProdutosAsync", e);
					// The exception is kept so onPostExecute, which runs on the main thread, can
					// report it. The adapter is set to null in that case.
					mErro = e;
					myAdapter = null;
				}
				return myAdapter;
			}

			protected void onPostExecute(MyAdapter result) {
				// This also runs with a null result, after a failure or an empty query. The list
				// is then left without an adapter, but the progress bar is still hidden.
				setAdapter(result);
				// A failed query is shown to the user, not only logged.
				if (mErro != null && isAdded())
					MensagemView.show(getActivity(), FuncoesUteis.getExceptionMessage(mErro), MensagemView.MensageTipo.ERRO);
				super.onPostExecute(result);
			}
		}.execute();
	}

	private void setAdapter(final MyAdapter result) {
		// The background task can finish after the fragment is detached or its view is destroyed.
		// These checks keep it from touching a view that no longer exists.
		if (isAdded() && getView() != null) {
			final RecyclerView rv = (RecyclerView) getView().findViewById(R.id.CardapioFrag_rvPrincipal);
			if (rv == null) return;
			// The layout manager and fixed-size flag are set again on every call, so calling this
			// more than once just replaces the adapter.
			rv.setHasFixedSize(true);
			rv.setLayoutManager(new LinearLayoutManager(getActivity()));
			rv.setAdapter(result);
			View pbView = getView().findViewById(R.id.CardapioFrag_progressBar);
			if (pbView != null) pbView.setVisibility(View.GONE);
		}
	}

	public CardapioConsultaDB getConsulta() { return mCardapioConsulta; }

	public String getDescricao() { return mDescricao; }

	public void setDescricao(String descricao) { mDescricao = descricao; }

	private MyAdapter loadProdutos() throws Exception {
        // The price table id must be set before Consulta() runs, because the query depends on it.
        mCardapioConsulta.setTabelaPrecoId(((CardapioConsultaFragListener) getActivity()).onGetTabelaPrecoID());
		Cursor cnsCursor = mCardapioConsulta.Consulta();
		// A null cursor and an empty one both give a null adapter. moveToFirst returns false when
		// there are no rows.
		return (cnsCursor != null && cnsCursor.moveToFirst())
				? new MyAdapter(cnsCursor) : null;
	}

	/**
	 * Whole amounts print with no decimals, and anything else goes to GenericUtils. For example,
	 * 3.0f gives "3", while 2.5f is formatted by GenericUtils.formatarQuantidade.
	 */
	private String formatarQuantidade(float quantidade) {
		// The cast truncates toward zero. The equality test is true only when the float has no
		// fractional part.
		int qtdInteira = (int) quantidade;
		if (qtdInteira == quantidade)
			return Integer.valueOf(qtdInteira).toString();
		else
			return GenericUtils.formatarQuantidade(quantidade);
	}

	private PedidoItemParcelable getPedidoItem(int produtoId) {
        return ((CardapioConsultaFragListener) getActivity()).onGetProduto(produtoId);
    }
	
	/**
	 * A product not yet in the order counts as quantity 0, so a fresh card shows "0".
	 */
	private float getQuantidade(int produtoId) {
		PedidoItemParcelable pedidoItem = getPedidoItem(produtoId);
		if (pedidoItem == null) return 0;
        return pedidoItem.getQuantidadeCardapio();
	}
	
	private void addItem(TextView tvQuantidade, int produtoId, float preco, ProdutoLoockupGourmet.ProdutoTipoRefeicao tipoRefeicao, boolean possuiCardapioPrincipal) throws Exception {
        // A zero price is accepted only for courtesy items. Any other zero-priced product throws,
        // and the add button's handler shows the message with nothing sent to the listener.
        if (preco == 0 && tipoRefeicao != ProdutoLoockupGourmet.ProdutoTipoRefeicao.CORTESIA) throw new Exception("Produto sem Valor de Venda Cadastrado!");
        // The item's quantity raised by one is shown before the listener is told, formatted as the
        // card shows it (a fractional amount keeps its decimals).
        tvQuantidade.setText(formatarQuantidade(getQuantidade(produtoId) + 1));
         ((CardapioConsultaFragListener) getActivity()).onAddProduto(produtoId, possuiCardapioPrincipal);
	}
	
	/**
	 * Lowers the displayed quantity by one and tells the listener, unless a rule below blocks it.
	 */
	private void removeItem(TextView tvQuantidade, int produtoId) {
        PedidoItemParcelable pedidoItem = getPedidoItem(produtoId);
		// Nothing happens when the product is not in the order or already has no quantity, so the
		// count never goes below zero from here.
		if (pedidoItem == null || pedidoItem.getQuantidadeCardapio() <= 0) return;
		// Blocks a removal that would drop the menu quantity below the order quantity when
		// isPossuiAdicicional is true. For example, menu quantity 2, order quantity 2 and the flag
		// true gives 1 < 2, so a toast is shown and nothing changes.
		if ((pedidoItem.getQuantidadeCardapio() - 1) < pedidoItem.getQuantidadePedido() && pedidoItem.isPossuiAdicicional()) {
			Toast.makeText(getActivity(), R.string.RemoverProdutoComGuarnAdic, Toast.LENGTH_SHORT).show();
			return;
		}
		tvQuantidade.setText(formatarQuantidade(pedidoItem.getQuantidadeCardapio() - 1));
        ((CardapioConsultaFragListener) getActivity()).onRemoveProduto(produtoId);
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		((CardapioConsultaFragListener) getActivity()).onSaveCursor(this, mCardapioConsulta.getCnsCursor());
		// The cursor is passed to the activity before the default save runs. A re-created fragment
		// then gets it back through onGetCursor and skips the query.
		super.onSaveInstanceState(outState);
	}

    /**
     * Reads rows straight from a database cursor, moving it to the requested position on each
     * call. The cursor is never copied into a list.
     */
    public class MyAdapter extends RecyclerView.Adapter<MyAdapter.ViewHolder> {
        private Cursor mCursor;

        public class ViewHolder extends RecyclerView.ViewHolder {
            public ImageView mImageView;
            /**
             * Set on every bind to the row being shown. Nothing in this class reads it.
             */
            public int mPosition;
            public CardView mCardView;

            public ViewHolder(CardView v) {
                super(v);
                mCardView = v;
            }
        }

        public MyAdapter(Cursor cursor) { mCursor = cursor; }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // The view type is the ordinal of a RegistroTipo, and each constant supplies its own
            // card layout resource. The inflated root must therefore be a CardView.
            CardView cardView = (CardView) LayoutInflater.from(parent.getContext()).inflate(CardapioConsultaDB.RegistroTipo.values()[viewType].getResId(), parent, false);
            return new ViewHolder(cardView);
        }

        @Override
        public void onBindViewHolder(final MyAdapter.ViewHolder holder, int position) {
            // Binding is skipped when the fragment has lost its activity or the cursor has been
            // closed. The card then keeps whatever it last showed.
            if (getActivity() == null || mCursor.isClosed()) return;
            if (mCursor == null || mCursor.isClosed()) return;
            // The cursor is shared by every call, so it is positioned first, and all column reads
            // below refer to this row.
            mCursor.moveToPosition(position);
            final int id = mCursor.getInt(mCursor.getColumnIndex("_id"));
            final int guarnicoes = mCursor.getInt(mCursor.getColumnIndex("GUARNICOES"));
            // Together with GUARNICOES, this decides the possuiCardapioPrincipal flag passed on
            // add. Both must be greater than zero.
            final int qtdGuarnicoes = mCursor.getInt(mCursor.getColumnIndex("QTD_GUARNICOES"));
            holder.mPosition = position;
            // The switch is keyed by the type getItemViewType returned for this holder, which
            // matches the layout chosen in onCreateViewHolder.
            switch (CardapioConsultaDB.RegistroTipo.values()[holder.getItemViewType()]) {
                case PRODUTO:
                    // Tapping the card body opens the product detail screen. The add and remove
                    // buttons below have their own listeners.
                    holder.mCardView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent it = new Intent(getActivity(), ProdutoMaisInfoView.class);
                            it.putExtra("produto_id", id);
                            startActivity(it);
                        }
                    });
                    final TextView tvCodigoBarra = (TextView) holder.mCardView.findViewById(R.id.ListaCardapio_tvCodBarra);
                    final TextView tvDescricao = (TextView) holder.mCardView.findViewById(R.id.ListaCardapio_tvDescricao);
                    final TextView tvDescricaoPrato = (TextView) holder.mCardView.findViewById(R.id.ListaCardapio_tvDescricaoPrato);
                    final TextView tvPreco = (TextView) holder.mCardView.findViewById(R.id.ListaCardapio_tvPreco);
                    final TextView tvQuantidade = (TextView) holder.mCardView.findViewById(R.id.ListaCardapio_tvQuantidade);
                    LinearLayout lyQuantidade = (LinearLayout) holder.mCardView.findViewById(R.id.ListaCardapio_lyQuantidade);
                    ImageButton ibAdd = (ImageButton) holder.mCardView.findViewById(R.id.ListaCardapio_ibAdd);
                    ImageButton ibRemove = (ImageButton) holder.mCardView.findViewById(R.id.ListaCardapio_ibRemove);
                    final float preco = mCursor.getFloat(mCursor.getColumnIndex("VALOR"));
                    ProdutoLoockupGourmet.ProdutoTipoRefeicao[] tiposRefeicao = ProdutoLoockupGourmet.ProdutoTipoRefeicao.values();
                    // tipo_refeicao holds an enum ordinal. A value outside the range of
                    // ProdutoTipoRefeicao would throw ArrayIndexOutOfBoundsException.
                    final ProdutoLoockupGourmet.ProdutoTipoRefeicao tipoRefeicao = tiposRefeicao[mCursor.getInt(mCursor.getColumnIndex("tipo_refeicao"))];
                    TextView tvRs = (TextView) holder.mCardView.findViewById(R.id.ListaCardapio_tvRs);
                    // Courtesy items show a label instead of a price, and the currency symbol is
                    // hidden.
                    if (tipoRefeicao == ProdutoLoockupGourmet.ProdutoTipoRefeicao.CORTESIA) {
                        tvPreco.setText(R.string.cortesia);
                        tvRs.setVisibility(View.GONE);
                    } else {
                        tvPreco.setText(GenericUtils.formatarValor(preco));
                        tvRs.setVisibility(View.VISIBLE);
                    }
                    tvCodigoBarra.setText(mCursor.getString(mCursor.getColumnIndex("CODIGO_BARRA")));
                    tvDescricao.setText(mCursor.getString(mCursor.getColumnIndex("descricao")));
                    tvQuantidade.setText(formatarQuantidade(getQuantidade(id)));
                    // The plus and minus controls are hidden in CONSULTA mode, so quantities can
                    // change only in the other action types.
                    lyQuantidade.setVisibility(((CardapioConsultaFragListener) getActivity()).onGetAcaoTipo() == CardapioView.AcaoTipo.CONSULTA ? View.GONE : View.VISIBLE);
                    String descricaoPrato = mCursor.getString(mCursor.getColumnIndex("descricao_prato"));
                    // A blank or whitespace-only dish description hides its line. It is set again
                    // on every bind because recycled cards keep their earlier visibility.
                    if (descricaoPrato == null || descricaoPrato.trim().equals("")) {
                        tvDescricaoPrato.setVisibility(View.GONE);
                    } else {
                        tvDescricaoPrato.setText(descricaoPrato);
                        tvDescricaoPrato.setVisibility(View.VISIBLE);
                    }
                    // tvQuantidade, id, preco and tipoRefeicao are captured as final locals. Each
                    // click therefore acts on the row this card was last bound to.
                    ibAdd.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                addItem(tvQuantidade, id, preco, tipoRefeicao, guarnicoes > 0 && qtdGuarnicoes > 0);
                            } catch (Exception e) {
                                MensagemView.show(getActivity(), e.getMessage(), MensagemView.MensageTipo.ERRO);
                            }
                        }
                    });
                    ibRemove.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            removeItem(tvQuantidade, id);
                        }
                    });
                    break;
                // A product sold in sizes shows one line per size. In order-entry mode, tapping
                // the card hands the size-to-price map to the listener.
                case PRODUTO_GRADE:
                    holder.mCardView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent it = new Intent(getActivity(), ProdutoGradeMaisInfoView.class);
                            it.putExtra("produto_grade_id", id);
                            startActivity(it);
                        }
                    });
                    final TextView tvDescricaoGrade = (TextView) holder.mCardView.findViewById(R.id.ListaCardapioGrade_tvDescricao);
                    final TextView tvDescricaoPratoGrade = (TextView) holder.mCardView.findViewById(R.id.ListaCardapioGrade_tvDescricaoPrato);
                    final LinearLayout lyTamanhos = (LinearLayout) holder.mCardView.findViewById(R.id.ListaCardapioGrade_lyTamanhos);
                    tvDescricaoGrade.setText(mCursor.getString(mCursor.getColumnIndex("descricao")));
                    String descricaoPratoGrade = mCursor.getString(mCursor.getColumnIndex("descricao_prato"));
                    if (descricaoPratoGrade == null || descricaoPratoGrade.trim().equals("")) {
                        tvDescricaoPratoGrade.setVisibility(View.GONE);
                    } else {
                        tvDescricaoPratoGrade.setText(descricaoPratoGrade);
                        tvDescricaoPratoGrade.setVisibility(View.VISIBLE);
                    }
                    // Tamanhos, descrições e valores vêm em colunas separadas por "|"
                    String tamanhoIds = mCursor.getString(mCursor.getColumnIndex("TAMANHO_ID"));
                    String tamanhoDescricoes = mCursor.getString(mCursor.getColumnIndex("TAMANHO_DESCRICAO"));
                    String tamanhoValores = mCursor.getString(mCursor.getColumnIndex("VALOR"));
                    // The separator pattern also removes spaces around each bar. For example, "1 |
                    // 2|3" becomes ["1","2","3"]. The three lists are read by the same index, so
                    // they must have the same number of entries.
                    List<String> lstIds = Arrays.asList(tamanhoIds.split("\\s*\\|\\s*"));
                    List<String> lstDescricoes = Arrays.asList(tamanhoDescricoes.split("\\s*\\|\\s*"));
                    List<String> lstValores = Arrays.asList(tamanhoValores.split("\\s*\\|\\s*"));
                    final HashMap<Integer, String> tamanhosValores = new HashMap<Integer, String>();
                    for (int i = 0; i < lstIds.size(); i++) {
                        // Entries with size id 0 are left out of the map passed on add. They are
                        // still drawn in the loop below, which walks the descriptions list
                        // instead.
                        if (Integer.valueOf(lstIds.get(i)) != 0) {
                            tamanhosValores.put(Integer.valueOf(lstIds.get(i)), lstValores.get(i));
                        }
                    }
                    // Cleared first because a recycled card still holds the size rows from its
                    // earlier binding.
                    lyTamanhos.removeAllViews();
                    for (int i = 0; i < lstDescricoes.size(); i++) {
                        // The activity can go away during binding. The method then stops, leaving
                        // the card partly filled.
                        if (getActivity() == null) return;
                        final LinearLayout llTamanho = (LinearLayout) getActivity().getLayoutInflater().inflate(R.layout.lista_cardapio_grade_tamanho, null);
                        TextView tvGradeTamanhoDescricao = (TextView) llTamanho.findViewById(R.id.ListaCardapioGradeTamanho_tvDescricao);
                        TextView tvGradeTamanhoPreco = (TextView) llTamanho.findViewById(R.id.ListaCardapioGradeTamanho_tvPreco);
                        tvGradeTamanhoDescricao.setText(FuncoesUteis.toTitleCase(lstDescricoes.get(i).toLowerCase()));
                        // Each size price is parsed from text with Float.valueOf. A value that is
                        // not a number throws NumberFormatException during binding.
                        tvGradeTamanhoPreco.setText(GenericUtils.formatarValor(Float.valueOf(lstValores.get(i))));
                        lyTamanhos.addView(llTamanho);
                    }
                    // In order-entry mode this replaces the detail-screen listener set above, so a
                    // tap adds the item instead of opening details.
                    if (((CardapioConsultaFragListener) getActivity()).onGetAcaoTipo() == CardapioView.AcaoTipo.DIGITACAO_PEDIDO)
                        holder.mCardView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                ((CardapioConsultaFragListener) getActivity()).onAddProdutoGrade(id, tamanhosValores);
                            }
                        });
                    break;
                // A combo card checks the action type when it is tapped, not when it is bound.
                // Order entry adds the combo, and every other mode opens the combo detail screen.
                case PRODUTO_COMBO:
                    holder.mCardView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (((CardapioConsultaFragListener) getActivity()).onGetAcaoTipo() == CardapioView.AcaoTipo.DIGITACAO_PEDIDO) {
                                ((CardapioConsultaFragListener) getActivity()).onAddProdutoCombo(id);
                            } else {
                                Intent it = new Intent(getActivity(), ProdutoComboMaisInfoView.class);
                                it.putExtra("produto_combo_id", id);
                                startActivity(it);
                            }
                        }
                    });
                    final TextView tvComboCodigo = (TextView) holder.mCardView.findViewById(R.id.ListaCardapioCombo_tvCodigo);
                    final TextView tvComboDescricao = (TextView) holder.mCardView.findViewById(R.id.ListaCardapioCombo_tvDescricao);
                    final TextView tvComboPreco = (TextView) holder.mCardView.findViewById(R.id.ListaCardapioCombo_tvPreco);
                    tvComboCodigo.setText(mCursor.getString(mCursor.getColumnIndex("CODIGO_BARRA")));
                    tvComboDescricao.setText(mCursor.getString(mCursor.getColumnIndex("descricao")));
                    tvComboPreco.setText(GenericUtils.formatarValor(mCursor.getFloat(mCursor.getColumnIndex("VALOR"))));
                    break;
                // A meal-assembly card follows the same rule as a combo card. Outside order entry
                // it opens the combo detail screen, passing its id as produto_combo_id.
                case MONTAGEM_REFEICAO:
                    holder.mCardView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (((CardapioConsultaFragListener) getActivity()).onGetAcaoTipo() == CardapioView.AcaoTipo.DIGITACAO_PEDIDO) {
                                ((CardapioConsultaFragListener) getActivity()).onAddProdutoMontagem(id);
                            } else {
                                Intent it = new Intent(getActivity(), ProdutoComboMaisInfoView.class);
                                it.putExtra("produto_combo_id", id);
                                startActivity(it);
                            }
                        }
                    });
                    final TextView tvMontagemCodigo = (TextView) holder.mCardView.findViewById(R.id.ListaCardapioMontagem_tvCodigo);
                    final TextView tvMontagemDescricao = (TextView) holder.mCardView.findViewById(R.id.ListaCardapioMontagem_tvDescricao);
                    tvMontagemCodigo.setText(mCursor.getString(mCursor.getColumnIndex("CODIGO_BARRA")));
                    tvMontagemDescricao.setText(mCursor.getString(mCursor.getColumnIndex("descricao")));
                    break;
            }
        }

        /**
         * Counts the rows on every call, so the cursor must stay open for as long as this adapter
         * is attached.
         */
        @Override
        public int getItemCount() { return mCursor.getCount(); }

        @Override
        public int getItemViewType(int position) {
            // A closed cursor cannot be read, so the row falls back to the plain product type.
            // onBindViewHolder then skips it anyway.
            if (mCursor.isClosed()) {
                return CardapioConsultaDB.RegistroTipo.PRODUTO.ordinal();
            } else {
                mCursor.moveToPosition(position);
                // TIPO_REGISTRO must hold a RegistroTipo ordinal, because onCreateViewHolder and
                // onBindViewHolder index values() with this number.
                return mCursor.getInt(mCursor.getColumnIndex("TIPO_REGISTRO"));
            }
        }
    }

}
