/*
 * Shows and edits the secondary data of a gourmet order and lets a table order move to another
 * table. That data covers the client, the number of people, the ficha number, the delivery address
 * and the read-only header fields. Inicializar must be called with the order before the activity
 * is created, since onActivityCreated reads mPedido. The activity must implement
 * PedidoVendaFragListener, which supplies the order type and whether the order is finalized.
 * Client lookups, the address dialog and the table switch all write into the same order object,
 * and the address block is refreshed after address changes.
 */
package br.com.syrotix.gourmet.fragment.movimento;

import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import bindroid.BindingMode;
import bindroid.converters.ToStringConverter;
import bindroid.ui.EditTextTextPropertyInteger;
import bindroid.ui.EditTextTextPropertyString;
import bindroid.ui.UiBinder;
import bindroid.utils.Property;

import br.com.syrotix.gourmet.R;
import br.com.syrotix.gourmet.bd.regiaoentrega.RegiaoEntregaDB;
import br.com.syrotix.gourmet.dialog.EnderecoEntregaDialog;
import br.com.syrotix.gourmet.dialog.InputDialog;
import br.com.syrotix.gourmet.model.geral.ParametrosGourmet;
import br.com.syrotix.gourmet.model.pedido.PedidoGourmet;

import com.embarcadero.javaandroid.TJSONArray;
import com.embarcadero.javaandroid.TJSONObject;

import futura.android.basedados.br.BaseDados;
import futura.android.consulta.dinamica.br.DinamicaConsultaView;
import futura.android.mensage.br.MensagemView;
import futura.android.util.br.FuncoesUteis;

import melbeTec.fragment.BaseFragment;
import melbeTec.model.pedido.Pedido;
import melbeTec.replicador.controle.ControleReplicacaoGetRegistros;
import melbeTec.replicador.core.ReplicadorSincronoRunnable;
import melbeTec.view.ConsultaView;

import java.text.DateFormat;
import java.util.Locale;

public class PedidoVendaOutrasInfoFrag extends BaseFragment implements android.view.View.OnClickListener,
													DinamicaConsultaView.DinamicaConsultaResult, RegiaoEntregaDB.OnRegiaoEntregaTaxa {

	/**
	 * Order shared with the hosting screen; every binding and callback here reads or writes this
	 * object, so it must be set through Inicializar first.
	 */
	protected PedidoGourmet mPedido;
	protected PedidoVendaOutrasInfoFragListener mListener;
	/**
	 * Numeric input dialog created with the view and reused by trocaMesa, whose callbacks read the
	 * typed table number back from it.
	 */
	private InputDialog Dialog;

	public interface PedidoVendaOutrasInfoFragListener {
		public void onNovoEndereco();
	}

	public interface IOnClienteTaxaEntrega {
		public void onSelectEndereco();
	}

	/**
	 * Notified after an address is chosen, and only when the delivery fee is set per client.
	 */
	private IOnClienteTaxaEntrega mClienteTaxaListener;

	/**
	 * Stores the reported fee directly on the order.
	 */
	@Override
	public void onGetTaxa(Float TaxaEntrega) {
		mPedido.setEntregaTaxaValor(TaxaEntrega);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View v = inflater.inflate(R.layout.fragment_ped_venda_outras_info, null);
		Dialog = new InputDialog();
		return v;
	}

	/**
	 * Must run before onActivityCreated; it only stores references and does not refresh the view.
	 */
	public void Inicializar(PedidoGourmet pPedido, PedidoVendaOutrasInfoFragListener pListener, IOnClienteTaxaEntrega pClienteTaxaEntregaListener) {
		mPedido = pPedido;
		mListener = pListener;
		mClienteTaxaListener = pClienteTaxaEntregaListener;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		try {
			// The activity is cast to PedidoVendaFragListener in several places below, so a
			// missing interface becomes an error message here instead of a ClassCastException
			// later.
			if (!(getActivity() instanceof PedidoVendaFragListener))
				throw new Exception("Interface PedidoVendaFragListener não implementada!");
			iniciaComponentes();
			dataBinding();
			setLayout();
			setLayoutEnderecoEntrega();
		} catch (Exception e) {
			Log.e(getClass().getSimpleName(), "onActivityCreated", e);
			MensagemView.show(getActivity(), FuncoesUteis.getExceptionMessage(e), MensagemView.MensageTipo.ERRO);
		}
	}

	public void iniciaComponentes() {
		// A finalized order leaves the client label and address area without click listeners, so
		// neither the client lookup nor the address dialog can be opened.
		if(!isPedidoFinalizado()){
			getView().findViewById(R.id.PedVendaOutrasInfoFrag_tvCliente).setOnClickListener(this);
			getView().findViewById(R.id.PedVendaOutrasInfoFrag_lyEnderecoEntregaPrincipal).setOnClickListener(this);
		}

		getView().findViewById(R.id.PedVendaOutrasInfoFrag_edCliente).setEnabled(!isPedidoFinalizado());
		getView().findViewById(R.id.PedVendaOutrasInfoFrag_BtnTrocarMesa).setOnClickListener(this);
		getView().findViewById(R.id.PedVendaOutrasInfoFrag_BtnTrocarMesa).setEnabled(!isPedidoFinalizado());

		Button btnTrocarMesa = (Button) getView().findViewById(R.id.PedVendaOutrasInfoFrag_BtnTrocarMesa);
		// The table button stays only for table orders; for any other type it is removed from the
		// layout.
		if(((PedidoVendaFragListener) getActivity()).getTipoPedido() != Pedido.GourmetTipo.MESA){
			getView().findViewById(R.id.PedVendaOutrasInfoFrag_BtnTrocarMesa).setVisibility(View.GONE);
		}
	}

	private boolean isPedidoFinalizado(){
		return ((PedidoVendaFragListener)getActivity()).isPedidoFinalizado();
	}
	
	/**
	 * Binds each field by property name to the order or to its delivery address. Client number,
	 * people count and ficha number are two-way with focus as the trigger; the rest are display
	 * only. setLayout and setLayoutEnderecoEntrega call this again, so the address labels are
	 * bound to whatever address object the order holds at that moment.
	 */
	public void dataBinding() {
		// Nº Cliente
		UiBinder.bind(new EditTextTextPropertyInteger((EditText) getView().findViewById(
				R.id.PedVendaOutrasInfoFrag_edCliente), Property.OnBlinding.FOCUS), mPedido,	"CadastroInteger", BindingMode.TWO_WAY);
		// Nome do Cliente
		UiBinder.bind(getActivity(), R.id.PedVendaOutrasInfoFrag_tvCliente, "Text", 
													mPedido, "CadastroFantasia", BindingMode.ONE_WAY);
		// Nº Pessoas
		UiBinder.bind(new EditTextTextPropertyInteger(
				(EditText) getView().findViewById(R.id.PedVendaOutrasInfoFrag_edNroPessoas), Property.OnBlinding.FOCUS),
				mPedido, "PessoasNaMesa", BindingMode.TWO_WAY);
		// Nº Pedido (Nº Fichas)
		UiBinder.bind(new EditTextTextPropertyString((EditText) getView()
				.findViewById(R.id.PedVendaOutrasInfoFrag_edNroMesa), Property.OnBlinding.FOCUS), mPedido, "NroFichaComanda",
				BindingMode.TWO_WAY);
		// Descrição Endereço
		UiBinder.bind(getActivity(), R.id.PedVendaOutrasInfoFrag_tvDescricao, "Text",
				mPedido.getEnderecoEntrega(), "Descricao", BindingMode.ONE_WAY);
		// Endereço Completo
		UiBinder.bind(getActivity(), R.id.PedVendaOutrasInfoFrag_tvEnderecoCompleto, "Text",
				mPedido.getEnderecoEntrega(), "EnderecoCompleto", BindingMode.ONE_WAY);
		// Bairro
		UiBinder.bind(getActivity(), R.id.PedVendaOutrasInfoFrag_tvBairro, "Text", mPedido.getEnderecoEntrega(),
				"Bairro", BindingMode.ONE_WAY);
		// Cidade
		UiBinder.bind(getActivity(), R.id.PedVendaOutrasInfoFrag_tvCidade, "Text", mPedido.getEnderecoEntrega(),
				"Cidade", BindingMode.ONE_WAY);
		// Empresa
		UiBinder.bind(getActivity(), R.id.PedVendaOutrasInfoFrag_tvEmpresa, "Text", mPedido, "EmpresaFantasia",
				BindingMode.ONE_WAY);
		// Tabela Preço
		UiBinder.bind(getActivity(), R.id.PedVendaOutrasInfoFrag_tvTabPreco, "Text", mPedido,
				"TabelaPrecoDescricao", BindingMode.ONE_WAY);
		// Tipo Pedido
		UiBinder.bind(getActivity(), R.id.PedVendaOutrasInfoFrag_tvTipoPedido, "Text", mPedido,
				"TipoPedidoDescricao", BindingMode.ONE_WAY);
		// Nº Pedido
		UiBinder.bind(getActivity(), R.id.PedVendaOutrasInfoFrag_tvNroPedido, "Text", mPedido, "NroPedido",
				BindingMode.ONE_WAY);
		// Data Emissão
		UiBinder.bind(getActivity(), R.id.PedVendaOutrasInfoFrag_tvDataEmissao, "Text", mPedido, "DataEmissao",
				BindingMode.ONE_WAY, new ToStringConverter(DateFormat.getDateInstance(DateFormat.SHORT, new Locale(
						"pt", "BR"))));
	}

	@Override
	public void onClick(View v) {
		// One handler serves the address area, the client label and the table button; the first
		// two are registered only when the order is not finalized.
		switch (v.getId()) {
		case R.id.PedVendaOutrasInfoFrag_lyEnderecoEntregaPrincipal:
			showEnderecoEntregaDialog();
			break;
		case R.id.PedVendaOutrasInfoFrag_tvCliente:
			ConsultaView.ConsultaCliente(v, getActivity(), this);
			break;
		case R.id.PedVendaOutrasInfoFrag_BtnTrocarMesa:
			trocaMesa();
			break;
		}
	}

	private void trocaMesa() {
		// Asks for a table number and maps it to the mesa row id through a local lookup on
		// nro_mesa. It then counts, through the replicator, the orders with status 1 on that id
		// before switching. Example: typing 7 whose row id is 12 counts orders with fk_mesa = 12.
		// A count of 0 switches at once, and a count of 2 asks for confirmation first.
		Dialog.ShowDialog(getActivity(), "Trocar para mesa:", InputDialog.InputDialogType.NUMERO,
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						try {
							final String fk_mesa = BaseDados.getInstance().getLoockup(String.valueOf(Dialog.getValueInt()), "mesa", "nro_mesa", "_id", "");
							// A null lookup means no local table has that number, so no query is
							// sent.
							if(fk_mesa == null){
								Toast.makeText(getContext(), "Número de mesa não econtrado.", Toast.LENGTH_LONG).show();
								return;
							}
							final ControleReplicacaoGetRegistros consulta = new ControleReplicacaoGetRegistros();
							consulta.setSQL("SELECT COUNT(id)ocupado FROM pedido WHERE (fk_mesa = "+fk_mesa+") AND (status = 1)");
							consulta.setOnFinalizada(new ReplicadorSincronoRunnable.ReplicacaoFinalizada() {
								@Override
								public void OnSucesso() {
									try {
										// Runs after the replicator query finishes; the typed
										// number is read again from the dialog for the message.
										if(existeMesaOcupada(consulta.getResult())){
											//A mesa lançada está ocupada.
											FuncoesUteis.Confirmacao(	"Mesa ocupada", 
											"A mesa número "+Dialog.getValueInt()+" está ocupada. Deseja abrir uma nova mesa com o mesmo número?", 
											getContext(), new DialogInterface.OnClickListener() {
										                @Override                        
										                public void onClick(DialogInterface dialog, int which) {
										                	try {
										                		// Accepting keeps the same table id, so the order
										                		// shares the table with the orders already counted
										                		// there.
										                		confirmaTroca(Integer.parseInt( fk_mesa ) );
															} catch (Exception e) {
																e.printStackTrace();
															}
										                }
										            }, new DialogInterface.OnClickListener() {           
										                @Override                        
										                public void onClick(DialogInterface dialog, int which) {
										                	Toast.makeText(getContext(), "Operação cancelada.", Toast.LENGTH_LONG).show();
										                }
										            });
										}else{
											//A mesa não está ocupada, como pode trocar para ela normalmente.
											confirmaTroca(Integer.parseInt( fk_mesa ));
										}
									} catch (Exception e) {
										onErro(e);	
									}									
								}
								@Override
								public void OnErro(String Msg) {
									onErro(new Exception(Msg));
								}
							});
							// Starts the query; its outcome arrives only through the callbacks
							// above.
							consulta.execute(getActivity());
						} catch (Exception e) {
							MensagemView.show(getActivity(), FuncoesUteis.getExceptionMessage(e), MensagemView.MensageTipo.ERRO);
						}
					}
				});
	}
	
	/**
	 * Takes the count from the first row under the key OCUPADO, the alias given in the query. A
	 * null or empty result throws instead of being read as a free table. Example: a value of "3"
	 * gives true, and "0" gives false.
	 */
	private boolean existeMesaOcupada(TJSONArray RetornoConsulta) throws Exception{
		if (RetornoConsulta == null || RetornoConsulta.size() == 0)
			throw new Exception("Não foi possível consultar as mesas livres.");
		
		TJSONObject row = (TJSONObject) RetornoConsulta.get(0); 
    	Object ocupado = row.get("OCUPADO").value;
		return Integer.parseInt(ocupado.toString()) > 0;
	}

	/**
	 * Sets the new table on the order and puts its number in the activity title. Failures are only
	 * printed, so the title may stay unchanged.
	 */
	private void confirmaTroca(Integer idMesa) {
		try {
			mPedido.setFk_mesaInteger(idMesa);
			getActivity().setTitle("Mesa: "+mPedido.getFk_mesa().getNroMesa());			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void OnResult(Object ReturnValue, Integer idTag) {
		try {
			// Only the lookup started from the client label is handled; results with other tags
			// are ignored.
			if (idTag == R.id.PedVendaOutrasInfoFrag_tvCliente) {
				Integer cadInteger = mPedido.getCadastroInteger();
				mPedido.setCadastroInteger((Integer) ReturnValue);
				// Compares old and new client with null handled on both sides. Going from null to
				// 15, or from 15 to 20, counts as a change, while 15 to 15 does not. A change
				// resets the order to counter pickup and reopens the address dialog, which then
				// lists the new client's addresses.
				if (cadInteger == null ? mPedido.getCadastroInteger() != null
						: !cadInteger.equals(mPedido.getCadastroInteger())) {
					setBalcao();
					showEnderecoEntregaDialog();
				}
			}
		} catch (Exception e) {
			MensagemView.show(getActivity(), "Erro ao consultar:" + FuncoesUteis.getExceptionMessage(e),
					MensagemView.MensageTipo.ERRO);
		}
	}

	public void showEnderecoEntregaDialog() {
		try {
			// The dialog receives the order's current client; each choice reaches the order
			// through the callbacks below.
			new EnderecoEntregaDialog().showDialog(getActivity(), mPedido.getCadastroInteger(),
					new EnderecoEntregaDialog.OnDeliveryDialog() {
						@Override
						public void onSelectBalcao() {
							try {
								setBalcao();
							} catch (Exception e) {
								MensagemView.show(getActivity(), e.getMessage(), MensagemView.MensageTipo.ERRO);
							}
						}

						@Override
						public void onSelectEndereco(Integer enderecoEntrega) {
							try {
								mPedido.setEnderecoEntregaInteger(enderecoEntrega);
								// The fee lookup reports to the activity cast as
								// OnRegiaoEntregaTaxa, so an activity without that interface makes
								// the cast throw, and the error message is shown.
								RegiaoEntregaDB.getInstance().getTaxaEntrega(getActivity(), mPedido,
										(RegiaoEntregaDB.OnRegiaoEntregaTaxa) getActivity());
								if(ParametrosGourmet.getInstance().getTipoTaxaEntrega() == ParametrosGourmet.TipoTaxaEntregaTipo.PorCliente){
									mClienteTaxaListener.onSelectEndereco();
								}
							} catch (Exception e) {
								MensagemView.show(getActivity(), e.getMessage(), MensagemView.MensageTipo.ERRO);
							}
							// Runs even when the fee lookup failed, so the address block still
							// matches the address already set on the order.
							setLayoutEnderecoEntrega();
						}

						@Override
						public void onNewEndereco() {
							if (mListener != null) {
								mListener.onNovoEndereco();
							}
						}

						@Override
						public void onCancel() {
						}
					});
		} catch (Exception e) {
			MensagemView.show(getActivity(), e.getMessage(), MensagemView.MensageTipo.ERRO);
		}
	}

	/**
	 * Address 0 marks counter pickup. If setting it throws, the error is dropped when the order
	 * already has no address (null or 0) and rethrown only while a nonzero address is still set.
	 */
	private void setBalcao() throws Exception {
		try {
			mPedido.setEnderecoEntregaInteger(0);
		} catch (Exception e) {
			if (mPedido.getEnderecoEntregaInteger() != null && mPedido.getEnderecoEntregaInteger().intValue() != 0)
				throw e;
		}
		setLayoutEnderecoEntrega();
	}

	private void setLayout() {
		// Makes only the section for the order type visible; the other sections keep their layout
		// visibility.
		switch (mPedido.getGourmetTipos()) {
		case MESA:
			getView().findViewById(R.id.PedVendaOutrasInfoFrag_lyNroPessoas).setVisibility(View.VISIBLE);
			break;
		case COMANDA:
			getView().findViewById(R.id.PedVendaOutrasInfoFrag_lyNroMesa).setVisibility(View.VISIBLE);
			break;
		case DELIVERY:
			getView().findViewById(R.id.PedVendaOutrasInfoFrag_lyEnderecoEntregaPrincipal).setVisibility(View.VISIBLE);
			break;
		}
		dataBinding();
	}

	/**
	 * A null or 0 address means counter pickup: the counter label shows and the address data block
	 * hides, and any other id does the opposite. The rebind makes the address labels follow the
	 * current address.
	 */
	public void setLayoutEnderecoEntrega() {
		boolean balcao;
		// Endereco
		balcao = (mPedido.getEnderecoEntregaInteger() == null || mPedido.getEnderecoEntregaInteger() == 0);
		getView().findViewById(R.id.PedVendaOutrasInfoFrag_tvBalcao).setVisibility((balcao) ? View.VISIBLE
				: View.GONE);
		getView().findViewById(R.id.PedVendaOutrasInfoFrag_lyEnderecoEntregaDados).setVisibility(
				(balcao) ? View.GONE : View.VISIBLE);
		dataBinding();
	}

	@Override
	public String getTitle() {
		return "Outras Info.";
	}

	@Override
	public void onError(String Msg) {
	}

	private void onErro(Exception e) {
	}
}
