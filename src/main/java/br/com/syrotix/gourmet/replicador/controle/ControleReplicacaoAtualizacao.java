/*
 * Update check. The run stores the server's reply in Atualizacao, and on success isNovaVersao
 * compares its version with the build from setBuild. A newer version opens a dialog whose
 * Atualizar button opens the reply's link. VerificacarAtualizacao also reports "up to date" and
 * errors, which VerificacaoAutomatica keeps silent. Both go through verificar, which sets the
 * finish callback before running.
 */
package br.com.syrotix.gourmet.replicador.controle;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import br.com.syrotix.gourmet.replicador.core.ReplicadorSincronoRunnable;

import com.embarcadero.javaandroid.DSProxy;

import futura.android.mensage.br.MensagemView;

/**
 * Asks the server for the app's latest version and offers the download when it is newer than the
 * build running. The automatic check stays silent unless there is an update.
 */
public class ControleReplicacaoAtualizacao extends ControleReplicacao {
    /**
     * Version of the running build; empty until setBuild, never null.
     */
    private String Build = "";
    private DSProxy.TfOtr_ServerMethodsUnit.AtualizacaoAutomaticaReturns Atualizacao;

    public ControleReplicacaoAtualizacao() {
        setMensagem("Verificando Atualização");
        setTipo(ReplicadorSincronoRunnable.OperacaoTipo.ATUALIZACAO);
    }

    public void setBuild(String aBuild) {
        // null is kept as empty, so the compare below need not test for it.
        Build = aBuild == null ? "" : aBuild;
    }

    public DSProxy.TfOtr_ServerMethodsUnit.AtualizacaoAutomaticaReturns getAtualizacao() {
        return Atualizacao;
    }

    public void setAtualizacao(DSProxy.TfOtr_ServerMethodsUnit.AtualizacaoAutomaticaReturns aAtualizacao) {
        Atualizacao = aAtualizacao;
    }

    public void VerificacaoAutomatica(Activity activity) {
        verificar(activity, false);
    }

    public void VerificacarAtualizacao(Activity activity) {
        verificar(activity, true);
    }

    /** True when the server's version is above the build, compared number by number. */
    public boolean isNovaVersao() {
        if (Atualizacao == null || Atualizacao.pVersao == null) return false;
        // Splitting on runs of non-digits compares numbers, not text. Server "2.10.3" against
        // build "2.9.15" gives [2,10,3] and [2,9,15]; the first parts match and 10 > 9, so true.
        String[] nova = Atualizacao.pVersao.split("\\D+");
        String[] atual = Build.split("\\D+");
        for (int i = 0; i < nova.length; i++) {
            // A leading non-digit gives an empty first part, read as 0; parts the build lacks also
            // count as 0.
            long n = nova[i].isEmpty() ? 0 : Long.parseLong(nova[i]);
            long a = i < atual.length && !atual[i].isEmpty() ? Long.parseLong(atual[i]) : 0;
            if (n != a) return n > a;
        }
        // Equal versions, or a build with extra parts after all matching ones, are not newer.
        return false;
    }

    private void verificar(final Activity activity, final boolean manual) {
        setOnFinalizada(new ReplicadorSincronoRunnable.ReplicacaoFinalizada() {
            @Override
            public void OnSucesso() {
                if (isNovaVersao()) {
                    new AlertDialog.Builder(activity)
                            .setTitle("Atualização")
                            .setMessage("Nova versão " + Atualizacao.pVersao + " disponível.")
                            .setPositiveButton("Atualizar", (d, w) -> activity.startActivity(
                                    new Intent(Intent.ACTION_VIEW, Uri.parse(Atualizacao.pLink))))
                            .setNegativeButton("Depois", null)
                            .show();
                } else if (manual) {
                    Toast.makeText(activity, "O aplicativo está atualizado.", Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void OnErro() {
                if (manual) MensagemView.show(activity, getErro(), MensagemView.MensageTipo.ERRO);
            }
        });
        // The activity goes to execute only for the manual check; the automatic one passes null.
        execute(manual ? activity : null);
    }
}
