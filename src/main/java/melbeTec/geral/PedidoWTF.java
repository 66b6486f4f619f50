/*
 * Keeps an order that is still being typed in step with a JSON file in the app's files directory,
 * so it can be restored later. Changes to the Pedido header, its items and scanned barcode items
 * become operation objects queued onto one of two shared, lazily started worker threads, one per
 * file, picked by mBarcode. Each worker replays its queue onto an in-memory header and item list
 * and writes the file once the queue drains. Only operations from the PedidoWTF set as a worker's
 * owner are accepted, and load() reads a file back into a Pedido and returns the operations that
 * rebuild the worker's state.
 */
package melbeTec.geral;

import android.util.Log;

import br.com.syrotix.barcodereader.parcelable.BarcodeReaderProdutoParcelable;
import br.com.syrotix.genericmodel.R;
import br.com.syrotix.lib.tipo.TiposPedido;

import com.google.gson.Gson;
import com.google.gson.stream.JsonReader;

import futura.android.application.br.ApplicationContext;
import futura.android.application.br.ExceptionRes;
import futura.android.basedados.br.sistema.BaseCadastro;
import futura.android.util.br.FuncoesUteis;

import melbeTec.bd.pedido.PedidoDB;
import melbeTec.model.pedido.Pedido;
import melbeTec.model.pedido.PedidoItem;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

@SuppressWarnings("unused")
public class PedidoWTF extends WorkThreadFile {
	/**
	 * The ordinary and barcode files live side by side in the files directory; getPath picks one
	 * by the barcode flag.
	 */
	private static final String FILE_NAME = "pedido_digitacao.json";
	private static final String FILE_NAME_BARCODE = "pedido_digitacao_barcode.json";


	/**
	 * Field names whose change on the Pedido makes the listener in setFieldOnChange queue a fresh
	 * header snapshot; changes to other fields queue nothing.
	 */
	private static final String[] CAMPOS_PEDIDO = new String[] {
			"_id", "fk_empresa", "fk_cliente", "fk_tipo_pedido",
			"fk_transportadora", "fk_vendedor", "fk_vendedor_externo", "fk_usuario_ped",
			"fk_tabela_preco", "fk_fatura_prazo", "seu_nro_pedido", "contato",
			"observacao", "data_emissao", "data_previsao", "frete_por_conta",
			"finalidade_nfe"
	};

	/**
	 * Item field names that trigger an UPDATE from the field listener in addItem; other value
	 * changes reach the file through the item's automatic calculation callback instead.
	 */
	private static final String[] CAMPOS_ITEM = new String[] {
			"_id", "fk_produto", "fk_codigo_barra",
			"fk_tabela_preco", "sequencia"
	};


	/**
	 * Static, so every PedidoWTF of the same mode shares one worker; getThread creates each on
	 * first use and neither is replaced afterwards.
	 */
	private static WorkThread sWorkThread = null;
	private static WorkThread sWorkThreadBarcode = null;
	/**
	 * Chooses the worker, and so the file, for this instance; the no-argument constructor uses the
	 * ordinary one.
	 */
	private final boolean mBarcode;

	public PedidoWTF() {
		mBarcode = false;
	}

	public PedidoWTF(boolean pBarcode) {
		mBarcode = pBarcode;
	}


	private WorkThread getWorkThread() {
		return getThread(mBarcode);
	}


	/**
	 * Takes over the worker, queues a ClearOperation so it drops earlier state and accepts
	 * operations again, then queues what load() rebuilt. load() runs before this instance is
	 * owner, and any Stop operations it queues while clearing files bypass the owner check, so the
	 * Clear placed after them re-enables this instance's worker. The field listener is attached
	 * only after loading, so the setters load() calls queue no header updates. Without
	 * pContinuarDigitacao the list stays null and addOperationList ignores it.
	 */
	@Override
	public void init(Pedido pPedido, boolean pContinuarDigitacao) throws Exception {
		ArrayList<BaseOperation> lBaseOperationList = null;
		if (pContinuarDigitacao)
			lBaseOperationList = load(pPedido);
		setFieldOnChange(pPedido);
		getWorkThread().setOwner(this);
		getWorkThread().addOperation(new ClearOperation(), this);
		getWorkThread().addOperationList(lBaseOperationList, this);
	}

	/**
	 * Starts the worker from a Pedido already in memory instead of from the file: after the Clear,
	 * each item is queued as an ADD in list order and the header snapshot comes last.
	 */
	public void initBarcode(Pedido pPedido) {
		getWorkThread().setOwner(this);
		getWorkThread().addOperation(new ClearOperation(), this);
		loadItens(pPedido.getPedidoItens());
		updatePedido(pPedido);
	}

	private void loadItens(ArrayList<PedidoItem> pPedidoItens) {
		for (int i = 0; i < pPedidoItens.size(); i++)
			getWorkThread().addOperation(createItemPropertyOperation(pPedidoItens.get(i), ItemOperationType.ADD), this);
	}

	// Barcode Read

	private static class Item extends Base {
		/**
		 * Only mSequencia identifies an item in the worker's list, through equals; mId, inherited
		 * from Base, links it back to a stored PedidoItem, with 0 meaning one not yet stored.
		 */
		private int mProduto;
		private int mCodBarra;
		private int mTabelaPreco;
		private int mSequencia;
		private float mValor;
		private float mQuantidade;
		private float mAcrescimoValor;
		private float mDescontoValor;
		private float mAcrescimoPercentual;
		private float mDescontoPercentual;
		private float mSeguro;
		private float mFrete;

		public int getProduto() { return mProduto; }
		public void setProduto(int pProduto) { mProduto = pProduto; }

		public int getCodBarra() { return mCodBarra; }
		public void setCodBarra(int pCodBarra) { mCodBarra = pCodBarra; }

		public int getTabelaPreco() { return mTabelaPreco; }
		public void setTabelaPreco(int pTabelaPreco) { mTabelaPreco = pTabelaPreco; }

		public int getSequencia() { return mSequencia; }
		public void setSequencia(int pSequencia) { mSequencia = pSequencia; }

		public float getValor() { return mValor; }
		public void setValor(float pValor) { mValor = pValor; }

		public float getQuantidade() { return mQuantidade; }
		public void setQuantidade(float pQuantidade) { mQuantidade = pQuantidade; }

		public float getAcrescimoValor() { return mAcrescimoValor; }
		public void setAcrescimoValor(float pAcrescimoValor) { mAcrescimoValor = pAcrescimoValor; }

		public float getDescontoValor() { return mDescontoValor; }
		public void setDescontoValor(float pDescontoValor) { mDescontoValor = pDescontoValor; }

		public float getAcrescimoPercentual() { return mAcrescimoPercentual; }
		public void setAcrescimoPercentual(float pAcrescimoPercentual) { mAcrescimoPercentual = pAcrescimoPercentual; }

		public float getDescontoPercentual() { return mDescontoPercentual; }
		public void setDescontoPercentual(float pDescontoPercentual) { mDescontoPercentual = pDescontoPercentual; }

		public float getSeguro() { return mSeguro; }
		public void setSeguro(float pSeguro) { mSeguro = pSeguro; }

		public float getFrete() { return mFrete; }
		public void setFrete(float pFrete) { mFrete = pFrete; }

		/**
		 * Equality is by sequence alone, which lets contains and remove on the worker's list
		 * replace or drop an item given just a sequence number, as removeItem does.
		 */
		@Override
		public boolean equals(Object pObj) {
			return (this == pObj) || (((Item) pObj).mSequencia == mSequencia);
		}
	}

	/**
	 * Copies only sequence, barcode id, value and quantity; id, product, price table and the
	 * surcharge, discount, insurance and freight fields stay 0.
	 */
	private static Item parcelableToItem(BarcodeReaderProdutoParcelable pParcelable) {
		Item lItem = new Item();
		lItem.setSequencia(pParcelable.getSequencia());
		lItem.setCodBarra(pParcelable.getIdCodBarra());
		lItem.setValor(pParcelable.getValor());
		lItem.setQuantidade(pParcelable.getQuantidade());
		return lItem;
	}

	/**
	 * Barcode changes go straight to the worker queue without touching a Pedido; an UPDATE
	 * replaces the item with the same sequence.
	 */
	public void addBarcodeItem(BarcodeReaderProdutoParcelable pParcelable) {
		getWorkThread().addOperation(new ItemOperation(ItemOperationType.ADD, parcelableToItem(pParcelable)), this);
	}

	public void removeBarcodeItem(BarcodeReaderProdutoParcelable pParcelable) {
		getWorkThread().addOperation(new ItemOperation(ItemOperationType.REMOVE, parcelableToItem(pParcelable)), this);
	}

	public void updateBarcodeItem(BarcodeReaderProdutoParcelable pParcelable) {
		getWorkThread().addOperation(new ItemOperation(ItemOperationType.UPDATE, parcelableToItem(pParcelable)), this);
	}


	/**
	 * Restores a typed order into pPedido and returns the operations that rebuild the worker: one
	 * ADD per item, in sequence order, then the header. When a barcode file exists it wins: the
	 * ordinary file is cleared first, the barcode file is read and then cleared too, so its data
	 * lives on only through the returned operations. Any failure, including a missing file, clears
	 * both files and rethrows.
	 */
	@SuppressWarnings("ConstantConditions")
	public ArrayList<BaseOperation> load(Pedido pPedido) throws Exception {
		ArrayList<BaseOperation> lBaseOperationList = new ArrayList<BaseOperation>();

		try {
			final boolean lBarcode = getThread(true).existePedidoEmDigitacao();
			if (lBarcode) {
				getThread(false).limparPedidoEmDigitacao();
			}
			// lBarcode selects which worker's file is read; the ordinary file is read only when no
			// barcode file exists.
			final MeuPedido lMeuPedido = getThread(lBarcode).loadPedidoFromFile();
			if (lBarcode) {
				getThread(true).limparPedidoEmDigitacao();
			}
			sortItensList(lMeuPedido);
			// An id of 0 means the order was never stored, so pPedido starts fresh; otherwise the
			// stored order is read from the database and the file's values are laid over it.
			if (lMeuPedido.getId() == 0)
				pPedido.Novo();
			else
				PedidoDB.getInstance().getPedido(lMeuPedido.getId(), pPedido);

			// LOADING wraps the setters, and the finally restores BROWSING even when one of them
			// throws.
			pPedido.setState(BaseCadastro.BaseCadastroState.LOADING);
			try {
				pPedido.setEmpresaInteger(lMeuPedido.getEmpresa());
				pPedido.setCadastroInteger(lMeuPedido.getCadastro());
				pPedido.setTipoPedidoInteger(lMeuPedido.getTipoPedido());
				pPedido.setTransportadoraInteger(lMeuPedido.getTransportadora());
				pPedido.setVendedorInteger(lMeuPedido.getVendedor());
				pPedido.setVendedorExternoInteger(lMeuPedido.getVendedorExterno());
				pPedido.setSysUsuarioInteger(lMeuPedido.getUsuario());
				pPedido.setTabelaPrecoInteger(lMeuPedido.getTabelaPreco());
				pPedido.setFaturaPrazoInteger(lMeuPedido.getFaturaPrazo());
				pPedido.setSeuNroPedido(lMeuPedido.getSeuNroPedido());
				pPedido.setContato(lMeuPedido.getContato());
				pPedido.setObservacao(lMeuPedido.getObservacao());
				pPedido.setDataEmissao(lMeuPedido.getDataEmissao());
				pPedido.setDataPrevisao(lMeuPedido.getDataPrevisao());
				pPedido.setFretePorConta(lMeuPedido.getFrete());
				pPedido.setFinalidadeNFE(lMeuPedido.getFinalidadeNfe());
				loadItens(pPedido, lMeuPedido, lBaseOperationList);
				pPedido.executeCalculo(false);
			} finally {
				pPedido.setState(BaseCadastro.BaseCadastroState.BROWSING);
			}

			// The items go back as their own operations; the header must hold none, as save() expects.
			lMeuPedido.mItens.clear();
			lBaseOperationList.add(new PedidoOperation(lMeuPedido));
		} catch (Exception e) {
			limparPedidoEmDigitacao();
			Log.e("PedidoWTF", "load", e);
			throw e;
		}
		return lBaseOperationList;
	}

	/**
	 * Sorts ascending by sequence, so items that addFileItem moved to the end of the file on
	 * update come back in sequence order; for example sequences 1, 3, 2 are restored as 1, 2, 3.
	 */
	private static void sortItensList(MeuPedido pMeuPedido) {
		Collections.sort(pMeuPedido.mItens, new Comparator<Item>() {
			@Override
			public int compare(Item pItem1, Item pItem2) {
				if (pItem1.getSequencia() > pItem2.getSequencia())
					return 1;
				else if (pItem1.getSequencia() < pItem2.getSequencia())
					return -1;
				return 0;
			}
		});
	}

	/**
	 * Makes the Pedido's items match the file: items whose id is not in the file are removed, file
	 * items with an id overwrite the matching existing item, and file items with id 0 become new
	 * items. Example: database items with ids 5 and 7 and file items with ids 5 and 0 leave item 5
	 * updated, item 7 removed and one new item added. Every file item is also added to
	 * pBaseOperationList as an ADD.
	 */
	private static void loadItens(Pedido pPedido, MeuPedido pMeuPedido, ArrayList<BaseOperation> pBaseOperationList) throws Exception {
		final ArrayList<PedidoItem> lPedidoItens = pPedido.getPedidoItens();
		ArrayList<Item> lItens = pMeuPedido.mItens;

		// Walks backwards so RemoveItem does not shift the items still to be visited.
		for (int i = lPedidoItens.size() - 1; i >= 0; i--) {
			final PedidoItem lPedidoItem = lPedidoItens.get(i);
			boolean lEncontrou = false;
			for (int j = 0; j < lItens.size(); j++) {
				final Item lItem = lItens.get(j);
				if (lPedidoItem.getId() == lItem.getId()) {
					lEncontrou = true;
					break;
				}
			}
			if (!lEncontrou) {
				pPedido.RemoveItem(lPedidoItem);
			}
		}

		for (int i = 0; i < lItens.size(); i++) {
			final Item lItem = lItens.get(i);
			PedidoItem lPedidoItem = null;
			boolean lNovo = false;
			// A nonzero id that no item of the stored order carries leaves lPedidoItem null and
			// aborts the load below.
			if (lItem.getId() != 0) {
				for (int j = 0; j < lPedidoItens.size(); j++)
					if (lPedidoItens.get(j).getId() == lItem.getId()) {
						lPedidoItem = lPedidoItens.get(j);
						break;
					}
			} else {
				lPedidoItem = pPedido.NovoItem();
				lPedidoItem.Novo();
				lNovo = true;
			}
			if (lPedidoItem == null) {
				throw new ExceptionRes(R.string.item_pedido_nao_encontrado);
			}
			lPedidoItem.setState(BaseCadastro.BaseCadastroState.LOADING);
			try {
				lPedidoItem.setSequencia(lItem.getSequencia());
				lPedidoItem.setProdutoInteger(lItem.getProduto());
				lPedidoItem.setFk_codigo_barraInteger(lItem.getCodBarra());
				lPedidoItem.setTabelaPrecoInteger(lItem.getTabelaPreco());
				lPedidoItem.setUnitValor(lItem.getValor());
				lPedidoItem.setQuantidade(lItem.getQuantidade());
				lPedidoItem.setSeguroValor(lItem.getSeguro());
				lPedidoItem.setFreteValor(lItem.getFrete());
				lPedidoItem.setAcrescimoValor(lItem.getAcrescimoValor());
				lPedidoItem.setDescontoValor(lItem.getDescontoValor());
				lPedidoItem.setAcrescimoPercentual(lItem.getAcrescimoPercentual());
				lPedidoItem.setDescontoPercentual(lItem.getDescontoPercentual());
				// A new item joins the order only after its fields are set, while still in
				// LOADING.
				if (lNovo) {
					pPedido.AddItem(lPedidoItem);
				}
			} finally {
				lPedidoItem.setState(BaseCadastro.BaseCadastroState.BROWSING);
			}
			// The Item read from the file is queued as it is, so the worker's list is rebuilt with
			// the same values, id included.
			pBaseOperationList.add(new ItemOperation(ItemOperationType.ADD, lItem));
		}
	}

	/**
	 * Any change to a field in CAMPOS_PEDIDO queues a whole new header snapshot rather than the
	 * single field.
	 */
	private void setFieldOnChange(final Pedido pPedido) {
		pPedido.addFieldOnChangeListener(new BaseCadastro.FieldOnChangeListener() {
			@Override
			public void onChange(String pCampo, Object pNovoValor) {
				if (FuncoesUteis.stringIn(pCampo, CAMPOS_PEDIDO))
					updatePedido(pPedido);
			}
		});
	}


	/**
	 * Registers the listeners that keep this item in the file while it changes, then queues an ADD
	 * with all its values. The listeners hold pPedidoItem, and their updates are dropped by the
	 * owner check once another PedidoWTF owns the worker.
	 */
	@Override
	public void addItem(final PedidoItem pPedidoItem) {
		BaseCadastro.FieldOnChangeListener lFieldOnChangeListener = new BaseCadastro.FieldOnChangeListener() {
			@Override
			public void onChange(String pCampo, Object pNovoValor) {
				if (FuncoesUteis.stringIn(pCampo, CAMPOS_ITEM))
					updateItem(pPedidoItem);
			}
		};
		PedidoItem.onCalculoAutomatico lOnCalculoAutomatico = new PedidoItem.onCalculoAutomatico() {
			@Override
			public void onCalculo(Object pNovoValor) {
				updateItem(pPedidoItem);
			}
		};
		pPedidoItem.addFieldOnChangeListener(lFieldOnChangeListener);
		pPedidoItem.addOnCalculoListener(lOnCalculoAutomatico);
		getWorkThread().addOperation(createItemPropertyOperation(pPedidoItem, ItemOperationType.ADD), this);
	}

	/**
	 * Only the sequence is sent, since the worker removes by sequence.
	 */
	@Override
	public void removeItem(PedidoItem pPedidoItem) {
		getWorkThread().addOperation(createItemBaseOperation(pPedidoItem, ItemOperationType.REMOVE), this);
	}

	private void updateItem(PedidoItem pPedidoItem) {
		// An item whose sequence is still 0 is not sent, since every such item would equal every
		// other one in the worker's list.
		if (pPedidoItem.getSequencia() == 0) return;
		getWorkThread().addOperation(createItemPropertyOperation(pPedidoItem, ItemOperationType.UPDATE), this);
	}

	/**
	 * Builds a complete header snapshot; the worker replaces its header with it wholesale. Null
	 * references become 0 through getInteger, and the snapshot's item list is left empty, which
	 * save relies on.
	 */
	public void updatePedido(Pedido pPedido) {
		MeuPedido lMeuPedido = new MeuPedido();
		lMeuPedido.setId(getInteger(pPedido.getId()));
		lMeuPedido.setEmpresa(getInteger(pPedido.getEmpresaInteger()));
		lMeuPedido.setCadastro(getInteger(pPedido.getCadastroInteger()));
		lMeuPedido.setTipoPedido(getInteger(pPedido.getTipoPedidoInteger()));
		lMeuPedido.setTransportadora(getInteger(pPedido.getTransportadoraInteger()));
		lMeuPedido.setVendedor(getInteger(pPedido.getVendedorInteger()));
		lMeuPedido.setVendedorExterno(getInteger(pPedido.getVendedorExternoInteger()));
		lMeuPedido.setUsuario(getInteger(pPedido.getSysUsuarioInteger()));
		lMeuPedido.setTabelaPreco(getInteger(pPedido.getTabelaPrecoInteger()));
		lMeuPedido.setFaturaPrazo(getInteger(pPedido.getFaturaPrazoInteger()));
		lMeuPedido.setSeuNroPedido(pPedido.getSeuNroPedido());
		lMeuPedido.setContato(pPedido.getContato());
		lMeuPedido.setObservacao(pPedido.getObservacao());
		lMeuPedido.setDataEmissao(pPedido.getDataEmissao());
		lMeuPedido.setDataPrevisao(pPedido.getDataPrevisao());
		lMeuPedido.setFrete(pPedido.getFretePorConta());
		lMeuPedido.setFinalidadeNfe(pPedido.getFinalidadeNFE());
		getWorkThread().addOperation(new PedidoOperation(lMeuPedido), this);
	}

	/**
	 * Maps null to 0 so missing references fit the int fields; load() passes these 0 values back
	 * through the Integer setters.
	 */
	private int getInteger(Integer pInteger) {
		if (pInteger == null) return 0;
		return pInteger;
	}

	/**
	 * Carries only the sequence, which is all a removal needs.
	 */
	private ItemOperation createItemBaseOperation(PedidoItem pPedidoItem, ItemOperationType pItemOperationType) {
		ItemOperation lItemOperation = new ItemOperation(pItemOperationType, new Item());
		lItemOperation.getItem().setSequencia(pPedidoItem.getSequencia());
		return lItemOperation;
	}

	/**
	 * Copies every value the file keeps for an item, including its id, so load() can match it to
	 * the stored item later; null references become 0.
	 */
	private ItemOperation createItemPropertyOperation(PedidoItem pPedidoItem, ItemOperationType pItemOperationType) {
		ItemOperation lItemOperation = createItemBaseOperation(pPedidoItem, pItemOperationType);
		Item lItemOperacao = lItemOperation.getItem();
		lItemOperacao.setId(getInteger(pPedidoItem.getId()));
		lItemOperacao.setProduto(getInteger(pPedidoItem.getProdutoInteger()));
		lItemOperacao.setCodBarra(getInteger(pPedidoItem.getFk_codigo_barraInteger()));
		lItemOperacao.setTabelaPreco(getInteger(pPedidoItem.getTabelaPrecoInteger()));
		lItemOperacao.setValor(pPedidoItem.getUnitValor());
		lItemOperacao.setQuantidade(pPedidoItem.getQuantidade());
		lItemOperacao.setAcrescimoValor(pPedidoItem.getAcrescimoValor());
		lItemOperacao.setDescontoValor(pPedidoItem.getDescontoValor());
		lItemOperacao.setAcrescimoPercentual(pPedidoItem.getAcrescimoPercentual());
		lItemOperacao.setDescontoPercentual(pPedidoItem.getDescontoPercentual());
		lItemOperacao.setSeguro(pPedidoItem.getSeguroValor());
		lItemOperacao.setFrete(pPedidoItem.getFreteValor());
		return lItemOperation;
	}


	/**
	 * For example, with pBarcode true this yields the files directory path followed by
	 * /pedido_digitacao_barcode.json.
	 */
	private static synchronized String getPath(boolean pBarcode) {
		return ApplicationContext.get().getFilesDir().getPath() + "/" + (!pBarcode ? FILE_NAME : FILE_NAME_BARCODE);
	}

	/**
	 * True when either mode has a file.
	 */
	public static synchronized boolean existePedidoEmDigitacao() {
		return getThread(false).existePedidoEmDigitacao() || getThread(true).existePedidoEmDigitacao();
	}

	/**
	 * Clears both modes: each worker gets a Stop operation and its file is deleted.
	 */
	public static synchronized void limparPedidoEmDigitacao() {
		Log.d("PedidoWTF", "limparPedidoEmDigitacao");
		getThread(false).limparPedidoEmDigitacao();
		getThread(true).limparPedidoEmDigitacao();
	}

	/**
	 * Clears only the barcode file and worker, leaving the ordinary one untouched.
	 */
	public static synchronized void limparPedidoEmDigitacaoBarcode() {
		getThread(true).limparPedidoEmDigitacao();
	}

	/**
	 * Holding the class lock ensures only one worker is created and started per mode, since the
	 * constructor starts the thread.
	 */
	private static synchronized WorkThread getThread(boolean pBarcode) {
		if (!pBarcode) {
			WorkThread lWorkThread = sWorkThread;
			if (lWorkThread == null) {
				lWorkThread = new WorkThread(pBarcode);
				sWorkThread = lWorkThread;
			}
			return lWorkThread;
		} else {
			WorkThread lWorkThread = sWorkThreadBarcode;
			if (lWorkThread == null) {
				lWorkThread = new WorkThread(pBarcode);
				sWorkThreadBarcode = lWorkThread;
			}
			return lWorkThread;
		}
	}

	/**
	 * A queued change to one item; the worker switches on its type and applies the Item to its
	 * list.
	 */
	private static class ItemOperation extends BaseOperation {
		private final ItemOperationType mItemOperationType;
		private final Item mItem;

		protected ItemOperation(ItemOperationType pItemOperationType, Item pItem) {
			mItemOperationType = pItemOperationType;
			mItem = pItem;
		}

		public ItemOperationType getItemOperationType() { return mItemOperationType; }

		public Item getItem() { return mItem; }
	}

	private enum ItemOperationType {
		ADD,
		REMOVE,
		UPDATE
	}

	/**
	 * Resets the worker's header and items, turns execution on and locks saving until the next
	 * applied change.
	 */
	private static class ClearOperation extends BaseOperation {}

	/**
	 * Turns execution off, so later operations are skipped until a ClearOperation, and locks
	 * saving.
	 */
	private static class StopOperation extends BaseOperation {}

	/**
	 * Carries a full header snapshot that replaces the worker's header.
	 */
	private static class PedidoOperation extends BaseOperation {
		private final MeuPedido mPedido;

		private PedidoOperation(MeuPedido pPedido) {
			mPedido = pPedido;
		}

		public MeuPedido getPedido() {
			return mPedido;
		}
	}

	/**
	 * Background loop that owns the in-memory copy of one typed order: callers only append
	 * operations to mOperationList, and this thread alone applies them to mMeuPedido and mItemList
	 * and writes the file. File access is shared with callers and guarded by mFileSync.
	 */
	private static class WorkThread extends Thread implements Runnable {
		/**
		 * Held by every read, write, delete and existence check of the file, so none of them sees
		 * a save half done.
		 */
		private final Object mFileSync = new Object();
		private final String mPath;
		private final List<BaseOperation> mOperationList;
		private MeuPedido mMeuPedido;
		private final ArrayList<Item> mItemList;
		/**
		 * False until the first ClearOperation, so a fresh worker skips any item or header
		 * operation queued before one.
		 */
		private boolean mExecute;
		/**
		 * True whenever nothing new has been applied since the last save or reset; save() writes
		 * only when it is false.
		 */
		private boolean mSaveLocked = true;
		/**
		 * The PedidoWTF whose operations are accepted; set by init and initBarcode and read under
		 * the thread's own lock.
		 */
		private PedidoWTF mOwner;


		/**
		 * The thread starts at construction and its loop never ends.
		 */
		private WorkThread(boolean pBarcode) {
			super();
			mPath = getPath(pBarcode);
			mMeuPedido = new MeuPedido();
			mOperationList = Collections.synchronizedList(new ArrayList<BaseOperation>());
			mItemList = new ArrayList<Item>();
			start();
		}

		private void setOwner(PedidoWTF pOwner) {
			synchronized (this) { mOwner = pOwner; }
		}
		private PedidoWTF getOwner() {
			synchronized(this) { return mOwner; }
		}

		/**
		 * Removes and returns the oldest operation, or null when the queue is empty. The iterator
		 * of a synchronized list must be used while holding the list's lock, which also keeps a
		 * concurrent add from interleaving.
		 */
		private BaseOperation getNextOperation() {
			synchronized (mOperationList) {
				Iterator<BaseOperation> lIterator = mOperationList.iterator();
				if (!lIterator.hasNext()) return null;
				BaseOperation lBaseOperation = lIterator.next();
				lIterator.remove();
				return lBaseOperation;
			}
		}

		/**
		 * A null caller skips the owner check, which limparPedidoEmDigitacao uses to queue Stop;
		 * operations from any PedidoWTF other than the current owner are dropped.
		 */
		private void addOperation(BaseOperation pBaseOperation, PedidoWTF pCalledBy) {
			if ((pCalledBy != null) && (pCalledBy != getOwner())) return;

			Log.d("PedidoWTF", "addOperation, " + pBaseOperation.getClass().getSimpleName());
			mOperationList.add(pBaseOperation);
		}

		/**
		 * Unlike addOperation there is no null-caller bypass; a null list is ignored.
		 */
		private void addOperationList(List<BaseOperation> pBaseOperationList, PedidoWTF pCalledBy) {
			if ((pBaseOperationList == null) || (pCalledBy != getOwner())) return;
			mOperationList.addAll(pBaseOperationList);
		}

		/**
		 * Reads the whole file with Gson, including the "mItens" array that save appends; a
		 * missing file makes FileReader throw.
		 */
		private MeuPedido loadPedidoFromFile() throws Exception {
			synchronized (mFileSync) {
				try (FileReader lFileReader = new FileReader(mPath)) {
					JsonReader lJsonReader = new JsonReader(lFileReader);
					Gson lGson = new Gson();
					MeuPedido lMeuPedido = lGson.fromJson(lJsonReader, MeuPedido.class);
					return lMeuPedido;
				}
			}
		}

		/**
		 * Polls forever, pausing 1 ms after each step whether or not an operation was found; an
		 * exception from one step is logged and the loop goes on.
		 */
		@Override
		public void run() {
			while (true) {
				try {
					onThreadExecute();
					Thread.sleep(1);
				} catch (Exception e) {
					Log.e(PedidoWTF.class.getSimpleName(), "erro", e);
				}
			}
		}

		/**
		 * Saving only happens when the queue is empty, so a burst of operations produces one file
		 * write. ClearOperation and StopOperation lock saving again, so they never trigger a write,
		 * and after a Stop the changes applied before it are not written either.
		 */
		private void onThreadExecute() throws Exception {
			BaseOperation lBaseOperation = getNextOperation();
			if (lBaseOperation == null) {
				save();
				return;
			}
			if (lBaseOperation instanceof ClearOperation) {
				mMeuPedido = new MeuPedido();
				mItemList.clear();
				mExecute = true;
				mSaveLocked = true;
				return;
			}
			else if (lBaseOperation instanceof StopOperation) {
				mExecute = false;
				mSaveLocked = true;
				return;
			}
			else if (!mExecute) {
				// Operations arriving after a Stop are dropped, not kept for later.
				Log.d(PedidoWTF.class.getSimpleName(), "Pulando operação");
				return;
			}
			if (lBaseOperation instanceof ItemOperation) {
				ItemOperation lItemOperation = (ItemOperation) lBaseOperation;
				Item lItem = lItemOperation.getItem();
				switch (lItemOperation.getItemOperationType()) {
					case ADD:
						addFileItem(lItem);
						break;
					case REMOVE:
						removeFileItem(lItem);
						break;
					// UPDATE behaves like ADD: the item with the same sequence is replaced.
					case UPDATE:
						addFileItem(lItem);
						break;
				}
			} else if (lBaseOperation instanceof PedidoOperation) {
				// Header changes replace the whole snapshot and are never merged into it.
				mMeuPedido = ((PedidoOperation)lBaseOperation).getPedido();
			}
			// Any applied change unlocks saving, so the next empty queue writes the file.
			mSaveLocked = false;
		}

		@SuppressWarnings("ConstantConditions")
		private void save() throws Exception {
			// Locking before writing means a write that throws is not retried until another change
			// arrives.
			if (mSaveLocked) return;
			mSaveLocked = true;
			String lJsonPedido = mMeuPedido.toJSON();
			// The order JSON is written without its closing brace, and a comma-led empty "mItens"
			// array is cut out, so the items from mItemList can be appended and the object closed
			// with "]}" below. This relies on MeuPedido.mItens staying empty and on Gson's compact
			// output.
			lJsonPedido = lJsonPedido.substring(0, lJsonPedido.lastIndexOf('}'));
			lJsonPedido = lJsonPedido.replaceAll(",\"mItens\":\\[]", "");
			for (int i = 0; i < mItemList.size(); i++)
				mItemList.get(i).toJSON();
			// The JSON text is built before taking the lock; only the file steps hold it.
			synchronized (mFileSync) {
				Log.d(PedidoWTF.class.getSimpleName(), "saveFileStart");

				// New content goes to _tmp1 first, and _tmp2 briefly holds the previous file while
				// the new one is moved into place; leftovers of both are deleted first.
				String lFilePath1 = mPath + "_tmp1";
				String lFilePath2 = mPath + "_tmp2";
				deleteFile(lFilePath1);
				deleteFile(lFilePath2);
				// With two items A and B the file is the header text without its closing brace,
				// then ",\n"mItens": [A,\nB]}"; with no items it ends in "[]}".
				try (OutputStreamWriter lOutputStreamWriter = new OutputStreamWriter(new FileOutputStream(lFilePath1))) {
					lOutputStreamWriter.write(lJsonPedido);
					lOutputStreamWriter.write(",\n\"mItens\": [");
					for (int i = 0; i < mItemList.size(); i++) {
						lOutputStreamWriter.write(mItemList.get(i).toJSON() + ((i < mItemList.size() - 1) ? ",\n" : ""));
					}
					lOutputStreamWriter.write("]}");
				}

				// The old file moves aside before the new one takes its name and is deleted only
				// afterwards.
				renameFile(mPath, lFilePath2);
				renameFile(lFilePath1, mPath);
				deleteFile(lFilePath2);
				Log.d(PedidoWTF.class.getSimpleName(), "saveFileFinish");
			}
		}

		private void deleteFile(String pPath) {
			new File(pPath).delete();
		}

		/**
		 * Exceptions are logged and swallowed, so save goes on with its next step.
		 */
		private void renameFile(String pPathOld, String pPathNew) {
			try {
				new File(pPathOld).renameTo(new File(pPathNew));
			} catch (Exception e) {
				Log.e(PedidoWTF.class.getSimpleName(), "renameFile", e);
			}
		}

		/**
		 * Because Item.equals compares sequences, this drops any item with the same sequence and
		 * appends the new one at the end; for example sequences 1, 2, 3 with 2 updated become 1,
		 * 3, 2.
		 */
		private void addFileItem(Item pItem) {
			if (mItemList.contains(pItem))
				mItemList.remove(pItem);
			mItemList.add(pItem);
		}

		/**
		 * Removes the first item with the same sequence; an unknown sequence changes nothing.
		 */
		private void removeFileItem(Item pItem) {
			mItemList.remove(pItem);
		}

		/**
		 * Checked under the file lock, so the moment inside save between its two renames, when the
		 * file is briefly absent, is never seen as no file.
		 */
		public boolean existePedidoEmDigitacao() {
			synchronized (mFileSync) {
				return new File(mPath).exists();
			}
		}

		/**
		 * StopOperation is queued before the file is deleted, so operations still waiting in the
		 * queue are not saved and later ones are skipped.
		 */
		public void limparPedidoEmDigitacao() {
			addOperation(new StopOperation(), null);
			// Deleting under the file lock waits for a save already under way, so the delete lands
			// after its write.
			synchronized (mFileSync) {
				new File(mPath).delete();
			}
		}
	}

	/**
	 * Header snapshot serialized to the file. mItens is empty on each snapshot updatePedido or a
	 * ClearOperation creates, is filled only when Gson reads a file back, and load() empties it
	 * again before queuing it.
	 */
	@SuppressWarnings({"WeakerAccess", "unused"})
	private static class MeuPedido extends Base {
		private final ArrayList<Item> mItens;
		private int mEmpresa;
		private int mCadastro;
		private int mTipoPedido;
		private int mTransportadora;
		private int mVendedor;
		private int mVendedorExterno;
		private int mUsuario;
		private int mTabelaPreco;
		private int mFaturaPrazo;
		private String mSeuNroPedido;
		private String mContato;
		private String mObservacao;
		private Date mDataEmissao;
		private Date mDataPrevisao;
		private TiposPedido.PedidoFretePorConta mFrete;
		private TiposPedido.PedidoFinalidadeNfe mFinalidadeNfe;

		public MeuPedido() {
			super();
			mItens = new ArrayList<Item>();
		}

		public int getTipoPedido() { return mTipoPedido; }
		public void setTipoPedido(int pTipoPedido) { mTipoPedido = pTipoPedido; }

		public int getEmpresa() { return mEmpresa; }
		public void setEmpresa(int pEmpresa) { mEmpresa = pEmpresa; }

		public int getCadastro() { return mCadastro; }
		public void setCadastro(int pCadastro) { mCadastro = pCadastro; }

		public int getTransportadora() { return mTransportadora; }
		public void setTransportadora(int pTransportadora) { mTransportadora = pTransportadora; }

		public int getVendedor() { return mVendedor; }
		public void setVendedor(int pVendedor) { mVendedor = pVendedor; }

		public int getVendedorExterno() { return mVendedorExterno; }
		public void setVendedorExterno(int pVendedorExterno) { mVendedorExterno = pVendedorExterno; }

		public int getUsuario() { return mUsuario; }
		public void setUsuario(int pUsuario) { mUsuario = pUsuario; }

		public int getTabelaPreco() { return mTabelaPreco; }
		public void setTabelaPreco(int pTabelaPreco) { mTabelaPreco = pTabelaPreco; }

		public int getFaturaPrazo() { return mFaturaPrazo; }
		public void setFaturaPrazo(int pFaturaPrazo) { mFaturaPrazo = pFaturaPrazo; }

		public String getSeuNroPedido() { return mSeuNroPedido; }
		public void setSeuNroPedido(String pSeuNroPedido) { mSeuNroPedido = pSeuNroPedido; }

		public String getContato() { return mContato; }
		public void setContato(String pContato) { mContato = pContato; }

		public String getObservacao() { return mObservacao; }
		public void setObservacao(String pObservacao) { mObservacao = pObservacao; }

		public Date getDataEmissao() { return mDataEmissao; }
		public void setDataEmissao(Date pDataEmissao) { mDataEmissao = pDataEmissao; }

		public Date getDataPrevisao() { return mDataPrevisao; }
		public void setDataPrevisao(Date pDataPrevisao) { mDataPrevisao = pDataPrevisao; }

		public TiposPedido.PedidoFretePorConta getFrete() { return mFrete; }
		public void setFrete(TiposPedido.PedidoFretePorConta pFrete) { mFrete = pFrete; }

		public TiposPedido.PedidoFinalidadeNfe getFinalidadeNfe() { return mFinalidadeNfe; }
		public void setFinalidadeNfe(TiposPedido.PedidoFinalidadeNfe pFinalidadeNfe) { mFinalidadeNfe = pFinalidadeNfe; }

		public Item getItem(int i) { return mItens.get(i); }
	}

	/**
	 * Shared id and JSON serialization for Item and MeuPedido.
	 */
	@SuppressWarnings("unused")
	private static abstract class Base {
		private int mId;
		/**
		 * Transient, so Gson neither writes nor reads it.
		 */
		private transient String mJSON = null;

		public int getId() { return mId; }
		public void setId(int pId) { mId = pId; }

		/**
		 * Returns mJSON when set; otherwise serializes the object's fields, mId included, with a
		 * new Gson on each call.
		 */
		public String toJSON() {
			if (mJSON != null)
				return mJSON;
			Gson lGson = new Gson();
			return lGson.toJson(this);
		}
	}

	/**
	 * Marker type for queued work; the worker tells the kinds apart with instanceof.
	 */
	@SuppressWarnings("unused")
	private static abstract class BaseOperation {}
}
