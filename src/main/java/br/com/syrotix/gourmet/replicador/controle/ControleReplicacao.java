package br.com.syrotix.gourmet.replicador.controle;

import android.app.Activity;

import br.com.syrotix.gourmet.replicador.core.ReplicadorSincronoRunnable;

import futura.android.replicador.br.controle.ReplicadorTarefa;

/**
 * One call to the ERP server: what to run (tipo), the text shown while it runs, and the callback
 * told on the UI thread whether it worked.
 */
public class ControleReplicacao {
    private String Mensagem = "";
    private ReplicadorSincronoRunnable.OperacaoTipo Tipo;
    private ReplicadorSincronoRunnable.ReplicacaoFinalizada OnFinalizada;
    private String Erro;

    public String getMensagem() {
        return Mensagem;
    }

    public void setMensagem(String aMensagem) {
        Mensagem = aMensagem;
    }

    public ReplicadorSincronoRunnable.OperacaoTipo getTipo() {
        return Tipo;
    }

    public void setTipo(ReplicadorSincronoRunnable.OperacaoTipo aTipo) {
        Tipo = aTipo;
    }

    /** May be set after execute: it is read when the call ends. */
    public void setOnFinalizada(ReplicadorSincronoRunnable.ReplicacaoFinalizada aOnFinalizada) {
        OnFinalizada = aOnFinalizada;
    }

    /** The error of the last run; null when it worked. */
    public String getErro() {
        return Erro;
    }

    public void setErro(String aErro) {
        Erro = aErro;
    }

    public void execute(Activity activity) {
        Erro = null;
        ReplicadorTarefa.executar(activity, Mensagem, new ReplicadorSincronoRunnable(this), new Runnable() {
            @Override
            public void run() {
                if (OnFinalizada == null) return;
                if (Erro == null) OnFinalizada.OnSucesso();
                else OnFinalizada.OnErro();
            }
        });
    }
}
