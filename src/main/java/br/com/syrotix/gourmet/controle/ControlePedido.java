/*
 * Singleton controller that opens a restaurant order of one of four kinds: table, tab (comanda),
 * direct sale or delivery. Abrir builds a per-kind query and runs it through ConsultaPedido. Its
 * callback then either creates an order with novoPedido or lets the user choose one in
 * PedidosDialog. novoPedido may first detour a delivery through address selection or client
 * registration, then saves a PedidoGourmet and sends it through Envio. CarregarPedido finally
 * opens PedidoVendaView with the resulting id. ActivityPai and ParametrosCtl are set only by Abrir
 * and are read by every later step and callback, so Abrir must run first.
 */
package br.com.syrotix.gourmet.controle;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import br.com.syrotix.gourmet.R;
import br.com.syrotix.gourmet.dialog.ComandaExtraviadaDialog;
import br.com.syrotix.gourmet.dialog.ComandaInexistenteDialog;
import br.com.syrotix.gourmet.dialog.DeliveryDialog;
import br.com.syrotix.gourmet.dialog.EnderecoEntregaDialog;
import br.com.syrotix.gourmet.dialog.PedidosDialog;
import br.com.syrotix.gourmet.model.pedido.PedidoGourmet;
import br.com.syrotix.gourmet.replicador.controle.ControleReplicacaoCnsFmt;
import br.com.syrotix.gourmet.replicador.controle.ControleReplicacaoEnvioRegistro;
import br.com.syrotix.gourmet.replicador.controle.ControleReplicacaoReceberPedido;
import br.com.syrotix.gourmet.replicador.core.ReplicadorSincronoRunnable;
import br.com.syrotix.gourmet.view.ClientesCadastroEnderecoEntregaView;
import br.com.syrotix.gourmet.view.ClientesCadastroView;
import br.com.syrotix.gourmet.view.PedidoVendaView;
import br.com.syrotix.lib.tipo.TiposComum;

import futura.android.basedados.br.BaseDados;
import futura.android.dialog.SubMenuDialog;
import futura.android.mensage.br.MensagemView;
import futura.android.replicador.br.base.ReplicadorBaseCmd;
import futura.android.replicador.br.controle.ReplicadorLogEnvio;
import futura.android.util.br.FuncoesUteis;

import melbeTec.bd.cadastro.CadastroDB;
import melbeTec.config.SysConfig;
import melbeTec.model.geral.Cadastro;
import melbeTec.model.geral.CadastroEndereco;
import melbeTec.model.geral.Parametros;
import melbeTec.model.pedido.Pedido;

import java.util.ArrayList;

public class ControlePedido {
	
	 /**
	  * Query runner reused by every Abrir call; its result list is read again later by Selecao
	  * when the dialog is built.
	  */
	 protected ControleReplicacaoCnsFmt ConsultaPedido = new ControleReplicacaoCnsFmt(); 
	 /**
	  * Shared sender used both for client records (BuscaCadastro) and for orders (BuscaPedidos);
	  * each use replaces its OnFinalizada callback before executing.
	  */
	 protected ControleReplicacaoEnvioRegistro Envio = new ControleReplicacaoEnvioRegistro();
	 /**
	  * Activity that hosts dialogs and messages and receives the started activities' results; null
	  * until Abrir is called.
	  */
	 protected Activity ActivityPai = null;
	 /**
	  * Request data (kind, table, tab, order, client, address, order id); callbacks both read and
	  * write it, for example setPedidoID and setEnderecoEntregaID.
	  */
	 protected ControlePedidoParametros ParametrosCtl = null;
	 private static ControlePedido controle = null;
	
	private ControlePedido() { }
	/**
	 * Creates the instance on the first call and returns the same one afterwards, so all callers
	 * share the fields above.
	 */
	public static ControlePedido getInstance()
	{
		if (controle == null)
			controle = new ControlePedido();
		return controle;
	}
	
	/**
	 * Throws if no company is configured or the kind is not handled; otherwise results are handled
	 * only in the callbacks set below.
	 */
	public void Abrir(Activity activity,ControlePedidoParametros parametros) throws Exception
	{
		this.ActivityPai = activity;
		this.ParametrosCtl = parametros;
		// seleciona pedidos de acordo com o parametro (mesa, pedido ou comanda)
		// se nao encontar, cria pedido
		// se Encontrar, abre lista de opcao
		if (Parametros.getInstace().getEmpresaInteger() == null)
			throw new Exception("Empresa n\u00e3o definida!");
		
		// Campos and Tipos are parallel lists: the type at index i describes the column at index
		// i, so every add must be paired.
		String SQLCmd = "";
		ArrayList<String> Campos = new ArrayList<String>();
		ArrayList<ReplicadorBaseCmd.FormatTipo> Tipos = new ArrayList<ReplicadorBaseCmd.FormatTipo>();

		Campos.add("_id");
 		Tipos.add(ReplicadorBaseCmd.FormatTipo.INTEGER);
		Campos.add("DATA_HORA_ABERTURA");
		Tipos.add(ReplicadorBaseCmd.FormatTipo.DATE_TIME);
		Campos.add("TOTAL_PEDIDO");
		Tipos.add(ReplicadorBaseCmd.FormatTipo.FLOAT);   
		Campos.add("STATUS");
		Tipos.add(ReplicadorBaseCmd.FormatTipo.INTEGER);  		
		Campos.add("CONTA_IMPRESSA");
		Tipos.add(ReplicadorBaseCmd.FormatTipo.INTEGER);
		
		switch(ParametrosCtl.getTipo())
		{
			case MESA:
				// Filters open tables by company, and by table number only when one was given; the
				// newest opening comes first.
				SQLCmd = ControlePedidoTipos.SQL_MESA_OCUPADA+" and ped.FK_EMPRESA = "+Parametros.getInstace().getEmpresaInteger();
				
				if (ParametrosCtl.getMesaNro() != null)
					SQLCmd += " and MS.NRO_MESA = "+ParametrosCtl.getMesaNro(); 
				
				SQLCmd += " order by PED.DATA_HORA_ABERTURA desc";

				Campos.add("NRO_MESA");
		 		Tipos.add(ReplicadorBaseCmd.FormatTipo.INTEGER);
				Campos.add("FK_MESA");
		 		Tipos.add(ReplicadorBaseCmd.FormatTipo.INTEGER);				
				Campos.add("PESSOAS_NA_MESA");
				Tipos.add(ReplicadorBaseCmd.FormatTipo.INTEGER);					
				
				break;
			case COMANDA:
				// Both checks run only for a specific tab number, and a lost tab is reported
				// before a nonexistent one. Either check returns without running the query.
				if (ParametrosCtl.getComandaNro() != null)
				{
					if (isComandaExtraviada()) {
						exibirComandaExtraviada();
						return;
					}
					if (isComandaInexistente()) {
						exibirComandaInexistente();
						return;
					}
				}
				
				SQLCmd = ControlePedidoTipos.SQL_COMANDA_EXISTENTE+" and PED.FK_EMPRESA = "+Parametros.getInstace().getEmpresaInteger();
				
				// aspas simples duplicadas para nao quebrar o literal SQL
				if (ParametrosCtl.getComandaNro() != null)
					SQLCmd += " and PED.NRO_FICHA = '"+String.valueOf(ParametrosCtl.getComandaNro()).replace("'", "''")+"'"; 
					
				SQLCmd += " order by PED.DATA_HORA_ABERTURA desc";
				
				Campos.add("NRO_FICHA");
		 		Tipos.add(ReplicadorBaseCmd.FormatTipo.STRING);
				break;

			case VENDA_DIRETA:
				SQLCmd = ControlePedidoTipos.SQL_VENDA_DIRETA+" and PED.FK_EMPRESA = "+Parametros.getInstace().getEmpresaInteger();
				
				// The order number is optional; when present, it is quoted like the tab number
				// above.
				if (ParametrosCtl.getPedidoNro() != null)
					SQLCmd += " and PED.NRO_PEDIDO = '"+String.valueOf(ParametrosCtl.getPedidoNro()).replace("'", "''")+"'"; 

				SQLCmd += " order by PED.DATA_HORA_ABERTURA desc";
				
				Campos.add("NRO_PEDIDO");
		 		Tipos.add(ReplicadorBaseCmd.FormatTipo.STRING);
				break;

			case DELIVERY:
				SQLCmd = ControlePedidoTipos.SQL_DELIVERY+" and PED.FK_EMPRESA = "+Parametros.getInstace().getEmpresaInteger();
				
				// Without a client id, every open delivery of the company is listed.
				if (ParametrosCtl.getClienteID() != null)
					SQLCmd += " and PED.FK_CADASTRO = "+ParametrosCtl.getClienteID(); 
				
				SQLCmd += " order by PED.DATA_HORA_ABERTURA desc";
				
				Campos.add("NRO_PEDIDO");
		 		Tipos.add(ReplicadorBaseCmd.FormatTipo.STRING);
				
				Campos.add("CLIENTE");
		 		Tipos.add(ReplicadorBaseCmd.FormatTipo.STRING);
		 		
				Campos.add("NRO_TELEFONE");
		 		Tipos.add(ReplicadorBaseCmd.FormatTipo.STRING);
		 		
				Campos.add("NRO_CELULAR");
		 		Tipos.add(ReplicadorBaseCmd.FormatTipo.STRING);
		 		
				break;

			// Any other kind fails here, before the query is configured.
			default:
				throw new Exception("Tipo de Pedido n\u00e3o implementado!");
		}
		
	    ConsultaPedido.setSQL(SQLCmd);
	    ConsultaPedido.setCampos(Campos);
	    ConsultaPedido.setTipos(Tipos);
	    // No rows means a new order is needed, except when MESA or COMANDA was opened without a
	    // number. For example, tab 12 with nothing open creates an order, while no tab number just
	    // warns that none is open.
	    ConsultaPedido.setOnFinalizada(new ReplicadorSincronoRunnable.ReplicacaoFinalizada() {
			
			@Override
			public void OnSucesso() {
				if (ConsultaPedido.getResultado().size() == 0)
				{
				switch(ParametrosCtl.getTipo())
				{
				case COMANDA:
					if (ParametrosCtl.getComandaNro() == null)
						MensagemView.show(ActivityPai ,"N\u00e3o h\u00e1 nenhuma comanda em aberto!", MensagemView.MensageTipo.AVISO);
					else
						novoPedido();
					break;
				case MESA:
					if (ParametrosCtl.getMesaNro() == null)
						MensagemView.show(ActivityPai ,"N\u00e3o h\u00e1 nenhuma mesa em aberto!", MensagemView.MensageTipo.AVISO);
					else
						novoPedido();
					break;
				default:
					novoPedido();
				}
				}
				else
				{
					// One or more rows: the user picks an existing order or asks for a new one.
					Selecao();
				}

			}
			
			@Override
			public void OnErro() {
				MensagemView.show(ActivityPai ,ActivityPai.getText(R.string.ErroPesquisaPedidos).toString() , MensagemView.MensageTipo.AVISO);
			}
		});
		// Starts the configured query with the parent activity.
		ConsultaPedido.execute(ActivityPai);
		 
	}
	
	/**
	 * True when a comanda_extraviada row with this nro_ficha exists for the current company.
	 */
	private boolean isComandaExtraviada() throws Exception {
		return BaseDados.getInstance().getLoockup(ParametrosCtl.getComandaNro().toString(), "comanda_extraviada", "nro_ficha", "_id", "fk_empresa = " + Parametros.getInstace().getEmpresaInteger().toString()) != null;
	}
	private void exibirComandaExtraviada() throws Exception {
		new ComandaExtraviadaDialog().showDialog(ActivityPai, ParametrosCtl.getComandaNro());
	}
	/**
	 * False when the company's configuration does not ask for tab validation. Otherwise the tab is
	 * nonexistent when no comanda row of the company has a range containing it. For example, with
	 * a range of 1 to 100, tab 150 finds nothing and returns true.
	 */
	private boolean isComandaInexistente() throws Exception {
		SysConfig sysConfig = SysConfig.getInstance();
		if(!sysConfig.getEmpresa(Parametros.getInstace().getEmpresaInteger()).validarComanda()) return false;
		return BaseDados.getInstance().getLoockup(Parametros.getInstace().getEmpresaInteger().toString(), "comanda", "fk_empresa", "_id", "(" + ParametrosCtl.getComandaNro() + " between nro_inicial and nro_final)") == null;
	}
	private void exibirComandaInexistente() throws Exception {
		new ComandaInexistenteDialog().showDialog(ActivityPai, ParametrosCtl.getComandaNro());
	}
	
	/**
	 * Shows PedidosDialog over the last query result, with columns and view ids paired by position
	 * in the two arrays. The boolean is true when a specific number was requested; direct sale
	 * always passes true.
	 */
	private void Selecao()
	{
			PedidosDialog.OnPedidosDialog listener = new PedidosDialog.OnPedidosDialog() {
				public void onNewPedido() {
					novoPedido();
				}
				// The chosen id is stored in ParametrosCtl before the receive runs, because
				// CarregarPedido reads it from there on success.
				public void onOpenPedido(Integer IDPedido) {
					final int PedidoID = IDPedido.intValue();
					final ControleReplicacaoReceberPedido Receber = new ControleReplicacaoReceberPedido();
					ParametrosCtl.setPedidoID(PedidoID);
					Receber.setPedidoID(PedidoID);
					Receber.execute(ActivityPai);
					Receber.setOnFinalizada(new ReplicadorSincronoRunnable.ReplicacaoFinalizada() {
						@Override
						public void OnSucesso() {
							CarregarPedido();
						}
						@Override
						public void OnErro() {
							MensagemView.show(ActivityPai ,ActivityPai.getText(R.string.ErroPesquisaPedidos).toString() , MensagemView.MensageTipo.AVISO);
						}
					});
				}
				 // Cancel only logs; no order is created or opened.
				 public void onCancel() {
					 Log.d("ControlePedido", "Opera\u00e7\u00e3o Cancelada");
				 }
			};
			
			switch (ParametrosCtl.getTipo())
			{
				case MESA:
					new PedidosDialog().ShowDialog(ActivityPai, Pedido.GourmetTipo.MESA, ParametrosCtl.getMesaNro() == null ? false : true, ConsultaPedido.getResultado(), new String[] {"NRO_MESA","DATA_HORA_ABERTURA","PESSOAS_NA_MESA","TOTAL_PEDIDO"},
						   R.layout.dialog_pedido_mesa_aberta ,new int[] {R.id.DialogPedidoMesaAberta_tvMesa,R.id.DialogPedidoMesaAberta_tvDataHora,R.id.DialogPedidoMesaAberta_tvNroPessoas,R.id.DialogPedidoMesaAberta_tvTotal},listener);
					break;
				case COMANDA:
					new PedidosDialog().ShowDialog(ActivityPai, Pedido.GourmetTipo.COMANDA, ParametrosCtl.getComandaNro() == null ? false : true, ConsultaPedido.getResultado(), new String[] {"NRO_FICHA","DATA_HORA_ABERTURA","TOTAL_PEDIDO"},
						   R.layout.dialog_pedido_comanda_aberta,new int[] {R.id.DialogPedidoComandaAberta_tvNro,R.id.DialogPedidoComandaAberta_tvDataHora,R.id.DialogPedidoComandaAberta_tvTotal},listener);
					break;
				case VENDA_DIRETA:
					new PedidosDialog().ShowDialog(ActivityPai, Pedido.GourmetTipo.VENDA_DIRETA, true, ConsultaPedido.getResultado(), new String[] {"NRO_PEDIDO","DATA_HORA_ABERTURA","TOTAL_PEDIDO"},
							   R.layout.dialog_pedido_balcao_aberta,new int[] {R.id.DialogPedidoBalcaoAberta_tvNro,R.id.DialogPedidoBalcaoAberta_tvDataHora,R.id.DialogPedidoBalcaoAberta_tvTotal},listener);
					break;
				case DELIVERY:
					new PedidosDialog().ShowDialog(ActivityPai, Pedido.GourmetTipo.DELIVERY, ParametrosCtl.getClienteID() == null ? false : true, ConsultaPedido.getResultado(), new String[] {"NRO_PEDIDO","DATA_HORA_ABERTURA","CLIENTE","NRO_TELEFONE","NRO_CELULAR","TOTAL_PEDIDO"},
							   R.layout.dialog_pedido_delivery_aberta,new int[] {R.id.DialogPedidoDeliveryAberta_tvNro,R.id.DialogPedidoDeliveryAberta_tvDataHora,R.id.DialogPedidoDeliveryAberta_tvCliente,R.id.DialogPedidoDeliveryAberta_tvTelefone,R.id.DialogPedidoDeliveryAberta_tvCelular,R.id.DialogPedidoDeliveryAberta_tvTotal},listener);
					break;
				default:
					MensagemView.show(ActivityPai ,"Tipo de Pedido n\u00e3o implementado!", MensagemView.MensageTipo.AVISO);
					break;
			}
	}

	/**
	 * Creates and sends a new order. It may instead show a dialog or activity whose outcome calls
	 * this method again.
	 */
	public void novoPedido()
	{
		// A delivery to an address needs an address id first. A known client gets the address
		// dialog; otherwise client registration starts. Returning here leaves the order to those
		// flows.
		if (ParametrosCtl.getTipo() == Pedido.GourmetTipo.DELIVERY && !ParametrosCtl.isDeliveryBalcao() && ParametrosCtl.getEnderecoEntregaID() == 0)
		{
	        if (ParametrosCtl.getClienteID() != null)
	        	showEnderecoEntregaDialog();
	        else
	        	showCadastroCliente();
			
	        return;
		}
		
		try
		{
			
		        // Every new order starts open with one person. The tab number is copied as is and
		        // may be null; the table number is set only for MESA.
		        final PedidoGourmet pedido = new PedidoGourmet();
		        pedido.Novo(true);
		        pedido.setStatus(TiposComum.PedidoStatus.ABERTO);
		        pedido.setNroFicha(ParametrosCtl.getComandaNro());
		        pedido.setPessoasNaMesa(1);
		        if (ParametrosCtl.getTipo() == Pedido.GourmetTipo.MESA)
		        	pedido.setFk_mesaNro(ParametrosCtl.getMesaNro()); 
		        pedido.setGourmetTipos(ParametrosCtl.getTipo());
		        
		        if (ParametrosCtl.getTipo() == Pedido.GourmetTipo.DELIVERY)
		        {
		        	// A negative client id, or for an address delivery a negative address id,
		        	// takes this branch. The client record is sent first, and the real ids are
		        	// read back once the send finishes.
		        	if (ParametrosCtl.getClienteID() < 0 || (!ParametrosCtl.isDeliveryBalcao() && ParametrosCtl.getEnderecoEntregaID() < 0))
		        	{
		        		// The integration code is read before the send so the address row can be
		        		// found again by that code afterwards.
		        		final String codigoIntegracao = BaseDados.getInstance().getLoockup(ParametrosCtl.getEnderecoEntregaID().toString(), "cadastro_endereco", "_id", "codigo_integracao","");
			        	Envio.BuscaCadastro(ParametrosCtl.getClienteID());
			        	Envio.setOnFinalizada(new ReplicadorSincronoRunnable.ReplicacaoFinalizada() {
							
							@Override
							public void OnSucesso() {
								try {
			        			String clienteID = BaseDados.getInstance().getLoockup(codigoIntegracao, "cadastro_endereco", "codigo_integracao", "fk_cadastro","");
				        		String enderecoID = BaseDados.getInstance().getLoockup(codigoIntegracao, "cadastro_endereco", "codigo_integracao", "_id","");
				        		// A counter delivery has no address to find the client by: the send's
				        		// log gives the client's new id.
				        		if (ParametrosCtl.isDeliveryBalcao())
				        			for (ReplicadorLogEnvio log : Envio.getResultado())
				        				if (log.getTabela().equalsIgnoreCase("cadastro") && log.getIDOld().equals(ParametrosCtl.getClienteID()))
				        					clienteID = String.valueOf(log.getIDNew());
				        				
				        		// If a lookup returned nothing, Integer.valueOf throws, and the
				        		// catch below shows the error instead of sending.
				        		pedido.setCadastroInteger(Integer.valueOf(clienteID));
				        		if (!ParametrosCtl.isDeliveryBalcao())
				        			pedido.setEnderecoEntregaInteger(Integer.valueOf(enderecoID));
			        			
								enviarPedido(pedido);
								 
								} catch (Exception e) {
									MensagemView.show(ActivityPai ,ActivityPai.getText(R.string.ErroAbrirPedido).toString() +" "+ FuncoesUteis.getExceptionMessage(e) , MensagemView.MensageTipo.ERRO);
								}
							}
							
							@Override
							public void OnErro() {
								MensagemView.show(ActivityPai ,ActivityPai.getText(R.string.ErroAbrirPedido).toString() , MensagemView.MensageTipo.ERRO);
							}
						});
			        	// The order is sent from the callback, so the method must return here and
			        	// not fall through to the send at the end.
			        	Envio.execute(ActivityPai);
			        	return;
		        	}
		        	else
		        	{
		        		// With non-negative ids, the ids given are used directly; BuscaCadastro is
		        		// called on the same Envio that enviarPedido then executes.
		        		Envio.BuscaCadastro(ParametrosCtl.getClienteID());
		        		pedido.setCadastroInteger(ParametrosCtl.getClienteID());
		        		if (!ParametrosCtl.isDeliveryBalcao())
		        			pedido.setEnderecoEntregaInteger(ParametrosCtl.getEnderecoEntregaID());
		        	}
		        }
		        
		        enviarPedido(pedido);
		        
		}
		catch (Exception e)
		{
			MensagemView.show(ActivityPai ,ActivityPai.getText(R.string.ErroAbrirPedido).toString() +" "+ FuncoesUteis.getExceptionMessage(e) , MensagemView.MensageTipo.ERRO);
		}
	}
	
	/**
	 * Saves the order locally, then sends it through Envio; save or setup failures are shown as an
	 * error message.
	 */
	private void enviarPedido(final PedidoGourmet Pedido) 
	{
		try {
			Pedido.Save();	        
	        Envio.BuscaPedidos(Pedido.getId());
	        Envio.setOnFinalizada(new ReplicadorSincronoRunnable.ReplicacaoFinalizada() {
				
				@Override
				public void OnSucesso() {
					// An empty send result counts as a failure. Otherwise the first entry's new id
					// becomes the order id that CarregarPedido opens.
					if (Envio.getResultado().size() > 0)
					{
						// Clearing the pending records keeps later sends on this shared Envio from
						// including this order again.
						Envio.clearRegistros();
						Envio.clearRegistrosRecalculo();
						
						Integer PedidoID = Envio.getResultado().get(0).getIDNew();
						ParametrosCtl.setPedidoID(PedidoID);
						
						CarregarPedido();
					}
					else
						MensagemView.show(ActivityPai ,ActivityPai.getText(R.string.ErroAbrirPedido).toString() , MensagemView.MensageTipo.ERRO);
				}
				
				@Override
				public void OnErro() {
					MensagemView.show(ActivityPai ,ActivityPai.getText(R.string.ErroAbrirPedido).toString() , MensagemView.MensageTipo.ERRO);
				}
			});
	        Envio.execute(ActivityPai);
		} catch (Exception e) {
			MensagemView.show(ActivityPai ,ActivityPai.getText(R.string.ErroAbrirPedido).toString() +" "+ FuncoesUteis.getExceptionMessage(e) , MensagemView.MensageTipo.ERRO);
		}
	}
	/**
	 * Opens a blank client registration with an empty phone.
	 */
	private void showCadastroCliente() {
		Intent intent = new Intent(ActivityPai, ClientesCadastroView.class);
        intent.putExtra("operacao", SubMenuDialog.SubMenuTipo.NOVO.ordinal());
        intent.putExtra("telefone", "");
        // Starts a blank client registration; the result for DELIVERY_NOVO_CLIENTE is handled by the
        // calling activity.
        ActivityPai.startActivityForResult(intent, DeliveryDialog.DELIVERY_NOVO_CLIENTE);
	}
	/**
	 * Each choice resumes novoPedido with what the address check needs. Counter sets the counter
	 * flag, a chosen address sets its id, a new address starts registration, and cancel does
	 * nothing.
	 */
	private void showEnderecoEntregaDialog() {
		try {
			EnderecoEntregaDialog dialog = new EnderecoEntregaDialog();
			dialog.showDialog(ActivityPai, ParametrosCtl.getClienteID(), new EnderecoEntregaDialog.OnDeliveryDialog() {
				@Override
				public void onSelectBalcao() {
					ParametrosCtl.setDeliveryBalcao(true);
					novoPedido();
				}
				@Override
				public void onNewEndereco() {
					novoEndereco();
				}
				@Override
				public void onSelectEndereco(Integer enderecoID) {
					ParametrosCtl.setEnderecoEntregaID(enderecoID);
					novoPedido();
				}
				@Override
				public void onCancel() {
				}
			});
		} catch (Exception e) {
			// Only the exception message is shown; the order flow stops.
			MensagemView.show(ActivityPai ,e.getMessage() , MensagemView.MensageTipo.ERRO);
		}
	}
	/**
	 * Loads the current client, attaches a new empty delivery address linked to that client, and
	 * hands both to the address screen before starting it.
	 */
	private void novoEndereco() {
		try {
			Intent intent = new Intent(ActivityPai, ClientesCadastroEnderecoEntregaView.class);
			intent.putExtra("operacao", SubMenuDialog.SubMenuTipo.NOVO);
	        intent.putExtra("acao_tipo", ClientesCadastroEnderecoEntregaView.AcaoTipo.DIGITACAO_PEDIDO.ordinal());
	        
	        Cadastro pessoa = new Cadastro();
			CadastroDB db = new CadastroDB();
			db.getCadastro(ParametrosCtl.getClienteID(), pessoa);
			
			CadastroEndereco endereco = new CadastroEndereco();
			endereco.setFk_cadastroInteger(pessoa.getId());
			endereco.setTipo_endereco(CadastroEndereco.CadastroEnderecoTipo.ENTREGA);
			pessoa.AddEnderecoEntrega(endereco);
			
			ClientesCadastroEnderecoEntregaView.Inicializar(pessoa, db, endereco);
			ActivityPai.startActivityForResult(intent, ClientesCadastroEnderecoEntregaView.CLIENTE_CADASTRO_NOVA_ENTREGA);
		} catch (Exception e) {
			MensagemView.show(ActivityPai ,e.getMessage() , MensagemView.MensageTipo.ERRO);
		}
	}
	/**
	 * Needs ParametrosCtl's order id to be set, by onOpenPedido or enviarPedido. The kind is
	 * passed as its enum ordinal, so the receiving screen must map it back with the same enum
	 * order.
	 */
	public void CarregarPedido()
	{
		
		Intent intent = new Intent(ActivityPai, PedidoVendaView.class);
		intent.putExtra("id", ParametrosCtl.getPedidoID().intValue());
		intent.putExtra("tipo", ParametrosCtl.getTipo().ordinal());
		ActivityPai.startActivityForResult(intent, 1);
	}
}
