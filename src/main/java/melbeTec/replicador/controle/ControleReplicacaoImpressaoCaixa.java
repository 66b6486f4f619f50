package melbeTec.replicador.controle;

import melbeTec.replicador.core.ReplicadorSincronoRunnable;

/**
 * Prints a cash report on a server printer with the given layout: tipo "MOVIMENTO" (id of a cash
 * movement item) or "FECHAMENTO" (id of a cash session).
 */
public abstract class ControleReplicacaoImpressaoCaixa extends ControleReplicacao {
    private final String mTipo;
    private int mId;
    private String mImpressora = "";
    private int mLayoutId;

    protected ControleReplicacaoImpressaoCaixa(String tipo) {
        mTipo = tipo;
    }

    protected void setId(int id) {
        mId = id;
    }

    public void setImpressora(String impressora) {
        mImpressora = impressora;
    }

    public void setLayoutId(int layoutId) {
        mLayoutId = layoutId;
    }

    @Override
    public void executar(ReplicadorSincronoRunnable.Sincrono replicador) throws Exception {
        replicador.verificar(replicador.getMetodos().ImprimirCaixa(mTipo, mId, mImpressora, mLayoutId));
    }
}
