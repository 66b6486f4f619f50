/*
 * Runs a single ControleReplicacao step on whatever thread executes it, handing the step a new
 * Sincrono connection. Sincrono wraps the server method proxy: getMetodos reconnects when the
 * connection test fails, and getRegistros and verificar turn a false returnValue into an exception
 * carrying the server's pErros text. run catches every exception from the step, so a failure
 * reaches the caller only through the control's setErro, prefixed with "Erro: ", and is never
 * thrown.
 */
package melbeTec.replicador.core;

import com.embarcadero.javaandroid.DSProxy;
import com.embarcadero.javaandroid.TJSONArray;

import futura.android.replicador.br.base.ReplicadorBaseCmd;
import futura.android.replicador.br.base.ReplicadorEnvio;

import melbeTec.replicador.controle.ControleReplicacao;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Runs one melbeTec ControleReplicacao against the ERP server; any failure becomes the control's
 * error text.
 */
public class ReplicadorSincronoRunnable implements Runnable {

    public interface ReplicacaoFinalizada {
        void OnSucesso();

        void OnErro(String pMensagem);
    }

    /** The connection to the server that a control's step uses. */
    public static class Sincrono extends ReplicadorEnvio {
        Sincrono() {
            super(null);
        }

        public DSProxy.TfOtr_ServerMethodsUnit getMetodos() throws Exception {
            // Both checks short-circuit: a passing connection test skips Conectar, and only when
            // the test and the reconnect both fail is the connection torn down and the call
            // aborted.
            if (!TestConexao() && !Conectar()) {
                Desconectar();
                throw new Exception("Não foi possivel se conectar");
            }
            return RestMethods;
        }

        public DSProxy.TfOtr_ServerMethodsUnit.GetRegistrosReturns getRegistros(String sql) throws Exception {
            DSProxy.TfOtr_ServerMethodsUnit.GetRegistrosReturns r = getMetodos().GetRegistros(sql);
            // The server reports failure through returnValue rather than by throwing, so the
            // exception message here is the server's own pErros text.
            if (!r.returnValue) throw new Exception(r.pErros);
            return r;
        }

        public ArrayList<HashMap<String, String>> formatar(TJSONArray rows, ArrayList<String> campos,
                ArrayList<ReplicadorBaseCmd.FormatTipo> tipos) throws Exception {
            return FormataValoresEq(rows, campos, tipos);
        }

        /** Fails with the server's text when the call returned false. */
        public void verificar(DSProxy.TfOtr_ServerMethodsUnit.Returns r) throws Exception {
            if (!r.returnValue) throw new Exception(r.pErros);
        }
    }

    private final ControleReplicacao Ctl;

    public ReplicadorSincronoRunnable(ControleReplicacao aCtl) {
        Ctl = aCtl;
    }

    @Override
    public void run() {
        try {
            // A new Sincrono is built on each run, so no connection state carries over between
            // runs of this runnable.
            Ctl.executar(new Sincrono());
        } catch (Exception e) {
            Ctl.setErro("Erro: " + e.getMessage());
        }
    }
}
