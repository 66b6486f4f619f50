/*
 * Body that ControleReplicacao.execute hands to ReplicadorTarefa. It picks the replicator call by
 * the control's tipo, casts the control to the matching subclass and writes the call's result back
 * into that control. Failures reach the control only through setErro, which the callback built in
 * ControleReplicacao.execute checks.
 */
package br.com.syrotix.gourmet.replicador.core;

import br.com.syrotix.gourmet.replicador.controle.ControleReplicacao;
import br.com.syrotix.gourmet.replicador.controle.ControleReplicacaoAtualizacao;
import br.com.syrotix.gourmet.replicador.controle.ControleReplicacaoCnsFmt;
import br.com.syrotix.gourmet.replicador.controle.ControleReplicacaoEnvioRegistro;
import br.com.syrotix.gourmet.replicador.controle.ControleReplicacaoImpressao;
import br.com.syrotix.gourmet.replicador.controle.ControleReplicacaoJuntarMesa;
import br.com.syrotix.gourmet.replicador.controle.ControleReplicacaoReceberPedido;

import futura.android.replicador.br.controle.ReplicadorStatus;

import java.util.ArrayList;

/**
 * Runs the operation of one ControleReplicacao on a new ReplicadorSincrono and hands back its
 * result; any error recorded by the replicator becomes the control's error.
 */
public class ReplicadorSincronoRunnable implements Runnable {
    /**
     * executar pairs each value with one control subclass to cast to.
     */
    public enum OperacaoTipo { ENVIAR, IMPRIMIR, CONSULTA_FORMATADA, RECEBER_PEDIDO, ATUALIZACAO, JUNTAR_MESA }

    public interface ReplicacaoFinalizada {
        void OnSucesso();

        void OnErro();
    }

    private final ControleReplicacao Ctl;

    public ReplicadorSincronoRunnable(ControleReplicacao aCtl) {
        Ctl = aCtl;
    }

    @Override
    public void run() {
        // A new replicator per run, so no state carries over between runs.
        ReplicadorSincrono rep = new ReplicadorSincrono(null);
        try {
            executar(rep);
        } catch (RuntimeException e) {
            // A control whose class does not match its tipo throws ClassCastException in executar
            // and ends up as this message too.
            Ctl.setErro("Erro: " + e.getMessage());
            // Returns so that the status list of a failed call cannot overwrite this message.
            return;
        }
        ArrayList<ReplicadorStatus> status = rep.getStatus();
        // Any status entry counts as failure, and the message of the last one is kept.
        if (!status.isEmpty()) Ctl.setErro(status.get(status.size() - 1).getMensagem());
    }

    private void executar(ReplicadorSincrono rep) {
        switch (Ctl.getTipo()) {
            case ENVIAR:
                rep.EnviarRegistros((ControleReplicacaoEnvioRegistro) Ctl);
                ((ControleReplicacaoEnvioRegistro) Ctl).setResultado(rep.getLogEnvio());
                break;
            case IMPRIMIR:
                ControleReplicacaoImpressao imp = (ControleReplicacaoImpressao) Ctl;
                // COZINHA goes to the kitchen print; any other kind goes to the order print.
                if (imp.getImpressaoTipo() == ControleReplicacaoImpressao.ReplicacaoImpressaoTipo.COZINHA)
                    rep.ImprimirCozinha(imp);
                else
                    rep.ImprimirPedido(imp);
                break;
            case CONSULTA_FORMATADA:
                ((ControleReplicacaoCnsFmt) Ctl).setResultado(rep.getConsultaFormatada((ControleReplicacaoCnsFmt) Ctl));
                break;
            case RECEBER_PEDIDO:
                rep.getDadosPedido((ControleReplicacaoReceberPedido) Ctl);
                break;
            case ATUALIZACAO:
                ((ControleReplicacaoAtualizacao) Ctl).setAtualizacao(rep.getAtualizacao());
                break;
            case JUNTAR_MESA:
                rep.ExecuteJuntarMesa(((ControleReplicacaoJuntarMesa) Ctl).getMesas());
                break;
        }
    }
}
