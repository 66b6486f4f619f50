package br.com.syrotix.gourmet.bd.geral;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import br.com.syrotix.gourmet.model.geral.ParametrosGourmet;

import com.embarcadero.javaandroid.TJSONArray;
import com.embarcadero.javaandroid.TJSONObject;
import com.google.gson.Gson;

import melbeTec.bd.cadastro.ParametrosDB;
import melbeTec.model.geral.Parametros;
import melbeTec.replicador.controle.ControleReplicacaoGetRegistros;
import melbeTec.replicador.core.ReplicadorSincronoRunnable;

/**
 * The gourmet settings (ParametrosGourmet): kept with the other parameters in ParametrosDB's
 * preferences, and brought from the ERP server's PARAMETROS_GOURMET row of the device's company.
 */
public class ParametrosGourmetDB {
    private static ParametrosGourmetDB sInstance;

    /** Told when the sync has ended, with the server's values or, failing that, the stored ones. */
    public interface OnParametrosGourmetFinalizado {
        void verificarAtualizacaoAutomatica();
    }

    public static synchronized ParametrosGourmetDB getInstance() {
        if (sInstance == null) {
            sInstance = new ParametrosGourmetDB();
        }
        return sInstance;
    }

    /** Makes the stored gourmet settings current (the defaults when none were saved). */
    public ParametrosGourmet LoadParametros(Context context) {
        String json = context.getSharedPreferences(ParametrosDB.PREFERENCIAS, Context.MODE_PRIVATE).getString(ParametrosDB.CHAVE_GOURMET, null);
        if (json != null) {
            ParametrosGourmet.setInstance(new Gson().fromJson(json, ParametrosGourmet.class));
        }
        return ParametrosGourmet.getInstance();
    }

    /** Stores the current gourmet settings. */
    public void save(Context context) {
        context.getSharedPreferences(ParametrosDB.PREFERENCIAS, Context.MODE_PRIVATE).edit()
                .putString(ParametrosDB.CHAVE_GOURMET, new Gson().toJson(ParametrosGourmet.getInstance())).commit();
    }

    /**
     * Reads the server's gourmet settings of the company, stores them and tells the listener; when
     * the server cannot be reached the stored settings stay and the listener is told all the same.
     */
    public void Sincronizar(final Activity activity, final OnParametrosGourmetFinalizado listener) throws Exception {
        final ControleReplicacaoGetRegistros ctl = new ControleReplicacaoGetRegistros();
        ctl.setMensagem("Sincronizando parâmetros");
        ctl.setSQL("SELECT * FROM PARAMETROS_GOURMET ORDER BY ID");
        ctl.setOnFinalizada(new ReplicadorSincronoRunnable.ReplicacaoFinalizada() {
            @Override
            public void OnSucesso() {
                TJSONArray linhas = ctl.getResult();
                String empresa = String.valueOf(Parametros.getInstace().getEmpresaInteger());
                for (int i = 0; linhas != null && i < linhas.size(); i++) {
                    TJSONObject linha = (TJSONObject) linhas.get(i);
                    if (empresa.equals(ControleReplicacaoGetRegistros.texto(linha, "FK_EMPRESA"))) {
                        aplicar(linha);
                        save(activity);
                        break;
                    }
                }
                listener.verificarAtualizacaoAutomatica();
            }

            @Override
            public void OnErro(String msg) {
                Toast.makeText(activity, msg, Toast.LENGTH_LONG).show();
                listener.verificarAtualizacaoAutomatica();
            }
        });
        ctl.execute(activity);
    }

    private static void aplicar(TJSONObject linha) {
        ParametrosGourmet p = ParametrosGourmet.getInstance();
        p.setPizzaValorInteger(inteiro(linha, "PIZZA_VALOR"));
        p.setTaxaServicoInteger(inteiro(linha, "TAXA_SERVICO"));
        p.setTaxaServicoPercentual(decimal(linha, "TAXA_SERVICO_PERCENTUAL"));
        p.setUtilizaTaxaEntregaInteger(inteiro(linha, "UTILIZA_TAXA_ENTREGA"));
        p.setTipoTaxaEntregaInteger(inteiro(linha, "TIPO_TAXA_ENTREGA"));
        p.setTaxaEntregaValor(decimal(linha, "TAXA_ENTREGA_VALOR"));
        p.setTaxaCouvertInteger(inteiro(linha, "TAXA_COUVERT"));
        p.setTaxaCouvertValor(decimal(linha, "TAXA_COUVERT_VALOR"));
    }

    private static Integer inteiro(TJSONObject linha, String coluna) {
        String valor = ControleReplicacaoGetRegistros.texto(linha, coluna);
        return valor == null ? 0 : (int) Double.parseDouble(valor);
    }

    private static Float decimal(TJSONObject linha, String coluna) {
        String valor = ControleReplicacaoGetRegistros.texto(linha, coluna);
        return valor == null ? 0f : Float.valueOf(valor);
    }
}
