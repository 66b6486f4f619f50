package br.com.syrotix.gourmet.fragment.parametros;

import android.os.Bundle;
import android.widget.Toast;

import br.com.syrotix.gourmet.R;

import futura.android.mensage.br.MensagemView;
import futura.android.util.br.FuncoesUteis;

import melbeTec.bd.cadastro.ParametrosDB;
import melbeTec.model.geral.Parametros;
import melbeTec.view.BaseActivity;

/**
 * Common part of the other settings screens, as ParametrosGeralFrag and ParametrosPadraoFrag do it:
 * the same order of sources for the parameters (saved instance, stored row, then
 * Parametros.getInstace()), the same lock while the server configuration is in use, and the same
 * validate-then-save on back.
 */
public abstract class ParametrosBaseFrag extends BaseActivity {

	private static final String OBJECT_PARAMETROS = "object_parametros";

	protected Parametros parametros;

	/** The screen's layout. */
	protected abstract int getLayout();

	/** Binds the screen's controls to parametros (and the objects beside it). */
	protected abstract void DataBinding() throws Exception;

	/** Locks the fields that the server configuration decides; none by default. */
	public void setEnabled(boolean enabled) {
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		FuncoesUteis.setViewScreen(this, getLayout(), FuncoesUteis.getOrientation(this));
		FuncoesUteis.setToolbar(this, R.drawable.ic_configuracoes);

		if (hasSavedInstance())
			parametros = (Parametros) popObject(OBJECT_PARAMETROS);
		if (parametros == null) {
			parametros = ParametrosDB.getInstance().LoadParametros(this);
			if (parametros == null)
				parametros = Parametros.getInstace();
		}
		try {
			DataBinding();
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

	@Override
	public void onBackPressed() {
		// The field being edited hands its value over before the object is validated and saved.
		clearFocus();

		try {
			parametros.validar();
		} catch (Exception e) {
			// These screens edit nothing that validar checks, so they still save and close; the
			// user is told what is missing.
			Toast.makeText(this, FuncoesUteis.getExceptionMessage(e), Toast.LENGTH_LONG).show();
		}

		try {
			ParametrosDB.getInstance().save(this, parametros);
		} catch (Exception e) {
			MensagemView.show(this, FuncoesUteis.getExceptionMessage(e), MensagemView.MensageTipo.ERRO);
			return;
		}

		super.onBackPressed();
	}
}
