/*
 * Lets the user edit the general parameters (a Parametros object) through controls bound two-way
 * to its properties. The object is taken from the saved instance state, else loaded through
 * ParametrosDB, else created with Parametros.getInstace(). The screen registers as a field
 * listener on the device part of parametros. When "usa_config_servidor" changes, it either clears
 * the mobile configuration or fetches the server configuration, and setEnabled locks the other
 * controls while that flag is on. Pressing back validates (warning only), saves, and closes only
 * if the save succeeds; ten quick taps on the build text turn on development mode.
 */
package br.com.syrotix.gourmet.fragment.parametros;

import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import bindroid.BindingMode;
import bindroid.converters.ToStringConverter;
import bindroid.ui.CheckBoxCheckedPropertyBoolean;
import bindroid.ui.EditTextTextPropertyInteger;
import bindroid.ui.SpinnerObjectPropertyInteger;
import bindroid.ui.SpinnerPositionPropertyInteger;
import bindroid.ui.UiBinder;

import br.com.syrotix.gourmet.R;

import futura.android.basedados.br.BaseDados;
import futura.android.basedados.br.sistema.BaseCadastro;
import futura.android.firebase.FirebaseAnalyticsController;
import futura.android.mensage.br.MensagemView;
import futura.android.util.br.FuncoesUteis;

import melbeTec.bd.cadastro.ParametrosDB;
import melbeTec.controleacesso.ControleAcesso;
import melbeTec.controleacesso.ModulosGenericos;
import melbeTec.geral.ControleConfiguracaoServidor;
import melbeTec.model.geral.Parametros;
import melbeTec.model.geral.ParametrosTipos;
import melbeTec.view.BaseActivity;

import java.util.Arrays;
import java.util.List;

public class ParametrosGeralFrag extends BaseActivity implements BaseCadastro.FieldOnChangeListener {

	/**
	 * Key under which onSaveObjects stores parametros and onCreate reads it back with popObject
	 * after recreation.
	 */
	private static final String OBJECT_PARAMETROS = "object_parametros";

	/**
	 * Single object behind every binding on this screen; controls write into it and onBackPressed
	 * saves it.
	 */
	protected Parametros parametros;

	/**
	 * Time of the previous tap on the build text, in milliseconds; 0 until the first tap.
	 */
	private long mUltimoClick = 0;
	/**
	 * Number of taps in the current run, where each gap is at most CLICK_BUILD_INTERVALO.
	 */
	private int mCountClick = 0;
	/**
	 * Taps needed in one run to enable development mode.
	 */
	private final static int CLICK_BUILD_QUANTIDADE = 10;
	/**
	 * Longest gap in ms that still continues a run; a longer gap restarts the count at 1.
	 */
	private static final int CLICK_BUILD_INTERVALO = 700;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		FuncoesUteis.setViewScreen(this, R.layout.fragment_parametros_geral_view, FuncoesUteis.getOrientation(this));
		FuncoesUteis.setToolbar(this, R.drawable.ic_configuracoes);

		// Set before any binding, so "[TESTE]" already shows when development mode was switched on
		// earlier.
		updateTextViewDesenvolvimento((TextView) findViewById(R.id.ParametrosGeralFrag_tvDesenvolvimernto));

		// Restored object first, then the database, then a new instance, so parametros is non-null
		// before anything below uses it.
		if (hasSavedInstance())
			parametros = (Parametros)	popObject(OBJECT_PARAMETROS);
		if (parametros==null){
			parametros = ParametrosDB.getInstance().LoadParametros(this);
			if (parametros==null)
				parametros = Parametros.getInstace();
		}
		// Any exception from registering, building or binding the controls is shown as an error
		// and the screen stays open in whatever state it reached.
		try {
			parametros.getInstanceDispositivo().addFieldOnChangeListener(this);
			IniciaComponentes();
			DataBinding();
			// Controls start locked when the server configuration is in use.
			setEnabled(!parametros.getUsaConfigServidor());
		} catch (Exception e) {
			MensagemView.show(this, FuncoesUteis.getExceptionMessage(e), MensagemView.MensageTipo.ERRO);
		}
	}
		
	/**
	 * Replaces the edited object and registers on its device part; it does not rebind controls
	 * already bound in onCreate.
	 */
	public void Inicializar(Parametros parametros){
		this.parametros = parametros;
		parametros.getInstanceDispositivo().addFieldOnChangeListener(this);
	}

	/** Keeps the object being edited for popObject when the screen is recreated. */
	@Override
	protected void onSaveObjects() {
		putObject(OBJECT_PARAMETROS, parametros);
	}

	@Override
	public void onDestroy(){
		// Unregisters from the device object so its later field changes no longer call onChange on
		// this destroyed screen.
		if(parametros!=null)
			parametros.getInstanceDispositivo().removeFieldOnChangeListener(this);
		super.onDestroy();
	}

	private void IniciaComponentes(){

		findViewById(R.id.ParametrosGeralFrag_tvBuild).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onClickBuild();
			}
		});

		final CheckBox configServidor = ((CheckBox)findViewById(R.id.ParametrosGeralFrag_chkUtilizaConfigServidor));

		// Locks or unlocks the controls straight from the checkbox state on each click; the server
		// fetch itself starts from onChange.
		configServidor.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setEnabled(!configServidor.isChecked());
			}
		});

	}
	
	private void DataBinding(){

		parametros.getInstanceDispositivo().getUsaConfigServidorTrackable().clearTrackers();

		// Build is shown read-only, converted to text with ToStringConverter.
		UiBinder.bind(this, R.id.ParametrosGeralFrag_tvBuild, "Text", parametros, "Build", BindingMode.ONE_WAY, new ToStringConverter());

		
		UiBinder.bind(new CheckBoxCheckedPropertyBoolean((CheckBox)findViewById(R.id.ParametrosGeralFrag_chkMultiEmpresa)), parametros, "MultiEmpresa",  BindingMode.TWO_WAY);
		UiBinder.bind(new CheckBoxCheckedPropertyBoolean((CheckBox)findViewById(R.id.ParametrosGeralFrag_chkAgrupamentoProduto)), parametros, "AgrupamentoProduto",  BindingMode.TWO_WAY);
		UiBinder.bind(new CheckBoxCheckedPropertyBoolean((CheckBox)findViewById(R.id.ParametrosGeralFrag_chkNotificacaoSemRede)), parametros, "NotificacaoSemRede",  BindingMode.TWO_WAY);
		UiBinder.bind(new CheckBoxCheckedPropertyBoolean((CheckBox)findViewById(R.id.ParametrosGeralFrag_chkUtilizaConfigServidor)), parametros, "UsaConfigServidor",  BindingMode.TWO_WAY);
		UiBinder.bind(new CheckBoxCheckedPropertyBoolean((CheckBox)findViewById(R.id.ParametrosGeralFrag_chkDeslogarUsuario)), parametros, "Reautenticar_usuario", BindingMode.TWO_WAY);
		UiBinder.bind(new CheckBoxCheckedPropertyBoolean((CheckBox)findViewById(R.id.ParametrosGeralFrag_chkAceitaCNPJCPFBranco)), parametros, "CpfCnpjNulo", BindingMode.TWO_WAY);

		// Description of the mobile configuration comes from the device object; whether it is
		// visible is decided by setConfiguracaoServidorVisibility.
		UiBinder.bind(this, R.id.ParametrosGeralFrag_tvCfgMobile, "Text", parametros.getInstanceDispositivo(), "ConfiguracaoMobileDescricao", BindingMode.ONE_WAY);

		UiBinder.bind(new EditTextTextPropertyInteger((EditText)findViewById(R.id.ParametrosGeralFrag_edCasasDecimais)), parametros, "CasasDecimais", BindingMode.TWO_WAY);
		UiBinder.bind(new EditTextTextPropertyInteger((EditText)findViewById(R.id.ParametrosGeralFrag_edCasasDecimaisQuantidade)), parametros, "CasasDecimaisQuantidade", BindingMode.TWO_WAY);

		// ControleAcesso
		findViewById(R.id.ParametrosGeralFrag_chkUtilizaConfigServidor).setEnabled( ControleAcesso.getInstance().permicao(ModulosGenericos.SysModulo_MarcaDesmarcaConfServidor) );

		// Position bindings store the spinner index, so each stored number means an index into
		// values(); reordering an enum changes which item a saved number selects.
		Spinner spinner = (Spinner)findViewById(R.id.ParametrosGeralFrag_spCodigoTipo);
		ArrayAdapter<ParametrosTipos.ProdutoCodigoTipo> adapter = new ArrayAdapter<ParametrosTipos.ProdutoCodigoTipo>( this, android.R.layout.simple_spinner_item, ParametrosTipos.ProdutoCodigoTipo.values());
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(adapter);

		Spinner spinnerLogin = (Spinner)findViewById(R.id.ParametrosGeralFrag_spLoginObrigatorio);
		ArrayAdapter<ParametrosTipos.ControlaUsuarioTipo> adapterLogin = new ArrayAdapter<>( this, android.R.layout.simple_spinner_item, ParametrosTipos.ControlaUsuarioTipo.values());
		adapterLogin.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerLogin.setAdapter(adapterLogin);

		UiBinder.bind(new SpinnerPositionPropertyInteger(spinner), parametros, "ProdutoCodigoTiposInteger", BindingMode.TWO_WAY);
		UiBinder.bind(new SpinnerPositionPropertyInteger(spinnerLogin), parametros, "Controla_usuarioInteger", BindingMode.TWO_WAY);

		// Only two discount types are offered, and this spinner uses SpinnerObjectPropertyInteger
		// instead of the position binding used for the spinners above.
		List<ParametrosTipos.VendaDescontoTipo> desconto = Arrays.asList(
				ParametrosTipos.VendaDescontoTipo.Nenhum,
				ParametrosTipos.VendaDescontoTipo.DescontoAutomatico);

		Spinner spinnerDesconto = (Spinner)findViewById(R.id.ParametrosGeralFrag_spDescontoAutomatico);
		ArrayAdapter<ParametrosTipos.VendaDescontoTipo> adapterDesconto = new ArrayAdapter<>( this, android.R.layout.simple_spinner_item, desconto);
		adapterDesconto.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerDesconto.setAdapter(adapterDesconto);

		UiBinder.bind(new SpinnerObjectPropertyInteger(spinnerDesconto), parametros, "TipoVendaDescontoInteger", BindingMode.TWO_WAY);
	}

	private void onClickBuild(){

		// Example: taps at 0, 500, 900 ms count 1, 2, 3; a tap at 1700 ms (800 ms gap) starts over
		// at 1.
		long vAux = System.currentTimeMillis();

		if ((vAux - mUltimoClick) > CLICK_BUILD_INTERVALO)
			mCountClick = 1;
		else
			mCountClick++;

		mUltimoClick = vAux;

		// Reached on the tenth tap of a run; further quick taps keep the count at or above 10 and
		// repeat these steps.
		if (mCountClick >= CLICK_BUILD_QUANTIDADE){
			FuncoesUteis.setVersaoDesenvolvimento(true);
			FirebaseAnalyticsController.getInstance().setAnalyticsCollectionEnabled(false);
			updateTextViewDesenvolvimento((TextView) findViewById(R.id.ParametrosGeralFrag_tvDesenvolvimernto));
		}
	}

	private void updateTextViewDesenvolvimento(TextView textView){
		// Empty text when development mode is off, so the label shows nothing.
		String vms = FuncoesUteis.isVersaoDesenvolvimento() ? "[TESTE]" : "";
		textView.setText(vms);
	}
	
	/**
	 * chkUtilizaConfigServidor is left out; its enabled state comes only from the access check in
	 * DataBinding.
	 */
	public void setEnabled(boolean enabled){

		findViewById(R.id.ParametrosGeralFrag_chkMultiEmpresa).setEnabled(enabled);
		findViewById(R.id.ParametrosGeralFrag_chkAgrupamentoProduto).setEnabled(enabled);
		findViewById(R.id.ParametrosGeralFrag_spLoginObrigatorio).setEnabled(enabled);
		findViewById(R.id.ParametrosGeralFrag_chkNotificacaoSemRede).setEnabled(enabled);
		findViewById(R.id.ParametrosGeralFrag_chkAceitaCNPJCPFBranco).setEnabled(enabled);
		findViewById(R.id.ParametrosGeralFrag_edCasasDecimais).setEnabled(enabled);
		findViewById(R.id.ParametrosGeralFrag_edCasasDecimaisQuantidade).setEnabled(enabled);
		findViewById(R.id.ParametrosGeralFrag_chkDeslogarUsuario).setEnabled(enabled);
		findViewById(R.id.ParametrosGeralFrag_spDescontoAutomatico).setEnabled(enabled);
		findViewById(R.id.ParametrosGeralFrag_spCodigoTipo).setEnabled(enabled);
	}	
	
	/**
	 * onChange é utilizado para informar quando ocorre mudanças nos campos do Parametros e configuração mobile
	 * @descrição: Usa o field Dispositivo.usa_config_servidor para detectar que ocorreu marcação no usar config servidor
	 */
	@Override
	public void onChange(String field, Object oldValue) {
		// Field names are compared ignoring case; every other field change is ignored.
		if (field.equalsIgnoreCase("usa_config_servidor"))
			onSetUsaConfigServidor();
	}

	/**
	 * Controla a execução da configuração do servidor.
	 * Se não usar configuração do servidor e não houver servidor indicado, limpa a configuração mobile;
	 * caso contrário busca a configuração do servidor.
	 */
	private void onSetUsaConfigServidor(){

		try	{

			// Refreshed first, so tvCfgMobile is hidden at once when the flag is turned off.
			setConfiguracaoServidorVisibility();

			// With the flag off, the mobile configuration is cleared only when the parametros
			// table has no fk_configuracao_mobile value; otherwise it is kept.
			if (!parametros.getUsaConfigServidor()){
				if (!existeServidorIndicado())
					parametros.getInstanceDispositivo().setConfiguracaoMobileInteger(null);
				return;
			}

			// Cancel and error turn the flag back off, so the two-way bound checkbox does not stay
			// checked without a fetched configuration, and enable the fields again.
			ControleConfiguracaoServidor.execute(this, parametros.getInstanceDispositivo(), true, new ControleConfiguracaoServidor.Listener(){

				@Override
				public void onSucesso() {
					try {
						// Loads the server part using the configuration id just fetched into the
						// device object, then shows tvCfgMobile now that the id is set.
						parametros.getInstanceServidor().LoadDB(parametros.getInstanceDispositivo().getConfiguracaoMobileInteger());
						setConfiguracaoServidorVisibility();
					} catch (Exception e) {
						MensagemView.show(ParametrosGeralFrag.this, FuncoesUteis.getExceptionMessage(e), MensagemView.MensageTipo.ERRO);
					}
				}

				@Override
				public void onCancel() {
					parametros.setUsaConfigServidor(false);
					setEnabled(true);
				}

				@Override
				public void onErro(Exception e) {
					parametros.setUsaConfigServidor(false);
					setEnabled(true);
					MensagemView.show(ParametrosGeralFrag.this, FuncoesUteis.getExceptionMessage(e), MensagemView.MensageTipo.ERRO);
				}
			});
		}
		catch (Exception e){
			MensagemView.show(this, FuncoesUteis.getExceptionMessage(e), MensagemView.MensageTipo.ERRO);
		}
	}

	private boolean existeServidorIndicado() throws Exception{
		// Reads fk_configuracao_mobile from the parametros table with where "1"; null, empty or
		// blank text counts as no server indicated.
		String where = "1";
		String vAux = BaseDados.getInstance().getLoockup(where, "parametros", "_id" , "fk_configuracao_mobile", "");
		return vAux != null && !vAux.trim().equals("");
	}
	
	/**
	 * Exibe o tvCfgMobile somente se houver configuração mobile indicada e usar configuração do servidor
	 */
	private void setConfiguracaoServidorVisibility(){
		// Visible only when a configuration id is set and the device flag is on: id 3 with the
		// flag on gives VISIBLE, a null id or the flag off gives GONE.
		boolean isDisponibilidade =   parametros.getInstanceDispositivo().getConfiguracaoMobileInteger() == null;		
		isDisponibilidade = (isDisponibilidade ||  !parametros.getInstanceDispositivo().getUsaConfigServidor()) ? false	: true;
		findViewById(R.id.ParametrosGeralFrag_tvCfgMobile).setVisibility(isDisponibilidade ? View.VISIBLE : View.GONE);
	}

	@Override
	public void onBackPressed() {

		// Ends editing of the focused control before the values are checked and saved.
		clearFocus();

		try {
			parametros.validar();			
		} catch (Exception e) {
			// This screen edits nothing that validar checks, so it still saves and closes; the
			// user is told what is missing.
			Toast.makeText(this, FuncoesUteis.getExceptionMessage(e), Toast.LENGTH_LONG).show();
		}

		try {
			// On a save error the message is shown and the screen stays open; super.onBackPressed
			// runs only after a successful save.
			ParametrosDB.getInstance().save(this, parametros);
		} catch (Exception e) {
			MensagemView.show(this, FuncoesUteis.getExceptionMessage(e), MensagemView.MensageTipo.ERRO);
			return;
		}

		super.onBackPressed();
	}
}
