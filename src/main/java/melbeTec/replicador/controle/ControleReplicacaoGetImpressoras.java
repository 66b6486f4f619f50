/*
 * executar asks the server for GetImpressoras, passes the answer to verificar, then builds the
 * name list from its entries.
 */
package melbeTec.replicador.controle;

import com.embarcadero.javaandroid.DSProxy;

import melbeTec.replicador.core.ReplicadorSincronoRunnable;

import java.util.ArrayList;

/**
 * The names of the server's printers.
 */
public class ControleReplicacaoGetImpressoras extends ControleReplicacao {
    /**
     * Null until a run succeeds.
     */
    private ArrayList<String> mImpressoras;

    public ArrayList<String> getImpressoras() {
        return mImpressoras;
    }

    @Override
    public void executar(ReplicadorSincronoRunnable.Sincrono replicador) throws Exception {
        DSProxy.TfOtr_ServerMethodsUnit.GetImpressorasReturns r = replicador.getMetodos().GetImpressoras();
        replicador.verificar(r);
        // Each run builds a new list from each entry's toString, so a list already handed out is
        // not changed.
        mImpressoras = new ArrayList<String>();
        for (int i = 0; i < r.pImpressoras.size(); i++) mImpressoras.add(r.pImpressoras.get(i).toString());
    }
}
