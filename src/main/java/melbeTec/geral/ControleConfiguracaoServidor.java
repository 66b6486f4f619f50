package melbeTec.geral;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;

import com.embarcadero.javaandroid.TJSONArray;
import com.embarcadero.javaandroid.TJSONObject;

import futura.android.basedados.br.BaseDados;

import melbeTec.model.geral.Dispositivo;
import melbeTec.replicador.controle.ControleReplicacaoGetRegistros;
import melbeTec.replicador.core.ReplicadorSincronoRunnable;

import java.util.ArrayList;
import java.util.List;

/**
 * Brings the device's mobile configuration from the ERP server (its CONFIGURACAO_MOBILE rows) into
 * the local configuracao_mobile table and names it on the device record. With selecionar the user
 * picks one of the server's configurations (the settings' "use server configuration"); without it
 * the one the device already names is refreshed (Main on resume), or, when it names none, the user
 * picks one as well.
 */
public class ControleConfiguracaoServidor {

	public interface Listener {
		void onSucesso();

		void onErro(Exception e);

		/** Nothing was chosen (or the device does not use the server configuration): the device is left as it was. */
		void onCancel();
	}

	public static void execute(final Activity activity, final Dispositivo dispositivo, final boolean selecionar, final Listener listener) {
		final Integer atual = dispositivo.getConfiguracaoMobileInteger();
		if (!selecionar && !dispositivo.getUsaConfigServidor()) {
			listener.onCancel();
			return;
		}
		final boolean escolher = selecionar || atual == null;

		final ControleReplicacaoGetRegistros ctl = new ControleReplicacaoGetRegistros();
		ctl.setSQL("SELECT * FROM CONFIGURACAO_MOBILE ORDER BY DESCRICAO");
		ctl.setOnFinalizada(new ReplicadorSincronoRunnable.ReplicacaoFinalizada() {
			@Override
			public void OnSucesso() {
				try {
					final List<TJSONObject> configuracoes = new ArrayList<>();
					TJSONArray linhas = ctl.getResult();
					for (int i = 0; linhas != null && i < linhas.size(); i++)
						configuracoes.add((TJSONObject) linhas.get(i));

					if (!escolher) {
						for (TJSONObject configuracao : configuracoes)
							if (String.valueOf(atual).equals(ControleReplicacaoGetRegistros.texto(configuracao, "ID"))) {
								gravar(configuracao, dispositivo, listener);
								return;
							}
						throw new Exception("Configuração do servidor não encontrada!");
					}
					if (configuracoes.isEmpty())
						throw new Exception("Não há nenhuma configuração mobile no servidor!");

					String[] descricoes = new String[configuracoes.size()];
					for (int i = 0; i < descricoes.length; i++)
						descricoes[i] = ControleReplicacaoGetRegistros.texto(configuracoes.get(i), "DESCRICAO");
					new AlertDialog.Builder(activity)
							.setTitle("Configuração do servidor")
							.setItems(descricoes, (dialog, which) -> gravar(configuracoes.get(which), dispositivo, listener))
							.setOnCancelListener(dialog -> listener.onCancel())
							.show();
				} catch (Exception e) {
					listener.onErro(e);
				}
			}

			@Override
			public void OnErro(String msg) {
				listener.onErro(new Exception(msg));
			}
		});
		ctl.execute(activity);
	}

	/** Keeps the server's row locally (the columns the local table has; ID as _id) and names it on the device. */
	private static void gravar(TJSONObject configuracao, Dispositivo dispositivo, Listener listener) {
		try {
			ContentValues valores = new ContentValues();
			for (String campo : BaseDados.getInstance().fieldNames("configuracao_mobile")) {
				String valor = ControleReplicacaoGetRegistros.texto(configuracao, campo.equalsIgnoreCase("_id") ? "ID" : campo.toUpperCase());
				if (valor != null)
					valores.put(campo, valor);
			}
			BaseDados.getInstance().insertReplaceCargaInicial("configuracao_mobile", valores);
			dispositivo.setConfiguracaoMobileInteger(Integer.valueOf(ControleReplicacaoGetRegistros.texto(configuracao, "ID")));
			listener.onSucesso();
		} catch (Exception e) {
			listener.onErro(e);
		}
	}
}
