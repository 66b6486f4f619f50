package melbeTec.replicador.controle;

import android.app.Activity;

import futura.android.replicador.br.controle.ReplicadorTarefa;

import melbeTec.replicador.core.ReplicadorSincronoRunnable;

/**
 * One call to the ERP server of the generic model: its step (executar), the text shown while it
 * runs and the callback told on the UI thread how it ended.
 */
public abstract class ControleReplicacao {
    private String mMensagem = "Aguarde";
    private ReplicadorSincronoRunnable.ReplicacaoFinalizada mOnFinalizada;
    private String mErro;

    public abstract void executar(ReplicadorSincronoRunnable.Sincrono replicador) throws Exception;

    public void setMensagem(String mensagem) {
        mMensagem = mensagem;
    }

    public void setOnFinalizada(ReplicadorSincronoRunnable.ReplicacaoFinalizada onFinalizada) {
        mOnFinalizada = onFinalizada;
    }

    public String getErro() {
        return mErro;
    }

    public void setErro(String erro) {
        mErro = erro;
    }

    public void execute(Activity activity) {
        mErro = null;
        ReplicadorTarefa.executar(activity, mMensagem, new ReplicadorSincronoRunnable(this), new Runnable() {
            @Override
            public void run() {
                if (mOnFinalizada == null) return;
                if (mErro == null) mOnFinalizada.OnSucesso();
                else mOnFinalizada.OnErro(mErro);
            }
        });
    }
}
