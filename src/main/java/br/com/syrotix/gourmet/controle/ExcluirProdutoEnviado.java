/*
 * Runs the server-side deletion of already sent order items as one replication job. Execute checks
 * the order id, builds the job with the cleaned item ids and wires its finish callbacks to the
 * caller's Listener. executar then reads the order from the server and refuses unless its status
 * is DIGITACAO or ABERTO. It removes each item's garnish rows before the item row, and ends with
 * one recalculation of the order.
 */
package br.com.syrotix.gourmet.controle;

import android.app.Activity;

import br.com.syrotix.lib.tipo.TiposComum;

import com.embarcadero.javaandroid.DSProxy;
import com.embarcadero.javaandroid.TJSONObject;

import melbeTec.replicador.controle.ControleReplicacao;
import melbeTec.replicador.core.ReplicadorSincronoRunnable;

import java.util.LinkedHashSet;

/**
 * Deletes order items that were already sent: first on the server (their garnishes, then the
 * items, then the order is recalculated), and only when that worked the caller removes them
 * locally in onSucesso. The order must still be open on the server.
 */
public class ExcluirProdutoEnviado extends ControleReplicacao {

    public interface Listener {
        void onSucesso();

        void onErro(Exception pException);
    }

    private final Integer mPedidoId;
    /**
     * The LinkedHashSet drops repeated ids while keeping the order given, so an item passed twice
     * is deleted once. The constructor skips null, zero and negative ids. If every id is skipped,
     * the set is empty and only the status check and the recalculation reach the server.
     */
    private final LinkedHashSet<Integer> mItens = new LinkedHashSet<>();

    private ExcluirProdutoEnviado(Integer pPedidoId, Integer... pPedidoItemIds) {
        mPedidoId = pPedidoId;
        for (Integer id : pPedidoItemIds)
            if (id != null && id > 0) mItens.add(id);
        setMensagem("Excluindo produto");
    }

    public static void Execute(Activity pActivity, final Listener pListener, Integer pPedidoId, Integer... pPedidoItemIds) throws Exception {
        // A null, zero or negative id means the order has no server row yet, so nothing is sent
        // and the caller gets the exception directly instead of through the Listener.
        if (pPedidoId == null || pPedidoId <= 0)
            throw new Exception("Pedido ainda não enviado!");
        ExcluirProdutoEnviado ctl = new ExcluirProdutoEnviado(pPedidoId, pPedidoItemIds);
        ctl.setOnFinalizada(new ReplicadorSincronoRunnable.ReplicacaoFinalizada() {
            @Override
            public void OnSucesso() {
                pListener.onSucesso();
            }

            @Override
            public void OnErro(String pMensagem) {
                pListener.onErro(new Exception(pMensagem));
            }
        });
        ctl.execute(pActivity);
    }

    @Override
    public void executar(ReplicadorSincronoRunnable.Sincrono replicador) throws Exception {
        DSProxy.TfOtr_ServerMethodsUnit metodos = replicador.getMetodos();
        // The order is read by its server id. An empty result means it no longer exists there, and
        // no item is touched.
        DSProxy.TfOtr_ServerMethodsUnit.GetRegistrosReturns pedido = metodos.GetRegistrosTabela("pedido", "_id", String.valueOf(mPedidoId));
        replicador.verificar(pedido);
        if (pedido.pResult.size() == 0)
            throw new Exception("Pedido não encontrado!");
        Integer status = ((TJSONObject) pedido.pResult.get(0)).getInt("STATUS");
        // Statuses are compared as PedidoStatus ordinals, so reordering that enum changes which
        // stored numbers count as editable. A missing STATUS is refused as well.
        if (status == null || (status != TiposComum.PedidoStatus.DIGITACAO.ordinal() && status != TiposComum.PedidoStatus.ABERTO.ordinal()))
            throw new Exception("Não foi possivel excluir, Pedido já foi FECHADO no CAIXA !");

        for (Integer item : mItens) {
            // Garnish rows are found by fk_pedido_item and each is deleted by its own ID before
            // the item row itself. Deleting the item first would leave garnish rows pointing at an
            // item that is gone.
            DSProxy.TfOtr_ServerMethodsUnit.GetRegistrosReturns guarnicoes = metodos.GetRegistrosTabela("pedido_item_guarnicao", "fk_pedido_item", String.valueOf(item));
            replicador.verificar(guarnicoes);
            for (int i = 0; i < guarnicoes.pResult.size(); i++)
                replicador.verificar(metodos.EnviarRegistro("pedido_item_guarnicao", "D",
                        new TJSONObject().addPairs("ID", ((TJSONObject) guarnicoes.pResult.get(i)).getInt("ID"))));
            replicador.verificar(metodos.EnviarRegistro("pedido_item", "D", new TJSONObject().addPairs("ID", item)));
        }
        // Totals are recalculated once, after all deletions, not once per item.
        replicador.verificar(metodos.RecalcularPedido(mPedidoId));
    }
}
