/*
 * Shows every item of one combo in the shared item dialog frame and edits them as a group. The
 * combo counts as sent when any of its items has a server id; then only delete works and the other
 * actions show the sent warning. The quantity buttons set the same quantity on every item, and a
 * row tap edits that item's observation and then refreshes the list. Delete removes all items from
 * the order, after the server confirms when the combo was sent. Closing the frame by any path
 * calls the listener.
 */
package br.com.syrotix.gourmet.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import br.com.syrotix.gourmet.R;
import br.com.syrotix.gourmet.controle.ExcluirProdutoEnviado;
import br.com.syrotix.gourmet.model.pedido.PedidoGourmet;
import br.com.syrotix.gourmet.model.pedido.PedidoItemGourmet;

import futura.android.mensage.br.MensagemView;
import futura.android.util.br.FuncoesUteis;

import melbeTec.utils.GenericUtils;

import java.util.ArrayList;

/**
 * The items of one combo of the order. The quantity changes every item of the combo together, a
 * tap on an item edits its observation, and delete removes the whole combo (on the server first
 * when it was sent). A sent combo keeps its quantity and observations.
 */
public class ProdutoComboInfoDialog {

    /**
     * Called when the dialog is dismissed, whatever closed it.
     */
    public interface ProdutoComboInfoDialogListener {
        void onCloseDialog();
    }

    /**
     * Kept across calls so a second showDialog while this dialog is showing does nothing; it is
     * separate from the one in ProdutoInfoDialog.
     */
    private static Dialog sDialog;

    public static void showDialog(final Activity pActivity, final ProdutoComboInfoDialogListener pListener, final PedidoGourmet pPedido,
                                  final ArrayList<PedidoItemGourmet> pItens) throws Exception {
        if (sDialog != null && sDialog.isShowing()) return;
        // criar supplies the frame, its style and a dismiss listener that forwards to pListener.
        final Dialog dialog = ProdutoInfoDialog.criar(pActivity, new ProdutoInfoDialog.ProdutoInfoDialogListener() {
            @Override
            public void onCloseDialog() {
                if (pListener != null) pListener.onCloseDialog();
            }
        });
        sDialog = dialog;
        boolean enviado = false;
        // One sent item is enough: with items whose ids are 12 and null, the combo counts as sent.
        for (PedidoItemGourmet item : pItens) enviado |= ProdutoInfoDialog.enviado(item);
        final boolean comboEnviado = enviado;
        final TextView tvQuantidade = (TextView) dialog.findViewById(R.id.DialogProdutoComboInfo_tvQuantidade);
        ((TextView) dialog.findViewById(R.id.DialogProdutoInfo_tvDescricao)).setText("Combo");
        // Observations are per item and are edited from the list rows, so the frame's single
        // observation row is hidden.
        dialog.findViewById(R.id.DialogProdutoComboInfo_lyObs).setVisibility(View.GONE);
        // pItens must hold at least one item; the first item's quantity stands for the combo
        // because the buttons always set the same quantity on all items.
        tvQuantidade.setText(pItens.get(0).getQuantidadeFormatada());

        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View pView) {
                try {
                    // Delete is tested before the sent check, so a sent combo can still be
                    // deleted, through the server.
                    if (pView.getId() == R.id.DialogProdutoComboInfo_lyExcluir) {
                        excluir(pActivity, dialog, pPedido, pItens, comboEnviado);
                        return;
                    }
                    if (comboEnviado) {
                        ProdutoInfoDialog.avisoEnviado(pActivity);
                        return;
                    }
                    // Adds or takes 1 from the first item's quantity and drops a result under 1:
                    // from 1, minus leaves every item at 1, while from 2, plus sets every item to
                    // 3 and the text is then set by hand.
                    float quantidade = pItens.get(0).getQuantidade() + (pView.getId() == R.id.DialogProdutoComboInfo_ibMais ? 1 : -1);
                    if (quantidade < 1) return;
                    for (PedidoItemGourmet item : pItens) item.setQuantidade(quantidade);
                    tvQuantidade.setText(pItens.get(0).getQuantidadeFormatada());
                } catch (Exception e) {
                    MensagemView.show(pActivity, FuncoesUteis.getExceptionMessage(e), MensagemView.MensageTipo.ERRO);
                }
            }
        };
        // The quantity text gets no listener here, so the combo's quantity can't be typed.
        for (int id : new int[]{R.id.DialogProdutoComboInfo_ibMenos, R.id.DialogProdutoComboInfo_ibMais, R.id.DialogProdutoComboInfo_lyExcluir})
            dialog.findViewById(id).setOnClickListener(listener);

        RecyclerView rvItens = (RecyclerView) dialog.findViewById(R.id.DialogProdutoComboInfo_rvItens);
        rvItens.setLayoutManager(new LinearLayoutManager(pActivity));
        rvItens.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                // Each row is inflated without a parent and is bound to one item's description,
                // unit value and observation.
                return new RecyclerView.ViewHolder(View.inflate(parent.getContext(), R.layout.lista_produto_combo_info_item, null)) { };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                final PedidoItemGourmet item = pItens.get(position);
                ((TextView) holder.itemView.findViewById(R.id.ListaProdutoComboInfoItem_tvDescricao)).setText(item.getProdutoDescricao());
                ((TextView) holder.itemView.findViewById(R.id.ListaProdutoComboInfoItem_tvValor)).setText(GenericUtils.formatarValor(item.getUnitValor()));
                ((TextView) holder.itemView.findViewById(R.id.ListaProdutoComboInfoItem_tvObservacao)).setText(item.getObservacao());
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            // When the observation dialog is dismissed the whole list is rebound,
                            // so the edited observation shows.
                            if (comboEnviado) ProdutoInfoDialog.avisoEnviado(pActivity);
                            else ProdutoObservacaoDialog.showDialog(pActivity, item, new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface d) {
                                    notifyDataSetChanged();
                                }
                            });
                        } catch (Exception e) {
                            MensagemView.show(pActivity, FuncoesUteis.getExceptionMessage(e), MensagemView.MensageTipo.ERRO);
                        }
                    }
                });
            }

            @Override
            public int getItemCount() {
                return pItens.size();
            }
        });
        dialog.show();
    }

    /**
     * Asks for confirmation. An unsent combo is removed at once; a sent one passes the ids of all
     * its items with the order id to ExcluirProdutoEnviado and is removed only on success. On
     * failure the message is shown, and the items stay in the order with the dialog still open.
     */
    private static void excluir(final Activity pActivity, final Dialog pDialog, final PedidoGourmet pPedido, final ArrayList<PedidoItemGourmet> pItens,
                                final boolean pEnviado) {
        FuncoesUteis.Confirmacao("Excluir", "Deseja realmente excluir o combo?", pActivity, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface d, int which) {
                try {
                    if (!pEnviado) {
                        remover(pDialog, pPedido, pItens);
                        return;
                    }
                    Integer[] ids = new Integer[pItens.size()];
                    for (int i = 0; i < ids.length; i++) ids[i] = pItens.get(i).getId();
                    ExcluirProdutoEnviado.Execute(pActivity, new ExcluirProdutoEnviado.Listener() {
                        @Override
                        public void onSucesso() {
                            remover(pDialog, pPedido, pItens);
                        }

                        @Override
                        public void onErro(Exception pException) {
                            MensagemView.show(pActivity, FuncoesUteis.getExceptionMessage(pException), MensagemView.MensageTipo.ERRO);
                        }
                    }, pPedido.getId(), ids);
                } catch (Exception e) {
                    MensagemView.show(pActivity, FuncoesUteis.getExceptionMessage(e), MensagemView.MensageTipo.ERRO);
                }
            }
        }, null);
    }

    /**
     * Removes every item of the combo from the order, then dismisses, which calls onCloseDialog
     * through the listener set in criar.
     */
    private static void remover(Dialog pDialog, PedidoGourmet pPedido, ArrayList<PedidoItemGourmet> pItens) {
        for (PedidoItemGourmet item : pItens) pPedido.RemoveItem(item);
        pDialog.dismiss();
    }
}
