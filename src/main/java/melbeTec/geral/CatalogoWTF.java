/*
 * Mirrors an order being typed, meaning a Pedido header and its items, into a JSON file in the
 * app's files directory, so that load can later rebuild the Pedido from that file. Edits become
 * operations queued on one of two static background threads, one for the normal file and one for
 * the barcode file. Each thread applies its queue in order to an in-memory header and item list
 * and rewrites its file whenever the queue runs empty. An instance must call init or initBarcode
 * first. That makes it the thread's owner and queues a Clear, and until then its operations are
 * dropped or skipped. load reads the barcode file if one exists and otherwise the normal one,
 * fills the Pedido, and returns the operations to replay.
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

public class CatalogoWTF extends WorkThreadFile {
  /**
   * Both names resolve under the app's files directory through getPath, and the save routine also
   * uses them as the base for its "_tmp1" and "_tmp2" files.
   */
  private final static String FILE_NAME = "catalogo_digitacao.json";
  private final static String FILE_NAME_BARCODE = "catalogo_digitacao_barcode.json";

  /**
   * Created lazily by getThread and shared by every CatalogoWTF instance, so at most one thread
   * ever writes each file.
   */
  private static WorkThread sWorkThread = null;
  private static WorkThread sWorkThreadBarcode = null;

  /**
   * Names of Pedido fields whose change makes the listener from setFieldOnChange queue a fresh
   * header snapshot through updatePedido. A change to any other field queues nothing.
   */
  private final static String[] CAMPOS_PEDIDO = new String[]
      {
          "_id"
          , "fk_empresa"
          , "fk_cliente"
          , "fk_tipo_pedido"
          , "fk_transportadora"
          , "fk_vendedor"
          , "fk_vendedor_externo"
          , "fk_usuario_ped"
          , "fk_tabela_preco"
          , "fk_fatura_prazo"
          , "seu_nro_pedido"
          , "contato"
          , "observacao"
          , "data_emissao"
          , "data_previsao"
          , "frete_por_conta"
          , "finalidade_nfe"
      };

  /**
   * Item field names that trigger updateItem through the listener added in addItem. Changes
   * reported through the calculation listener queue an update regardless of the field.
   */
  private final static String[] CAMPOS_ITEM = new String[]
      {
          "_id"
          , "fk_produto"
          , "fk_codigo_barra"
          , "fk_tabela_preco"
          , "sequencia"
      };

  /**
   * Picks which of the two shared threads, and so which file, this instance feeds.
   */
  private final boolean mBarcode;

  /**
   * Uses the normal file, not the barcode file.
   */
  public CatalogoWTF()
  { this(false);
  }
  
  public CatalogoWTF(boolean barcode)
  { mBarcode = barcode;
  }

  private WorkThread getWorkThread()
  { return getThread(mBarcode);
  }

  /**
   * If an order is already being typed, load runs first and fills the Pedido from the file. Its
   * returned operations are queued after the Clear, so the thread's memory is rebuilt to match
   * what was loaded and the next save rewrites the file.
   */
  @Override
  public void init(final Pedido pedido, boolean pedidoExistenteEmDigitacao) throws Exception
  { ArrayList<BaseOperation> operacoes = pedidoExistenteEmDigitacao ? load(pedido) : null;
    // Registers on the Pedido a listener that queues a header snapshot when a field in
    // CAMPOS_PEDIDO changes. Item changes are tracked separately in addItem.
    setFieldOnChange(pedido);
    // Ownership must be set before queuing, because addOperation and addOperationList drop
    // anything from an instance that is not the current owner.
    getWorkThread().setOwner(this);
    getWorkThread().addOperation(new ClearOperation(), this);
    getWorkThread().addOperationList(operacoes, this);
  }

  //<editor-fold desc="Barcode">
  public void initBarcode(Pedido pedido)
  { getWorkThread().setOwner(this);
    // Unlike init, nothing is read from disk and no field listeners are registered. The snapshot
    // is rebuilt from each of the Pedido's current items followed by its header, and later barcode
    // changes arrive through addBarcodeItem, removeBarcodeItem and updateBarcodeItem.
    getWorkThread().addOperation(new ClearOperation(), this);
    loadItens(pedido.getPedidoItens());
    updatePedido(pedido);
  }

  /**
   * Queues one ADD with full properties for each item, in list order.
   */
  private void loadItens(ArrayList<PedidoItem> itens)
  { for (int i = 0; i < itens.size(); i++)
      getWorkThread().addOperation(createItemPropertyOperation(itens.get(i), ItemOperationType.ADD), this);
  }

  /**
   * Copies only sequence, barcode id, value and quantity. Every other Item field stays 0, and the
   * sequence is what identifies the item in the thread's list.
   */
  private Item parcelableToItem(BarcodeReaderProdutoParcelable produto)
  { Item item = new Item();
    item.setSequencia(produto.getSequencia());
    item.setCodBarra(produto.getIdCodBarra());
    item.setValor(produto.getValor());
    item.setQuantidade(produto.getQuantidade());
    return item;
  }

  /**
   * ADD and UPDATE are handled the same way by the thread: any item with the same sequence is
   * replaced.
   */
  public void addBarcodeItem(BarcodeReaderProdutoParcelable produto)
  { getWorkThread().addOperation(new ItemOperation(ItemOperationType.ADD, parcelableToItem(produto)), this);
  }

  /**
   * Removal matches by sequence only, through Item.equals.
   */
  public void removeBarcodeItem(BarcodeReaderProdutoParcelable produto)
  { getWorkThread().addOperation(new ItemOperation(ItemOperationType.REMOVE, parcelableToItem(produto)), this);
  }

  public void updateBarcodeItem(BarcodeReaderProdutoParcelable produto)
  { getWorkThread().addOperation(new ItemOperation(ItemOperationType.UPDATE, parcelableToItem(produto)), this);
  }
  //</editor-fold>

  //<editor-fold desc="Funções de carregamento/recuperação do catálogo">
  public ArrayList<BaseOperation> load(Pedido pedido) throws Exception
  { ArrayList<BaseOperation> result = new ArrayList<BaseOperation>();
    // Any exception inside this block clears both files and queues Stop on both threads, then is
    // rethrown. This covers a missing file, which makes FileReader throw.
    try
    { //Verifica se o pedido está em digitação somente no outro catálogo...
      // When the barcode file exists it takes precedence. The normal file is deleted and the order
      // is read from the barcode file, which is then deleted too. The caller's init then writes
      // the data into this instance's own file.
      boolean limparBarcode = getThread(true).existePedidoEmDigitacao();
      if (limparBarcode)
      { getThread(false).limparPedidoEmDigitacao();
      }
      // getThread(limparBarcode) selects the barcode thread exactly when the barcode file exists,
      // and the normal thread otherwise.
      MeuPedido meuPedido = getThread(limparBarcode).loadPedidoFromFile();
      if (limparBarcode)
      { getThread(true).limparPedidoEmDigitacao();
      }

      // The thread moves each added or updated item to the end of its list, so the file holds
      // last-touched order. Sorting by sequence restores typing order, for example saved sequences
      // 1,3,2 load as 1,2,3.
      sortItensList(meuPedido);

      //Recupera o pedido, caso existir
      if (meuPedido.getId() == 0)
        pedido.Novo();
      else
        PedidoDB.getInstance().getPedido(meuPedido.getId(), pedido);

      //Preenche o pedido
      pedido.setState(BaseCadastro.BaseCadastroState.LOADING);
      // The state is set to LOADING for the fill, and the finally block below puts it back to
      // BROWSING even when a setter or executeCalculo throws.
      try
      { pedido.setEmpresaInteger(meuPedido.getEmpresa());
        pedido.setCadastroInteger(meuPedido.getCadastro());
        pedido.setTipoPedidoInteger(meuPedido.getTipoPedido());
        pedido.setTransportadoraInteger(meuPedido.getTransportadora());
        pedido.setVendedorInteger(meuPedido.getVendedor());
        pedido.setVendedorExternoInteger(meuPedido.getVendedorExterno());
        pedido.setSysUsuarioInteger(meuPedido.getUsuario());
        pedido.setTabelaPrecoInteger(meuPedido.getTabelaPreco());
        pedido.setFaturaPrazoInteger(meuPedido.getFaturaPrazo());
        pedido.setSeuNroPedido(meuPedido.getSeuNroPedido());
        pedido.setContato(meuPedido.getContato());
        pedido.setObservacao(meuPedido.getObservacao());
        pedido.setDataEmissao(meuPedido.getDataEmissao());
        pedido.setDataPrevisao(meuPedido.getDataPrevisao());
        pedido.setFretePorConta(meuPedido.getFrete());
        pedido.setFinalidadeNFE(meuPedido.getFinalidadeNfe());

        //Preenche os itens
        loadItens(pedido, meuPedido, result);

        //Chama o calculo do pedido
        pedido.executeCalculo(false);
      } finally
      { pedido.setState(BaseCadastro.BaseCadastroState.BROWSING);
      }
      // The items go back as their own operations; the header must hold none, as save() expects.
      meuPedido.mItens.clear();
      // The header operation comes after all item ADDs, so replaying the list rebuilds items first
      // and then sets the header.
      result.add(new PedidoOperation(meuPedido));
    } catch (Exception e)
    { limparPedidoEmDigitacao();
      Log.e("CatalogoWTF", "load", e);
      throw e;
    }
    return result;
  }

  /**
   * Ascending by sequence. Equal sequences keep their relative order, because Collections.sort is
   * stable.
   */
  private static void sortItensList(MeuPedido meuPedido)
  { Collections.sort(meuPedido.mItens, new Comparator<Item>()
    { @Override
      public int compare(Item item1, Item item2)
      { if (item1.getSequencia() > item2.getSequencia())
          return 1;
        else if (item1.getSequencia() < item2.getSequencia())
          return -1;
        return 0;
      }
    });
  }

  /**
   * Reconciles the Pedido's items with the file's items by id, then appends one ADD operation per
   * file item to result. For example, with Pedido item ids 10, 11 and 12 and file item ids 11 and
   * 0, items 10 and 12 are removed, item 11 is refilled, and a new item is created and added,
   * giving two ADD operations.
   */
  private static void loadItens(Pedido pedido, MeuPedido meuPedido, ArrayList<BaseOperation> result) throws Exception
  { //Remove do pedido os itens que não estão no arquivo
    ArrayList<PedidoItem> origem = pedido.getPedidoItens();
    ArrayList<Item> novoItens = meuPedido.mItens;
    // Walks backwards so that, if RemoveItem shrinks origem, the indices not yet visited still
    // point at the same items.
    for (int idxOrigem = origem.size() - 1; idxOrigem >= 0; idxOrigem--)
    { PedidoItem pedidoItem = origem.get(idxOrigem);
      boolean preservaItem = false;
      for (int idxNovos = 0; idxNovos < novoItens.size(); idxNovos++)
      { Item novoItem = novoItens.get(idxNovos);
        if (pedidoItem.getId().intValue() == novoItem.getId())
        { preservaItem = true;
          break;
        }
      }
      if (!preservaItem)
        pedido.RemoveItem(pedidoItem);
    }
    //Carrega dados antigos e adiciona novos itens
    for (int idxNovos = 0; idxNovos < novoItens.size(); idxNovos++)
    { Item novoItem = novoItens.get(idxNovos);
      // A file id of 0 means the item had no id when saved, because getInteger stores a null id as
      // 0. Such an item is created as new.
      PedidoItem pedidoItem = null;
      boolean adicionar = false;
      //Verifica se é um item existente
      if (novoItem.getId() != 0)
      { for (int idxOrigem = 0; idxOrigem < origem.size(); idxOrigem++)
        { PedidoItem pedidoItemOrigem = origem.get(idxOrigem);
          if (pedidoItemOrigem.getId().intValue() == novoItem.getId())
          { pedidoItem = pedidoItemOrigem;
            break;
          }
        }
      }
      else
      { adicionar = true;
        // The new item is only attached through AddItem after its fields are filled.
        pedidoItem = pedido.NovoItem();
        pedidoItem.Novo();
      }
      // A nonzero file id with no matching Pedido item aborts the load, and load's catch then
      // clears both files.
      if (pedidoItem == null)
        throw new ExceptionRes(R.string.item_pedido_nao_encontrado);

      pedidoItem.setState(BaseCadastro.BaseCadastroState.LOADING);
      try
      { pedidoItem.setSequencia(novoItem.getSequencia());
        pedidoItem.setProdutoInteger(novoItem.getProduto());
        pedidoItem.setFk_codigo_barraInteger(novoItem.getCodBarra());
        pedidoItem.setTabelaPrecoInteger(novoItem.getTabelaPreco());
        pedidoItem.setUnitValor(novoItem.getValor());
        pedidoItem.setQuantidade(novoItem.getQuantidade());
        pedidoItem.setSeguroValor(novoItem.getSeguro());
        pedidoItem.setFreteValor(novoItem.getFrete());
        pedidoItem.setAcrescimoValor(novoItem.getAcrescimoValor());
        pedidoItem.setDescontoValor(novoItem.getDescontoValor());
        pedidoItem.setAcrescimoPercentual(novoItem.getAcrescimoPercentual());
        pedidoItem.setDescontoPercentual(novoItem.getDescontoPercentual());
        if (adicionar)
        { pedido.AddItem(pedidoItem);
        }
      } finally
      { pedidoItem.setState(BaseCadastro.BaseCadastroState.BROWSING);
      }
      // The file's Item object itself is queued, so the replayed item list holds the same values
      // that were just loaded.
      result.add(new ItemOperation(ItemOperationType.ADD, novoItem));
    }
  }
  //</editor-fold>

  //<editor-fold desc="Adiciona observers no pedido para processar operações">
  private void setFieldOnChange(final Pedido pedido)
  { pedido.addFieldOnChangeListener(new BaseCadastro.FieldOnChangeListener()
    { @Override
      public void onChange(String field, Object value)
      { if (FuncoesUteis.stringIn(field, CAMPOS_PEDIDO))
          updatePedido(pedido);
      }
    });
  }

  /**
   * Called for each item placed in the Pedido. It registers two listeners that keep queuing
   * UPDATEs for this item, then queues its ADD with all properties.
   */
  @Override
  public void addItem(final PedidoItem pedidoItem)
  { BaseCadastro.FieldOnChangeListener onChangeListener = new BaseCadastro.FieldOnChangeListener()
    { @Override
      public void onChange(String field, Object value)
      { if (FuncoesUteis.stringIn(field, CAMPOS_ITEM))
          updateItem(pedidoItem);

      }
    };

    // Recalculation results reach the file through this listener even when the changed field is
    // not in CAMPOS_ITEM.
    PedidoItem.onCalculoAutomatico onCalcListener = new PedidoItem.onCalculoAutomatico()
    { @Override
      public void onCalculo(Object table)
      { updateItem(pedidoItem);
      }
    };

    pedidoItem.addFieldOnChangeListener(onChangeListener);
    pedidoItem.addOnCalculoListener(onCalcListener);
    getWorkThread().addOperation(createItemPropertyOperation(pedidoItem, ItemOperationType.ADD), this);
  }

  /**
   * Only the sequence is sent, since the thread finds the item to remove by sequence alone.
   */
  @Override
  public void removeItem(final PedidoItem pedidoItem)
  { getWorkThread().addOperation(createItemBaseOperation(pedidoItem, ItemOperationType.REMOVE), this);
  }

  /**
   * An item whose sequence is still 0 queues no update. Item equality is by sequence, so such an
   * update would match any other item with sequence 0.
   */
  private void updateItem(PedidoItem pedidoItem)
  { if (pedidoItem.getSequencia().intValue() == 0)
    { return;
    }
    getWorkThread().addOperation(createItemPropertyOperation(pedidoItem, ItemOperationType.UPDATE), this);
  }

  /**
   * Builds a header snapshot with no items, which is the form save expects. Null Integer keys are
   * stored as 0, and on load an id of 0 makes the Pedido start as new.
   */
  public void updatePedido(Pedido pedido)
  { MeuPedido meuPedido = new MeuPedido();
    meuPedido.setId(getInteger(pedido.getId()));
    meuPedido.setEmpresa(getInteger(pedido.getEmpresaInteger()));
    meuPedido.setCadastro(getInteger(pedido.getCadastroInteger()));
    meuPedido.setTipoPedido(getInteger(pedido.getTipoPedidoInteger()));
    meuPedido.setTransportadora(getInteger(pedido.getTransportadoraInteger()));
    meuPedido.setVendedor(getInteger(pedido.getVendedorInteger()));
    meuPedido.setVendedorExterno(getInteger(pedido.getVendedorExternoInteger()));
    meuPedido.setUsuario(getInteger(pedido.getSysUsuarioInteger()));
    meuPedido.setTabelaPreco(getInteger(pedido.getTabelaPrecoInteger()));
    meuPedido.setFaturaPrazo(getInteger(pedido.getFaturaPrazoInteger()));
    meuPedido.setSeuNroPedido(pedido.getSeuNroPedido());
    meuPedido.setContato(pedido.getContato());
    meuPedido.setObservacao(pedido.getObservacao());
    meuPedido.setDataEmissao(pedido.getDataEmissao());
    meuPedido.setDataPrevisao(pedido.getDataPrevisao());
    meuPedido.setFrete(pedido.getFretePorConta());
    meuPedido.setFinalidadeNfe(pedido.getFinalidadeNFE());
    getWorkThread().addOperation(new PedidoOperation(meuPedido), this);
  }

  /**
   * Maps null to 0 so the int fields of Item and MeuPedido can hold the value.
   */
  private int getInteger(Integer valor)
  { if (valor == null)
      return 0;
    return valor;
  }

  /**
   * The resulting Item carries only the sequence, and the thread's list uses that as its key.
   */
  private ItemOperation createItemBaseOperation(PedidoItem pedidoItem, ItemOperationType operationType)
  { ItemOperation itemOpera = new ItemOperation(operationType, new Item());
    itemOpera.getItem().setSequencia(pedidoItem.getSequencia());
    return itemOpera;
  }

  /**
   * Builds on the base operation and copies every persisted item property, with null Integer keys
   * stored as 0.
   */
  private ItemOperation createItemPropertyOperation(PedidoItem pedidoItem, ItemOperationType operationType)
  { ItemOperation itemOpera = createItemBaseOperation(pedidoItem, operationType);
    Item item = itemOpera.getItem();
    item.setId(getInteger(pedidoItem.getId()));
    item.setProduto(getInteger(pedidoItem.getProdutoInteger()));
    item.setCodBarra(getInteger(pedidoItem.getFk_codigo_barraInteger()));
    item.setTabelaPreco(getInteger(pedidoItem.getTabelaPrecoInteger()));
    item.setValor(pedidoItem.getUnitValor());
    item.setQuantidade(pedidoItem.getQuantidade());
    item.setAcrescimoValor(pedidoItem.getAcrescimoValor());
    item.setDescontoValor(pedidoItem.getDescontoValor());
    item.setAcrescimoPercentual(pedidoItem.getAcrescimoPercentual());
    item.setDescontoPercentual(pedidoItem.getDescontoPercentual());
    item.setSeguro(pedidoItem.getSeguroValor());
    item.setFrete(pedidoItem.getFreteValor());
    return itemOpera;
  }
  //</editor-fold>

  //<editor-fold desc="Objetos estáticos">
  private static synchronized String getPath(boolean barcode)
  { return ApplicationContext.get().getFilesDir().getPath() + "/" + (barcode ? FILE_NAME_BARCODE : FILE_NAME);
  }

  /**
   * True when either file exists, for example when only the barcode file is left.
   */
  static public synchronized boolean existePedidoEmDigitacao()
  { return getThread(false).existePedidoEmDigitacao() || getThread(true).existePedidoEmDigitacao();
  }

  /**
   * Queues Stop on both threads and deletes both files.
   */
  static public synchronized void limparPedidoEmDigitacao()
  { Log.d("CatalogoWTF", "limparPedidoEmDigitacao");
    getThread(false).limparPedidoEmDigitacao();
    getThread(true).limparPedidoEmDigitacao();
  }
  /**
   * Clears only the barcode file and its thread, leaving the normal one untouched.
   */
  static public synchronized void limparPedidoEmDigitacaoBarcode()
  { getThread(true).limparPedidoEmDigitacao();
  }

  /**
   * The method is static synchronized, so concurrent callers cannot create two threads for the
   * same file. Each new thread starts itself in its constructor.
   */
  static private synchronized WorkThread getThread(boolean barcode)
  { WorkThread result;
    if (!barcode)
    { result = sWorkThread;
      if (result == null)
      { result = new WorkThread(barcode);
        sWorkThread = result;
      }
    }
    else
    { result = sWorkThreadBarcode;
      if (result == null)
      { result = new WorkThread(barcode);
        sWorkThreadBarcode = result;
      }
    }
    return result;
  }
  //</editor-fold>

  //<editor-fold desc="Classes internas">
  private enum ItemOperationType
  { ADD
    , REMOVE
    , UPDATE
  }

  /**
   * Consumer of one file's operation queue. Callers add operations from any thread, while the
   * in-memory header, item list and the mExecute and mSaveLocked flags are read and written only
   * inside run.
   */
  private static class WorkThread extends Thread implements Runnable
  { private final Object mFileSync = new Object();
    private final String mPath;
    /**
     * Current header snapshot. It is replaced whole by a PedidoOperation and reset by Clear.
     */
    private MeuPedido mMeuPedido;
    private final List<BaseOperation> mOperationList;
    /**
     * Items to write, kept unique by sequence through Item.equals.
     */
    private final ArrayList<Item> mItemList;
    /**
     * Only operations from this instance, or with a null owner, are accepted. It is guarded by the
     * WorkThread's own monitor.
     */
    private CatalogoWTF mOwner;
    private boolean mExecute;
    /**
     * Starts locked so nothing is written until an operation has been applied after a Clear.
     */
    private boolean mSaveLocked = true;

    private WorkThread(boolean barcode)
    { super();
      mPath = getPath(barcode);
      mMeuPedido = new MeuPedido();
      mOperationList = Collections.synchronizedList(new ArrayList<BaseOperation>());
      mItemList = new ArrayList<Item>();
      // The thread runs as soon as it is built, but it applies nothing until the first Clear.
      start();
    }

    private void setOwner(CatalogoWTF owner)
    { synchronized (this)
      { mOwner = owner;
      }
    }

    private CatalogoWTF getOwner()
    { synchronized (this)
      { return mOwner;
      }
    }

    /**
     * Takes the head of the queue, so operations are handled first in, first out. The lock makes
     * taking and removing one step against concurrent adds.
     */
    private BaseOperation getNextOperation()
    { synchronized (mOperationList)
      { for (Iterator<BaseOperation> iterator = mOperationList.iterator(); iterator.hasNext(); )
        { BaseOperation operation = iterator.next();
          iterator.remove();
          return operation;
        }
        return null;
      }
    }

    /**
     * Operations from an instance that is no longer the owner are dropped, for example listeners
     * still attached to an older Pedido after a newer init.
     */
    private void addOperation(BaseOperation operation, CatalogoWTF owner)
    { if (owner == null || owner == getOwner())
      { Log.d("CatalogoWTF", "addOperation, " + operation.getClass().getSimpleName());
        mOperationList.add(operation);
      }
    }

    /**
     * A null list is ignored. Unlike addOperation, a null owner is accepted only while no owner is
     * set.
     */
    private void addOperationList(List<BaseOperation> operations, CatalogoWTF owner)
    { if (operations != null && owner == getOwner())
        mOperationList.addAll(operations);
    }

    /**
     * Holding the file lock keeps the read from running between the two renames in save, when the
     * file briefly does not exist.
     */
    private MeuPedido loadPedidoFromFile() throws Exception
    { synchronized (mFileSync)
      { Gson gson = new Gson();
        try (FileReader reader = new FileReader(mPath))
        { return gson.fromJson(new JsonReader(reader), MeuPedido.class);
        }
      }
    }

    /**
     * Loops for the life of the process, handling one operation or one save per pass, then
     * sleeping 1 ms. Exceptions are logged and the loop carries on.
     */
    @Override
    public void run()
    { while (true)
      { try
        { onThreadExecute();
          sleep(1);
        } catch (Exception e)
        { Log.e("CatalogoWTF", "erro", e);
        }
      }
    }

    /**
     * Operations are applied in queue order. Clear resets the in-memory order and re-enables
     * execution. Stop disables execution and locks saving, so every later Item/Pedido operation
     * is dropped and nothing is written until the next Clear. Before the first Clear, mExecute
     * is false, so nothing is applied or saved.
     */
    private void onThreadExecute() throws Exception
    { BaseOperation nextOpera = getNextOperation();
      // Saving only when the queue is empty groups a burst of edits into one write. For example,
      // twenty queued UPDATEs produce a single save after the last one.
      if (nextOpera == null)
      { save();
      }
      else
      { //Executa a operação de limpeza, ela sempre é executada
        if (nextOpera instanceof ClearOperation)
        { mMeuPedido = new MeuPedido();
          mItemList.clear();
          mExecute = true;
          mSaveLocked = true;
        }
        else if (nextOpera instanceof StopOperation)
        { mExecute = false;
          mSaveLocked = true;
        }
        else if (!mExecute)
        { Log.d("CatalogoWTF", "Pulando operação");
          return;
        }
        else
        { if (nextOpera instanceof ItemOperation)
          { ItemOperation itemOpera = (ItemOperation) nextOpera;
            Item item = itemOpera.getItem();
            // ADD and UPDATE both replace any item with the same sequence and move it to the end.
            // For example, sequences [1,2,3] followed by an UPDATE of 2 give [1,3,2].
            switch (itemOpera.getItemOperationType())
            { case ADD:
              case UPDATE:
                addFileItem(item);
                break;
              case REMOVE:
                removeFileItem(item);
                break;
            }
          }
          else if (nextOpera instanceof PedidoOperation)
          { PedidoOperation pedidoOpera = (PedidoOperation) nextOpera;
            // The header's own item list is not written. save writes the items from mItemList
            // instead.
            mMeuPedido = pedidoOpera.getPedido();
          }
          // Any applied Item or Pedido operation marks the state as needing a write.
          mSaveLocked = false;
        }
      }
    }

    private void save() throws Exception
    { if (mSaveLocked)
      { return;
      }
      // The lock is set before writing, so if the write throws, no retry happens until another
      // operation is applied.
      mSaveLocked = true;
      String jsonHead = mMeuPedido.toJSON();
      // Gson writes the order as one object ending in "}". That last "}" is cut so the items
      // array can be appended by hand. The empty "mItens":[] is stripped because updatePedido
      // always sends a MeuPedido with no items. For example {"mId":5,"mItens":[]} becomes {"mId":5
      // and the code below closes it with ,"mItens": [ ... ]}.
      jsonHead = jsonHead.substring(0, jsonHead.lastIndexOf('}'));
      jsonHead = jsonHead.replaceAll(",\"mItens\":\\[]", "");
      for (int i = 0; i < mItemList.size(); i++)
      { mItemList.get(i).toJSON();
      }
      synchronized (mFileSync)
      { Log.d("CatalogoWTF", "saveFileStart");
        // The new content goes to _tmp1. The current file is moved to _tmp2, then _tmp1 is renamed
        // into place, and only then is _tmp2 deleted. Both names are deleted first in case an
        // earlier save stopped partway.
        String tmpFile1 = mPath + "_tmp1";
        String tmpFile2 = mPath + "_tmp2";
        deleteFile(tmpFile1);
        deleteFile(tmpFile2);
        try (OutputStreamWriter writer = new OutputStreamWriter(new FileOutputStream(tmpFile1)))
        { writer.write(jsonHead);
          writer.write(",\n\"mItens\": [");
          for (int i = 0; i < mItemList.size(); i++)
          { String jsonItem = mItemList.get(i).toJSON();
            // Items are joined by a comma and newline with none after the last. For example, two
            // items give [{...},\n{...}]}.
            writer.write(jsonItem + (i < mItemList.size() - 1 ? ",\n" : ""));
          }
          writer.write("]}");
        }
        renameFile(mPath, tmpFile2);
        renameFile(tmpFile1, mPath);
        deleteFile(tmpFile2);
        Log.d("CatalogoWTF", "saveFileFinish");
      }
    }

    /**
     * File.delete returns false for a missing file, so a leftover temp file that is absent causes
     * no error.
     */
    private void deleteFile(String path)
    { new File(path).delete();
    }

    /**
     * Exceptions are logged and swallowed, so save goes on to the next step.
     */
    private void renameFile(String from, String to)
    { try
      { new File(from).renameTo(new File(to));
      } catch (Exception e)
      { Log.e("CatalogoWTF", "renameFile", e);
      }
    }

    /**
     * Both contains and remove use Item.equals, which compares sequence only, so the new object
     * replaces the old one at the end of the list.
     */
    private void addFileItem(Item item)
    { if (mItemList.contains(item))
        mItemList.remove(item);
      mItemList.add(item);
    }

    private void removeFileItem(Item item)
    { mItemList.remove(item);
    }

    /**
     * Checked under the file lock so the check cannot fall between save's two renames, when the
     * path is briefly absent.
     */
    public boolean existePedidoEmDigitacao()
    { synchronized (mFileSync)
      { return new File(mPath).exists();
      }
    }

    /**
     * Stop is queued so that operations still waiting are not saved and later ones are skipped.
     * The file is deleted under the same lock used for reading and saving it.
     */
    public void limparPedidoEmDigitacao()
    { addOperation(new StopOperation(), null);
      // The delete waits for any save already holding the lock.
      synchronized (mFileSync)
      { new File(mPath).delete();
      }
    }
  }

  /**
   * One order item as stored in the file. Its JSON key names are the field names, which the
   * persisted files depend on.
   */
  private static class Item extends Base
  { private int mProduto;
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

    private Item()
    { super();
    }

    public int getProduto()
    { return mProduto;
    }

    public void setProduto(int produto)
    { mProduto = produto;
    }

    public int getCodBarra()
    { return mCodBarra;
    }

    public void setCodBarra(int codBarra)
    { mCodBarra = codBarra;
    }

    public int getTabelaPreco()
    { return mTabelaPreco;
    }

    public void setTabelaPreco(int tabelaPreco)
    { mTabelaPreco = tabelaPreco;
    }

    public int getSequencia()
    { return mSequencia;
    }

    public void setSequencia(int sequencia)
    { mSequencia = sequencia;
    }

    public float getValor()
    { return mValor;
    }

    public void setValor(float valor)
    { mValor = valor;
    }

    public float getQuantidade()
    { return mQuantidade;
    }

    public void setQuantidade(float quantidade)
    { mQuantidade = quantidade;
    }

    public float getAcrescimoValor()
    { return mAcrescimoValor;
    }

    public void setAcrescimoValor(float acrescimoValor)
    { mAcrescimoValor = acrescimoValor;
    }

    public float getDescontoValor()
    { return mDescontoValor;
    }

    public void setDescontoValor(float descontoValor)
    { mDescontoValor = descontoValor;
    }

    public float getAcrescimoPercentual()
    { return mAcrescimoPercentual;
    }

    public void setAcrescimoPercentual(float acrescimoPercentual)
    { mAcrescimoPercentual = acrescimoPercentual;
    }

    public float getDescontoPercentual()
    { return mDescontoPercentual;
    }

    public void setDescontoPercentual(float descontoPercentual)
    { mDescontoPercentual = descontoPercentual;
    }

    public float getSeguro()
    { return mSeguro;
    }

    public void setSeguro(float seguro)
    { mSeguro = seguro;
    }

    public float getFrete()
    { return mFrete;
    }

    public void setFrete(float frete)
    { mFrete = frete;
    }

    @Override
    public boolean equals(Object o)
    { if (this == o) return true;
      // Two items are equal exactly when their sequences match, whatever their other fields hold.
      Item item = (Item) o;
      return item.mSequencia == mSequencia;
    }
  }

  /**
   * Shared id and JSON serialization for the header and items. Gson serializes the runtime
   * subclass's fields plus mId.
   */
  private static abstract class Base
  { private int mId;
    /**
     * Marked transient, so Gson leaves it out of the file.
     */
    private transient String mJSON = null;

    public int getId()
    { return mId;
    }

    public void setId(int id)
    { mId = id;
    }

    public String toJSON()
    { String result = mJSON;
      if (result == null)
      { Gson gsonObject = new Gson();
        result = gsonObject.toJson(this);
      }
      return result;
    }
  }

  /**
   * Header as read from and written to the file. Gson names each key after its field, so the
   * "mItens" key that save writes by hand lands in mItens when the file is read back.
   */
  private static class MeuPedido extends Base
  { private int mTipoPedido;
    private int mEmpresa;
    private int mCadastro;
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
    /**
     * Filled only when Gson reads a file. Snapshots built by updatePedido leave it empty.
     */
    private final ArrayList<Item> mItens;

    public MeuPedido()
    { mItens = new ArrayList<Item>();
    }

    public int getTipoPedido()
    { return mTipoPedido;
    }

    public void setTipoPedido(int tipoPedido)
    { mTipoPedido = tipoPedido;
    }

    public int getEmpresa()
    { return mEmpresa;
    }

    public void setEmpresa(int empresa)
    { mEmpresa = empresa;
    }

    public int getCadastro()
    { return mCadastro;
    }

    public void setCadastro(int pessoa)
    { mCadastro = pessoa;
    }

    public int getTransportadora()
    { return mTransportadora;
    }

    public void setTransportadora(int transportadora)
    { mTransportadora = transportadora;
    }

    public int getVendedor()
    { return mVendedor;
    }

    public void setVendedor(int vendedor)
    { mVendedor = vendedor;
    }

    public int getVendedorExterno()
    { return mVendedorExterno;
    }

    public void setVendedorExterno(int vendedorExterno)
    { mVendedorExterno = vendedorExterno;
    }

    public int getUsuario()
    { return mUsuario;
    }

    public void setUsuario(int usuario)
    { mUsuario = usuario;
    }

    public int getTabelaPreco()
    { return mTabelaPreco;
    }

    public void setTabelaPreco(int tabelaPreco)
    { mTabelaPreco = tabelaPreco;
    }

    public int getFaturaPrazo()
    { return mFaturaPrazo;
    }

    public void setFaturaPrazo(int faturaPrazo)
    { mFaturaPrazo = faturaPrazo;
    }

    public String getSeuNroPedido()
    { return mSeuNroPedido;
    }

    public void setSeuNroPedido(String seuNroPedido)
    { mSeuNroPedido = seuNroPedido;
    }

    public String getContato()
    { return mContato;
    }

    public void setContato(String contato)
    { mContato = contato;
    }

    public String getObservacao()
    { return mObservacao;
    }

    public void setObservacao(String observacao)
    { mObservacao = observacao;
    }

    public Date getDataEmissao()
    { return mDataEmissao;
    }

    public void setDataEmissao(Date dataEmissao)
    { mDataEmissao = dataEmissao;
    }

    public Date getDataPrevisao()
    { return mDataPrevisao;
    }

    public void setDataPrevisao(Date dataPrevisao)
    { mDataPrevisao = dataPrevisao;
    }

    public TiposPedido.PedidoFretePorConta getFrete()
    { return mFrete;
    }

    public void setFrete(TiposPedido.PedidoFretePorConta frete)
    { mFrete = frete;
    }

    public TiposPedido.PedidoFinalidadeNfe getFinalidadeNfe()
    { return mFinalidadeNfe;
    }

    public void setFinalidadeNfe(TiposPedido.PedidoFinalidadeNfe finalidadeNfe)
    { mFinalidadeNfe = finalidadeNfe;
    }

    /**
     * Returns by position, so index must be within 0 and the item count minus one.
     */
    public Item getItem(int index)
    { return mItens.get(index);
    }
  }

  /**
   * Pairs an action with the Item it applies to. For REMOVE only the Item's sequence matters.
   */
  private static class ItemOperation extends BaseOperation
  { private final ItemOperationType mItemOperationType;
    private final Item mItem;

    protected ItemOperation(ItemOperationType itemOperationType, Item item)
    { super();
      mItemOperationType = itemOperationType;
      mItem = item;
    }

    public ItemOperationType getItemOperationType()
    { return mItemOperationType;
    }

    public Item getItem()
    { return mItem;
    }
  }

  /**
   * Marker operations: Clear resets the thread's memory and enables execution, and Stop disables
   * execution until the next Clear.
   */
  private static class ClearOperation extends BaseOperation
  { }
  private static class StopOperation extends BaseOperation
  { }
  /**
   * Carries a complete header snapshot that replaces the thread's current one.
   */
  private static class PedidoOperation extends BaseOperation
  { private final MeuPedido mPedido;
    private PedidoOperation(MeuPedido pedido)
    { super();
      mPedido = pedido;
    }

    public MeuPedido getPedido()
    { return mPedido;
    }
  }

  /**
   * Empty base type, so the queue can hold every operation kind, which the thread tells apart with
   * instanceof.
   */
  private static abstract class BaseOperation
  { }
  //</editor-fold>
}
