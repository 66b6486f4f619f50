/*
 * Shows one order item in a dialog frame, built by criar, that ProdutoComboInfoDialog also uses.
 * show wires one click listener to the quantity buttons, the quantity text, the observation row
 * and delete, binds the waiter and quantity texts to the item and lists its garnishes. enviado
 * decides whether the item is already on the server: such an item can only be deleted, through
 * ExcluirProdutoEnviado, and every other action shows avisoEnviado. Dismissing the frame in any
 * way calls the listener's onCloseDialog.
 */
package br.com.syrotix.gourmet.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import bindroid.BindingMode;
import bindroid.ui.UiBinder;

import br.com.syrotix.gourmet.R;
import br.com.syrotix.gourmet.controle.ExcluirProdutoEnviado;
import br.com.syrotix.gourmet.model.pedido.PedidoGourmet;
import br.com.syrotix.gourmet.model.pedido.PedidoItemGourmet;

import futura.android.application.br.MobileApp;
import futura.android.mensage.br.MensagemView;
import futura.android.util.br.FuncoesUteis;

import melbeTec.utils.GenericUtils;

/**
 * One order item: its waiter, garnishes and quantity. The quantity changes with +/- or typed
 * (ProdutoVendaDialog); the observation opens ProdutoObservacaoDialog; delete asks first and,
 * for an item already sent (id > 0), deletes it on the server before removing it here. A sent
 * item keeps its quantity and observation.
 */
public class ProdutoInfoDialog {

    /**
     * Called on every dismiss of the frame, including the one after a delete.
     */
    public interface ProdutoInfoDialogListener {
        void onCloseDialog();
    }

    /**
     * The last dialog shown, kept so showDialog opens no second one while it is still showing.
     */
    private static Dialog sDialog;

    public static void showDialog(Activity pActivity, ProdutoInfoDialogListener pListener, PedidoGourmet pPedido, PedidoItemGourmet pItem) throws Exception {
        if (sDialog == null || !sDialog.isShowing())
            show(pActivity, pListener, pPedido, pItem);
    }

    /**
     * An item counts as sent only with a positive id; a null, 0 or negative id is treated as
     * local.
     */
    static boolean enviado(PedidoItemGourmet pItem) {
        return pItem.getId() != null && pItem.getId() > 0;
    }

    /** The dialog frame the item dialogs share (layout dialog_produto_montagem_info). */
    static Dialog criar(Activity pActivity, final ProdutoInfoDialogListener pListener) {
        // Theme from MobileApp, no title bar, and a touch outside does not close it.
        final Dialog dialog = new Dialog(pActivity, MobileApp.getInstance().getThemes());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_produto_montagem_info);
        dialog.setCanceledOnTouchOutside(false);
        ColorDrawable colorDrawable = new ColorDrawable(Color.BLACK);
        // Alpha 150 out of 255 makes the black background partly see-through.
        colorDrawable.setAlpha(150);
        dialog.getWindow().setBackgroundDrawable(colorDrawable);
        dialog.getWindow().getAttributes().windowAnimations = R.style.dialog_animation;
        // Any dismiss, by delete or otherwise, reaches the listener here, so callers of criar need
        // not call it themselves.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                if (pListener != null) pListener.onCloseDialog();
            }
        });
        return dialog;
    }

    /**
     * Shared with ProdutoComboInfoDialog for changes refused on sent items.
     */
    static void avisoEnviado(Activity pActivity) {
        Toast.makeText(pActivity, "Não é permitido alterar, pois o produto já foi enviado", Toast.LENGTH_SHORT).show();
    }

    private static void show(final Activity pActivity, ProdutoInfoDialogListener pListener, final PedidoGourmet pPedido, final PedidoItemGourmet pItem) throws Exception {
        final Dialog dialog = criar(pActivity, pListener);
        // Recorded before the dialog is shown, so showDialog's guard sees it.
        sDialog = dialog;
        // Captured once for the click handler; delete checks the id again when confirmed.
        final boolean enviado = enviado(pItem);
        ((TextView) dialog.findViewById(R.id.DialogProdutoInfo_tvDescricao)).setText(pItem.getProdutoDescricao()
                + "  " + GenericUtils.formatarValor(pItem.getUnitValor()));

        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View pView) {
                try {
                    // Delete is tested before the sent check, so a sent item can still be deleted,
                    // through the server.
                    if (pView.getId() == R.id.DialogProdutoComboInfo_lyExcluir) {
                        excluir(pActivity, dialog, pPedido, pItem);
                        return;
                    }
                    if (enviado) {
                        avisoEnviado(pActivity);
                        return;
                    }
                    switch (pView.getId()) {
                        case R.id.DialogProdutoComboInfo_ibMenos:
                            // Minus acts only above 1: 3 becomes 2, 1.5 becomes 0.5, and 1 stays
                            // 1. Plus has no upper limit.
                            if (pItem.getQuantidade() > 1) pItem.setQuantidade(pItem.getQuantidade() - 1);
                            break;
                        case R.id.DialogProdutoComboInfo_ibMais:
                            pItem.setQuantidade(pItem.getQuantidade() + 1);
                            break;
                        case R.id.DialogProdutoComboInfo_tvQuantidade:
                            // The typed quantity replaces the current one only when it is non-null
                            // and above 0; anything else leaves the item as it was.
                            ProdutoVendaDialog.show(pActivity, pItem.getProdutoDescricao(), pItem.getQuantidade(), new ProdutoVendaDialog.ProdutoVendaDialogListener() {
                                @Override
                                public void onSetQuantidade(Float pQuantidade) {
                                    if (pQuantidade != null && pQuantidade > 0) pItem.setQuantidade(pQuantidade);
                                }
                            });
                            break;
                        case R.id.DialogProdutoComboInfo_lyObs:
                            ProdutoObservacaoDialog.showDialog(pActivity, pItem);
                            break;
                    }
                } catch (Exception e) {
                    MensagemView.show(pActivity, FuncoesUteis.getExceptionMessage(e), MensagemView.MensageTipo.ERRO);
                }
            }
        };
        // One listener serves all five views and tells them apart by id.
        for (int id : new int[]{R.id.DialogProdutoComboInfo_ibMenos, R.id.DialogProdutoComboInfo_ibMais, R.id.DialogProdutoComboInfo_tvQuantidade,
                R.id.DialogProdutoComboInfo_lyObs, R.id.DialogProdutoComboInfo_lyExcluir})
            dialog.findViewById(id).setOnClickListener(listener);

        View cvMain = dialog.findViewById(R.id.DialogProdutoComboInfo_cvMain);
        // One-way bindings from the item's VendedorFantasia and QuantidadeFormatada fill these
        // texts; the click handler only changes the item and sets no text itself.
        UiBinder.bind(cvMain, R.id.DialogProdutoComboInfo_tvGarcom, "Text", pItem, "VendedorFantasia", BindingMode.ONE_WAY);
        UiBinder.bind(cvMain, R.id.DialogProdutoComboInfo_tvQuantidade, "Text", pItem, "QuantidadeFormatada", BindingMode.ONE_WAY);

        // The item's garnishes, one line each.
        RecyclerView rvItens = (RecyclerView) dialog.findViewById(R.id.DialogProdutoComboInfo_rvItens);
        rvItens.setLayoutManager(new LinearLayoutManager(pActivity));
        rvItens.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                // Each garnish row is a plain TextView, showing "  + " before the garnish's
                // product description.
                return new RecyclerView.ViewHolder(new TextView(parent.getContext())) { };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                ((TextView) holder.itemView).setText("  + " + pItem.getGuanicoes(position).getProdutoDescricao());
            }

            @Override
            public int getItemCount() {
                // The count is read from the item each time the list asks for it.
                return pItem.getGuanicoesSize();
            }
        });
        dialog.show();
    }

    /**
     * Confirmation first. An unsent item is removed from the order at once; a sent one is removed
     * only after ExcluirProdutoEnviado reports success for its order and item id. On error the
     * message is shown, and both the item and the dialog stay.
     */
    private static void excluir(final Activity pActivity, final Dialog pDialog, final PedidoGourmet pPedido, final PedidoItemGourmet pItem) {
        FuncoesUteis.Confirmacao("Excluir", "Deseja realmente excluir o produto?", pActivity, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface d, int which) {
                try {
                    if (!enviado(pItem)) {
                        pPedido.RemoveItem(pItem);
                        pDialog.dismiss();
                        return;
                    }
                    ExcluirProdutoEnviado.Execute(pActivity, new ExcluirProdutoEnviado.Listener() {
                        @Override
                        public void onSucesso() {
                            pPedido.RemoveItem(pItem);
                            pDialog.dismiss();
                        }

                        @Override
                        public void onErro(Exception pException) {
                            MensagemView.show(pActivity, FuncoesUteis.getExceptionMessage(pException), MensagemView.MensageTipo.ERRO);
                        }
                    }, pPedido.getId(), pItem.getId());
                } catch (Exception e) {
                    MensagemView.show(pActivity, FuncoesUteis.getExceptionMessage(e), MensagemView.MensageTipo.ERRO);
                }
            }
        }, null);
    }
}
