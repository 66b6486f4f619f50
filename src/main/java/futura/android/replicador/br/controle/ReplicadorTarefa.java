/*
 * Starts a named thread that runs trabalho while an indeterminate, non-cancelable progress dialog
 * shows. It then posts to the main looper to dismiss the dialog and run fim. fim runs whether
 * trabalho returned or threw a RuntimeException, which is only logged.
 */
package futura.android.replicador.br.controle;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

/**
 * Runs one replication call off the UI thread behind a progress dialog, then its end on the UI
 * thread.
 */
public final class ReplicadorTarefa {
    private ReplicadorTarefa() { }

    public static void executar(Activity activity, String mensagem, final Runnable trabalho, final Runnable fim) {
        // With a null activity no dialog is shown, but the work and fim still run.
        final ProgressDialog dialog = activity == null ? null : ProgressDialog.show(activity, null, mensagem, true, false);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    trabalho.run();
                } catch (RuntimeException e) {
                    Log.e("ReplicadorTarefa", mensagem, e);
                } finally {
                    // Posting to the main looper lets fim touch views safely, and the dialog is
                    // closed before fim runs.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            if (dialog != null && dialog.isShowing()) dialog.dismiss();
                            fim.run();
                        }
                    });
                }
            }
        }, "Replicador").start();
    }
}
