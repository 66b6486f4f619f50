/*
 * Before execute, the caller sets the order id, the note model and the reprint flag. executar
 * sends them to the server's GerarNotaFiscal, with the model as its enum name, passes the answer
 * to verificar and only then keeps the returned message.
 */
package melbeTec.replicador.controle;

import br.com.syrotix.lib.tipo.TiposComum;

import com.embarcadero.javaandroid.DSProxy;

import melbeTec.replicador.core.ReplicadorSincronoRunnable;

/**
 * Has the server issue (or reissue) the fiscal note of an order; getMensagemRetorno holds the
 * server's warning text, if any.
 */
public class ControleReplicacaoGerarNota extends ControleReplicacao {
    private int mPedidoID;
    private TiposComum.NotaFiscalModelo mModelo;
    private boolean mReimprimir;
    private String mMensagemRetorno;

    public int getPedidoID() {
        return mPedidoID;
    }

    public void setPedidoID(int pedidoID) {
        mPedidoID = pedidoID;
    }

    public TiposComum.NotaFiscalModelo getModelo() {
        return mModelo;
    }

    /**
     * Must be set before the run: executar calls mModelo.name(), so a null model throws a
     * NullPointerException.
     */
    public void setModelo(TiposComum.NotaFiscalModelo modelo) {
        mModelo = modelo;
    }

    public boolean isReimprimir() {
        return mReimprimir;
    }

    public void setReimprimir(boolean reimprimir) {
        mReimprimir = reimprimir;
    }

    public String getMensagemRetorno() {
        return mMensagemRetorno;
    }

    @Override
    public void executar(ReplicadorSincronoRunnable.Sincrono replicador) throws Exception {
        DSProxy.TfOtr_ServerMethodsUnit.GerarNotaFiscalReturns r = replicador.getMetodos().GerarNotaFiscal(mPedidoID, mModelo.name(), mReimprimir);
        replicador.verificar(r);
        // Read only after verificar returns, so an exception there leaves the message from the
        // earlier run.
        mMensagemRetorno = r.pMensagem;
    }
}
