/*
 * Runs a background thread that, every ReplicadorConfig.INTERVALO_ENVIO seconds or sooner when
 * enviarAgora wakes it, reads the ids of the change table and uploads them through Envio. Each
 * round puts the accepted changes at the front of enviados and the reported statuses at the front
 * of erros. It stamps ultimoEnvio only when the round ends without an exception. The binder object
 * is also the monitor the loop waits on, so laco and enviarAgora lock the same object. The screen
 * reads this state through the getters, which return copies of the lists.
 */
package futura.android.replicador.br.controle;

import android.app.Service;
import android.content.Intent;
import android.database.Cursor;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import futura.android.basedados.br.BaseDados;
import futura.android.replicador.br.base.ReplicadorEnvio;

import melbeTec.model.geral.Parametros;

import java.util.ArrayList;
import java.util.Date;

/**
 * Started by the home screen and bound by the replication screen: sends the pending local changes
 * to the ERP server in the background every ReplicadorConfig.INTERVALO_ENVIO seconds.
 */
public class ReplicadorService extends Service implements ReplicadorServiceInterface {
    /**
     * Handed out by onBind, and also the lock and wait/notify monitor shared by laco and
     * enviarAgora.
     */
    private final ReplicadorBinder binder = new ReplicadorBinder();
    private final ArrayList<ReplicadorLogEnvio> enviados = new ArrayList<ReplicadorLogEnvio>();
    private final ArrayList<ReplicadorStatus> erros = new ArrayList<ReplicadorStatus>();
    private Thread worker;
    /**
     * These are volatile because the worker thread writes them and the screen's thread reads them.
     */
    private volatile boolean executando;
    private volatile Date ultimoEnvio;

    public class ReplicadorBinder extends Binder {
        public ReplicadorServiceInterface getInterface() {
            return ReplicadorService.this;
        }
    }

    /** Sends every pending change with the shared upload of ReplicadorEnvio, under the blank CNPJ/CPF setting. */
    private static class Envio extends ReplicadorEnvio {
        Envio() {
            super(null);
        }

        /**
         * The blank CNPJ/CPF setting is read from Parametros before every upload, so a changed
         * parameter applies from the next round on.
         */
        void enviar(ArrayList<Integer> registros) {
            mCnpjCpfEmBranco = Parametros.getInstace().getCpfCnpjNulo();
            Execute(registros, new ArrayList<Integer>());
            Desconectar();
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Only the first start creates the thread, so repeated start commands add no second upload
        // loop.
        if (worker == null) {
            worker = new Thread(this::laco, "ReplicadorService");
            worker.start();
        }
        // START_STICKY asks the system to recreate the service after it kills it to free memory.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onDestroy() {
        // The interrupt either makes binder.wait throw InterruptedException or is seen by the loop
        // condition after the current send; either way laco ends.
        if (worker != null) worker.interrupt();
        worker = null;
        super.onDestroy();
    }

    private void laco() {
        try {
            while (!Thread.currentThread().isInterrupted()) {
                enviar();
                synchronized (binder) {
                    // Waits at most 60 × 1000 = 60000 ms, and the long literal keeps the product a
                    // long as wait expects. A notifyAll from enviarAgora ends the wait early, but
                    // a notify sent while a round is running is not kept.
                    binder.wait(ReplicadorConfig.INTERVALO_ENVIO * 1000L);
                }
            }
        } catch (InterruptedException e) {
            Log.d("ReplicadorService", "parado");
        }
    }

    @Override
    public void enviarAgora() {
        synchronized (binder) {
            binder.notifyAll();
        }
    }

    private ArrayList<Integer> pendentes() throws Exception {
        ArrayList<Integer> ids = new ArrayList<Integer>();
        Cursor c = BaseDados.getInstance().select("select _id from change order by _id", new String[0]);
        if (c != null) {
            // The do-while reads the current row before moving, so select must hand the cursor
            // back already on its first row. A null cursor gives an empty list.
            do { ids.add(c.getInt(0)); } while (c.moveToNext());
            c.close();
        }
        return ids;
    }

    private void enviar() {
        executando = true;
        try {
            ArrayList<Integer> ids = pendentes();
            if (!ids.isEmpty()) {
                Envio envio = new Envio();
                envio.enviar(ids);
                // addAll at index 0 puts this round's log ahead of the older entries, which keeps
                // the list newest first.
                enviados.addAll(0, envio.getLogEnvio());
                // Each status is inserted at the front one at a time, so within one round they end
                // up in the reverse of getStatus order.
                for (ReplicadorStatus s : envio.getStatus()) erros.add(0, s);
            }
            // This line is reached only when nothing threw, so a failed round keeps the previous
            // time.
            ultimoEnvio = new Date();
        } catch (Exception e) {
            // Any failure, whether reading the ids or uploading, becomes one ERRO entry with id 0.
            erros.add(0, new ReplicadorStatus(0, "Erro: " + e.getMessage(), ReplicadorStatus.ReplicadorStatusTipos.ERRO));
        } finally {
            executando = false;
        }
    }

    @Override
    public int getQtdPendentes() {
        try {
            return pendentes().size();
        } catch (Exception e) {
            // A failed read reports 0 pending, the same as an empty table.
            return 0;
        }
    }

    @Override
    public ArrayList<ReplicadorLogEnvio> getEnviados() {
        return new ArrayList<ReplicadorLogEnvio>(enviados);
    }

    @Override
    public ArrayList<ReplicadorStatus> getErros() {
        return new ArrayList<ReplicadorStatus>(erros);
    }

    @Override
    public Date getUltimoEnvio() {
        return ultimoEnvio;
    }

    @Override
    public boolean isExecutando() {
        return executando;
    }
}
