/*
 * Wraps a ControleReplicacaoGerarNota built by the caller. execute sets the progress message and a
 * completion callback on it, then starts it against the activity. On success the optional local
 * order is updated before the listener gets the result. A server error or a failure while saving
 * goes to onErro.
 */
package melbeTec.geral;

import android.app.Activity;

import br.com.syrotix.lib.tipo.TiposComum;

import melbeTec.model.pedido.Pedido;
import melbeTec.replicador.controle.ControleReplicacaoGerarNota;
import melbeTec.replicador.core.ReplicadorSincronoRunnable;

/**
 * Has the ERP server issue the order's fiscal note (NFC-e/SAT) and reports the server's message.
 * When the local order is given, it is marked FATURADO and saved (afterAtualizarPedido).
 */
public class GerarNotaFiscal {

    public interface Listener {
        void onSucesso(int pedidoId, String pMensagem);

        void afterAtualizarPedido();

        void onErro(Exception pException);
    }

    /**
     * pPedido may be null. In that case no local order is touched and only onSucesso is called.
     */
    public static void execute(Activity pActivity, final ControleReplicacaoGerarNota pControle, final Pedido pPedido, final Listener pListener) {
        pControle.setMensagem("Gerando Nota Fiscal");
        pControle.setOnFinalizada(new ReplicadorSincronoRunnable.ReplicacaoFinalizada() {
            @Override
            public void OnSucesso() {
                try {
                    // The order of steps is status, save without replication,
                    // afterAtualizarPedido, then onSucesso. If Save throws, onErro is called
                    // instead of both callbacks.
                    if (pPedido != null) {
                        pPedido.setStatus(TiposComum.PedidoStatus.FATURADO);
                        pPedido.Save(false);
                        pListener.afterAtualizarPedido();
                    }
                    pListener.onSucesso(pControle.getPedidoID(), pControle.getMensagemRetorno());
                } catch (Exception e) {
                    pListener.onErro(e);
                }
            }

            @Override
            public void OnErro(String pMensagem) {
                pListener.onErro(new Exception(pMensagem));
            }
        });
        pControle.execute(pActivity);
    }
}
