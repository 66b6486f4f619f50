/*
 * Lets the user edit the default records in Parametros: price table, default user, company,
 * client, seller, order type, and the user/seller spinner. Each code is an EditText bound two-way
 * to an integer property with the FOCUS option. Next to it, a TextView shows the matching
 * description one-way. Tapping that TextView opens a ConsultaView lookup whose result comes back
 * through OnResult and is written to the same property. Parametros comes from the saved state, the
 * database or a new instance, in that order. Pressing back validates and saves, and the screen
 * stays open if either step fails.
 */
package br.com.syrotix.gourmet.fragment.parametros;

import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;

import bindroid.BindingMode;
import bindroid.ui.EditTextTextPropertyInteger;
import bindroid.ui.SpinnerPositionPropertyInteger;
import bindroid.ui.UiBinder;
import bindroid.utils.Property;

import br.com.syrotix.gourmet.R;

import futura.android.consulta.dinamica.br.DinamicaConsultaView;
import futura.android.mensage.br.MensagemView;
import futura.android.util.br.FuncoesUteis;

import melbeTec.bd.cadastro.ParametrosDB;
import melbeTec.model.geral.Parametros;
import melbeTec.model.geral.ParametrosTipos;
import melbeTec.view.BaseActivity;
import melbeTec.view.ConsultaView;

public class ParametrosPadraoFrag extends BaseActivity implements DinamicaConsultaView.DinamicaConsultaResult {
	
	/**
	 * Key under which onSaveObjects stores parametros and onCreate reads it back with popObject
	 * after recreation.
	 */
	private static final String OBJECT_PARAMETROS = "object_parametros";
	
	/**
	 * Object shared by all bindings and lookups here, saved by onBackPressed.
	 */
	protected Parametros parametros;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		FuncoesUteis.setViewScreen(this, R.layout.fragment_parametros_padrao_view, FuncoesUteis.getOrientation(this));
		FuncoesUteis.setToolbar(this, R.drawable.ic_patterns);

		if (hasSavedInstance())
			parametros = (Parametros)	popObject(OBJECT_PARAMETROS);
		if (parametros==null){
			parametros = ParametrosDB.getInstance().LoadParametros(this);
			if (parametros==null)
				parametros = Parametros.getInstace();
		}
		try {
			IniciaComponentes();
			DataBinding();
			// Controls start locked while the server configuration is in use; this screen
			// registers no listener, so the lock is set only here.
			setEnabled(!parametros.getUsaConfigServidor());
		} catch (Exception e) {
			MensagemView.show(this, FuncoesUteis.getExceptionMessage(e), MensagemView.MensageTipo.ERRO);
		}

	}
	
	/** Keeps the object being edited for popObject when the screen is recreated. */
	@Override
	protected void onSaveObjects() {
		putObject(OBJECT_PARAMETROS, parametros);
	}

	/**
	 * Only swaps the reference; controls bound in onCreate stay bound to the object they were
	 * given then.
	 */
	public void Inicializar(Parametros parametros){
		this.parametros = parametros;
	}
		
	private void IniciaComponentes() {

		// Each label passes itself as the view, so its id reaches OnResult as viewId and selects
		// the property to set.
		findViewById(R.id.ParametrosPadraoFrag_tvTabelaPreco).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ConsultaView.TabelaPreco(v, ParametrosPadraoFrag.this, ParametrosPadraoFrag.this);
			}
		});

		findViewById(R.id.ParametrosPadraoFrag_tvUsuarioPadrao).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ConsultaView.Usuario(v, ParametrosPadraoFrag.this, ParametrosPadraoFrag.this);
			}
		});

		findViewById(R.id.ParametrosPadraoFrag_tvEmpresa).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ConsultaView.ConsultaEmpresa(v, ParametrosPadraoFrag.this, ParametrosPadraoFrag.this);
			}
		});

		findViewById(R.id.ParametrosPadraoFrag_tvCliente).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ConsultaView.ConsultaCliente(v, ParametrosPadraoFrag.this, ParametrosPadraoFrag.this);
			}
		});

		findViewById(R.id.ParametrosPadraoFrag_tvVendedor).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ConsultaView.ConsultaVendedor(v, ParametrosPadraoFrag.this, ParametrosPadraoFrag.this);
			}
		});

		findViewById(R.id.ParametrosPadraoFrag_tvTipoPedido).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ConsultaView.TipoPedidoVenda(v, ParametrosPadraoFrag.this, ParametrosPadraoFrag.this);
			}
		});

		// Position binding below stores the index into UsuarioVendedorTipo.values(), so the enum
		// order decides what a stored number means.
		Spinner spinner = (Spinner)findViewById(R.id.Parametros_spUsuarioVendedor);
		ArrayAdapter<ParametrosTipos.UsuarioVendedorTipo> adapter = new ArrayAdapter<>( this, android.R.layout.simple_spinner_item, ParametrosTipos.UsuarioVendedorTipo.values());
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(adapter);
	}

	private void DataBinding(){

		EditText edTabelaPreco = (EditText)findViewById(R.id.ParametrosPadraoFrag_edTabelaPreco);
		// Bound with the FOCUS option; onBackPressed calls clearFocus before validating so a code
		// still being typed is no longer in an edited field.
		UiBinder.bind(new EditTextTextPropertyInteger(edTabelaPreco, Property.OnBlinding.FOCUS), parametros, "TabelaPrecoPadraoInteger", BindingMode.TWO_WAY);
		// Description follows the code one-way, so setting the integer from a lookup also
		// refreshes this label.
		UiBinder.bind(this, R.id.ParametrosPadraoFrag_tvTabelaPreco, "Text", parametros, "TabelaPrecoPadraoDescricao", BindingMode.ONE_WAY);

		EditText edUsuarioPadrao = (EditText)findViewById(R.id.ParametrosPadraoFrag_edUsuarioPadrao);
		UiBinder.bind(new EditTextTextPropertyInteger(edUsuarioPadrao, Property.OnBlinding.FOCUS), parametros, "UsuarioPadraoInteger", BindingMode.TWO_WAY);
		UiBinder.bind(this,  R.id.ParametrosPadraoFrag_tvUsuarioPadrao, "Text", parametros, "UsuarioPadraoDescricao", BindingMode.ONE_WAY);

		EditText edEmpresa = (EditText)findViewById(R.id.ParametrosPadraoFrag_edEmpresa);
		UiBinder.bind(new EditTextTextPropertyInteger(edEmpresa, Property.OnBlinding.FOCUS), parametros, "EmpresaInteger", BindingMode.TWO_WAY);
		UiBinder.bind(this,  R.id.ParametrosPadraoFrag_tvEmpresa, "Text", parametros, "EmpresaFantasia", BindingMode.ONE_WAY);

		EditText edCliente = (EditText)findViewById(R.id.ParametrosPadraoFrag_edCliente);
		UiBinder.bind(new EditTextTextPropertyInteger(edCliente, Property.OnBlinding.FOCUS), parametros, "ClienteInteger", BindingMode.TWO_WAY);
		UiBinder.bind(this, R.id.ParametrosPadraoFrag_tvCliente, "Text", parametros, "ClienteFantasia", BindingMode.ONE_WAY);

		EditText edVendedor = (EditText)findViewById(R.id.ParametrosPadraoFrag_edVendedor);
		UiBinder.bind(new EditTextTextPropertyInteger(edVendedor, Property.OnBlinding.FOCUS), parametros, "VendedorInteger", BindingMode.TWO_WAY);
		UiBinder.bind(this,  R.id.ParametrosPadraoFrag_tvVendedor, "Text", parametros, "VendedorFantasia", BindingMode.ONE_WAY);

		EditText edTipoPedido = (EditText)findViewById(R.id.ParametrosPadraoFrag_edTipoPedido);
		UiBinder.bind(new EditTextTextPropertyInteger(edTipoPedido, Property.OnBlinding.FOCUS), parametros, "TipoPedidoInteger", BindingMode.TWO_WAY);
		UiBinder.bind(this, R.id.ParametrosPadraoFrag_tvTipoPedido, "Text", parametros, "TipoPedidoDescricao", BindingMode.ONE_WAY);
		
		UiBinder.bind(new SpinnerPositionPropertyInteger((Spinner)findViewById(R.id.Parametros_spUsuarioVendedor)), parametros, "UsuarioVendedorInteger",BindingMode.TWO_WAY );
	}

	@Override
	public void OnResult(Object value, Integer viewId) {
		
		try {
			// Unknown ids are ignored; a value that is not an Integer fails the cast and is
			// reported with the "Erro ao consulta:" prefix.
			switch (viewId) {
				case R.id.ParametrosPadraoFrag_tvEmpresa: parametros.setEmpresaInteger((Integer) value); break;
				case R.id.ParametrosPadraoFrag_tvTabelaPreco: parametros.setTabelaPrecoPadraoInteger((Integer) value); break;
				case R.id.ParametrosPadraoFrag_tvUsuarioPadrao: parametros.setUsuarioPadraoInteger((Integer) value); break;
				case R.id.ParametrosPadraoFrag_tvCliente: 		parametros.setClienteInteger((Integer) value); break; 
				case R.id.ParametrosPadraoFrag_tvTipoPedido: 	parametros.setTipoPedidoInteger((Integer) value); break;
				case R.id.ParametrosPadraoFrag_tvVendedor: 		parametros.setVendedorInteger( (Integer) value); break;
				default:
					break;
			}
		} catch (Exception e) {
			MensagemView.show(this, "Erro ao consulta:"+ FuncoesUteis.getExceptionMessage(e), MensagemView.MensageTipo.ERRO);
		}
		
	}
	
	/**
	 * The default user and seller code fields and their labels are not in this list and keep their
	 * current enabled state.
	 */
	public void setEnabled(boolean enabled){
		findViewById(R.id.ParametrosPadraoFrag_edTabelaPreco).setEnabled(enabled);
		findViewById(R.id.ParametrosPadraoFrag_edEmpresa).setEnabled(enabled);
		findViewById(R.id.ParametrosPadraoFrag_edCliente).setEnabled(enabled);
		findViewById(R.id.ParametrosPadraoFrag_edTipoPedido).setEnabled(enabled);
		findViewById(R.id.ParametrosPadraoFrag_tvTabelaPreco).setEnabled(enabled);
		findViewById(R.id.ParametrosPadraoFrag_tvEmpresa).setEnabled(enabled);
		findViewById(R.id.ParametrosPadraoFrag_tvCliente).setEnabled(enabled);
		findViewById(R.id.ParametrosPadraoFrag_tvTipoPedido).setEnabled(enabled);
		findViewById(R.id.Parametros_spUsuarioVendedor).setEnabled(enabled);
	}

	@Override
	public void onBackPressed() {
		// Ends editing of the focused code field before the values are checked.
		clearFocus();

		try {
			parametros.validar();			
		} catch (Exception e) {
			// Invalid defaults are not saved: the user stays on this screen with the error shown.
			MensagemView.show(this, FuncoesUteis.getExceptionMessage(e), MensagemView.MensageTipo.ERRO);
			return;
		}

		try {
			// Runs only after validation passed; on a save error the screen stays open, so
			// super.onBackPressed is reached only when both steps succeed.
			ParametrosDB.getInstance().save(this, parametros);
		} catch (Exception e) {
			MensagemView.show(this, FuncoesUteis.getExceptionMessage(e), MensagemView.MensageTipo.ERRO);
			return;
		}

		super.onBackPressed();
	}
}
