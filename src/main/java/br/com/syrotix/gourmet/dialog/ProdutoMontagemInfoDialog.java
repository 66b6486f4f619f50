/*
 * Shows a modal dialog for one assembled order item, with its waiter and quantity bound to the
 * item and a list of its guarnições showing description, formatted value and photo. Buttons change
 * the quantity, open the observation editor or delete the item. The static showDialog builds a
 * fresh instance whose show method wires every listener. The newest dialog is kept in the static
 * sDialog, which blocks a second dialog while one is showing and is read again by onDismiss to
 * refresh the rows when the observation editor closes. Edits are refused with a toast once a
 * positive id marks the item or its first guarnição as sent, and deletion of a sent item first
 * runs ExcluirProdutoEnviado.
 */
package br.com.syrotix.gourmet.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import bindroid.BindingMode;
import bindroid.ui.UiBinder;

import br.com.syrotix.gourmet.R;
import br.com.syrotix.gourmet.controle.ExcluirProdutoEnviado;
import br.com.syrotix.gourmet.model.pedido.PedidoGourmet;
import br.com.syrotix.gourmet.model.pedido.PedidoItemGourmet;
import br.com.syrotix.gourmet.model.pedido.PedidoItemGuarnicaoGourmet;

import futura.android.application.br.MobileApp;
import futura.android.basedados.br.BaseDados;
import futura.android.mensage.br.MensagemView;
import futura.android.util.br.FuncoesUteis;

import melbeTec.utils.GenericUtils;

import java.util.ArrayList;
import java.util.Arrays;

public class ProdutoMontagemInfoDialog implements DialogInterface.OnDismissListener
{
    /**
     * Most recent dialog built by show, shared by all instances. The showDialog guard and
     * onDismiss both read it, so it must still point at the dialog whose rows are to be refreshed.
     */
    private static Dialog sDialog;
    /**
     * Activity of the current dialog, set in show before any listener can run. It is used for
     * toasts, the confirmation prompt, image resources and the layout manager.
     */
    private Activity mActivity;


    //CONSTRUCTOR =============================================================================
    private ProdutoMontagemInfoDialog()
    {

    }

    //ESTATIC METHOD ==========================================================================
    public static void showDialog(Activity pActivity
            , ProdutoMontagemInfoDialogListener pProdutoInfoDialogListener
            , PedidoGourmet pPedido
            , PedidoItemGourmet pItens
    ) throws Exception
    {
        // A call made while an earlier dialog is still on screen is dropped silently, so a double
        // tap does not stack two dialogs. A dismissed dialog leaves sDialog non-null but not
        // showing, which passes this check.
        if (sDialog == null || !sDialog.isShowing())
        {
            new ProdutoMontagemInfoDialog().show(pActivity, pProdutoInfoDialogListener, pPedido, pItens);
        }
    }


    //METHODS =======================================================================================
    private void show(Activity pActivity
            , final ProdutoMontagemInfoDialogListener pProdutoInfoDialogListener
            , final PedidoGourmet pPedido
            , final PedidoItemGourmet pItens) throws Exception
    {
        final Dialog dialog = new Dialog(pActivity, MobileApp.getInstance().getThemes());
        // Stored before any setup, so the static guard sees this dialog as soon as it is shown.
        sDialog = dialog;
        mActivity = pActivity;
        sDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        sDialog.setContentView(R.layout.dialog_produto_montagem_info);
        // Touching outside does not close the dialog; the back key keeps the Dialog default.
        sDialog.setCanceledOnTouchOutside(false);
        sDialog.setOnDismissListener(new DialogInterface.OnDismissListener()
        {
            @Override
            public void onDismiss(DialogInterface dialog)
            {
                // Every dismissal reaches the caller, including the one done by executeExcluir
                // after a delete.
                pProdutoInfoDialogListener.onCloseDialog();
            }
        });

        ////configura entrada(animacao) de saida(animacao) do dialog
        ColorDrawable colorDrawable = new ColorDrawable(Color.BLACK);
        // An alpha of 150 out of 255 makes the black window background about 59% opaque, which
        // dims the screen behind the card.
        colorDrawable.setAlpha(150);
        sDialog.getWindow().setBackgroundDrawable(colorDrawable);
        sDialog.getWindow().getAttributes().windowAnimations = R.style.dialog_animation;

        ///observacao
        sDialog.findViewById(R.id.DialogProdutoComboInfo_lyObs).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                try
                {
                    // Same sent check as the rows, and the rows are redrawn when the editor closes.
                    if (pItens.getId() != null && pItens.getId().intValue() > 0)
                    {
                        exibirMensagemComboEnviadoObservacao(pActivity);
                        return;
                    }
                    ProdutoObservacaoDialog produtoObservacaoDialog = new ProdutoObservacaoDialog();
                    ProdutoObservacaoDialog.showDialog(pActivity, pItens, ProdutoMontagemInfoDialog.this);
                }
                catch (Exception pe)
                {
                    // The failure is shown as an error message instead of propagating, so the info
                    // dialog stays open.
                    String mensage = "Ocorreu um erro ao adicionar observação: " + pe.getMessage();
                    MensagemView.show(pActivity, mensage, MensagemView.MensageTipo.ERRO);
                }
            }
        });

        //CONSTRUCOES

        final CardView cvMain = (CardView) sDialog.findViewById(R.id.DialogProdutoComboInfo_cvMain);

        // The sent state for the quantity buttons and for deletion is read once, from the first
        // guarnição's id, when the dialog opens. It does not change while the dialog stays open.
        // The item is expected to have at least one guarnição, since index 0 is read
        // unconditionally.
        final PedidoItemGuarnicaoGourmet guanicoes = pItens.getGuanicoes(0);
        final boolean comboEnviado = guanicoes.getId() != null && guanicoes.getId().intValue() > 0;
        View.OnClickListener mQuantidadeListener = new View.OnClickListener()
        {
            @Override
            public void onClick(View pView)
            {
                try
                {
                    // One listener serves all three controls and dispatches on the id of the
                    // clicked view.
                    switch (pView.getId())
                    {
                        case R.id.DialogProdutoComboInfo_ibMenos:
                        {
                            if(comboEnviado)
                            {
                                exibirMensagemComboEnviadoQuantidade(pActivity);
                                return;
                            }

                            // The quantity never goes below 1: from 2 a tap gives 1, and from 1
                            // nothing changes. A null quantity fails on intValue and lands in the
                            // catch below.
                            if (pItens.getQuantidade().intValue() > 1)
                            {
                                pItens.setQuantidade(pItens.getQuantidade() - 1);
                            }
                            break;

                        }
                        case R.id.DialogProdutoComboInfo_ibMais:
                        {

                            if(comboEnviado)
                            {
                                exibirMensagemComboEnviadoQuantidade(pActivity);
                                return;
                            }

                            // No upper limit is applied when increasing.
                            pItens.setQuantidade(pItens.getQuantidade() + 1);
                            break;
                        }
                        case R.id.DialogProdutoComboInfo_lyExcluir:
                        {
                            // The comboEnviado value captured at open decides, after the user
                            // confirms, whether the server-side removal runs first.
                            excluir(comboEnviado, dialog, pPedido, pItens);
                            break;
                        }
                    }
                }
                catch (Exception e)
                {
                    // Any failure in the three actions is shown as an error message, so the click
                    // never crashes the dialog.
                    MensagemView.show(pActivity, "Erro: " + e.getMessage(), MensagemView.MensageTipo.ERRO);
                }
            }
        };

        sDialog.findViewById(R.id.DialogProdutoComboInfo_ibMenos).setOnClickListener(mQuantidadeListener);
        sDialog.findViewById(R.id.DialogProdutoComboInfo_ibMais).setOnClickListener(mQuantidadeListener);
        sDialog.findViewById(R.id.DialogProdutoComboInfo_lyExcluir).setOnClickListener(mQuantidadeListener);

        //Binds
        UiBinder.bind(cvMain, R.id.DialogProdutoComboInfo_tvGarcom    , "Text", pItens, "VendedorFantasia", BindingMode.ONE_WAY);
        // The one-way bindings copy the item's properties into the text views, so the quantity
        // label is not set by hand after the buttons change it.
        UiBinder.bind(cvMain, R.id.DialogProdutoComboInfo_tvQuantidade, "Text", pItens, "QuantidadeFormatada", BindingMode.ONE_WAY);

        RecyclerView rvItens = (RecyclerView) cvMain.findViewById(R.id.DialogProdutoComboInfo_rvItens);
        // The adapter keeps a reference to the item itself, not a copy of its list, so a later
        // notifyDataSetChanged shows the current guarnições.
        rvItens.setAdapter(new OpcaoItemAdapter(pItens));
        rvItens.setLayoutManager(new LinearLayoutManager(mActivity));


        sDialog.show();
    }

    private void exibirMensagemComboEnviadoQuantidade(Activity pActivity)
    {
        Toast toast = Toast.makeText(pActivity, "Não é permitido alterar a quantidade, pois a montagem já foi enviado", Toast.LENGTH_SHORT);
        toast.show();
    }

    private void exibirMensagemComboEnviadoObservacao(Activity pActivity)
    {
        Toast toast = Toast.makeText(pActivity, "Não é permitido alterar a observacao, pois a montagem  já foi enviada", Toast.LENGTH_SHORT);
        toast.show();
    }

    /**
     * Binds one row per guarnição of the item, read by position through getGuanicoes on every
     * bind.
     */
    private class OpcaoItemAdapter extends RecyclerView.Adapter<OpcaoItemAdapter.ViewHolder>
    {
        private PedidoItemGourmet mItens;

        //Provide a reference to the views for each data item
        //Complex data items may need more than one view per item, and
        //you provide access to all the views for a data item in a view holder
        public class ViewHolder extends RecyclerView.ViewHolder
        {
            /**
             * The position this holder was last bound to. The image task checks it when it
             * finishes so that it can drop results for a recycled row.
             */
            public int mPosition;
            public CardView mCardView;
            /**
             * Set on each bind before setImagem runs, because both the placeholder path and the
             * async path write to it.
             */
            public ImageView mImageView;

            public ViewHolder(CardView pCardView)
            {
                super(pCardView);
                mCardView = pCardView;
            }
        }

        //Provide a suitable constructor (depends on the kind of dataset)
        public OpcaoItemAdapter(PedidoItemGourmet pItens)
        {
            mItens = pItens;
        }

        //Create new views (invoked by the layout manager)
        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
        {
            //Create a new view
            CardView cardView = (CardView) LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.lista_produto_combo_info_item, parent, false);
            ViewHolder vh = new ViewHolder(cardView);
            return vh;
        }

        //Replace the contents of a view(invoked by the layout manager)
        @Override
        public void onBindViewHolder(final ViewHolder holder, int pPosition)
        {
            // The guarnição at this position supplies the description, the value and the product
            // whose photo is looked up.
            PedidoItemGuarnicaoGourmet pedidoItemGuarnicaoGourmet = mItens.getGuanicoes(pPosition);

            ///reset view
            holder.mPosition = pPosition;

            //Get element from your dataset at this position
            //Replace the contents of the views with that element
            TextView tvDescricao = (TextView) holder.mCardView.findViewById(R.id.ListaProdutoComboInfoItem_tvDescricao);
            TextView tvValor = (TextView) holder.mCardView.findViewById(R.id.ListaProdutoComboInfoItem_tvValor);
            TextView tvObservacao = (TextView) holder.mCardView.findViewById(R.id.ListaProdutoComboInfoItem_tvObservacao);

            //Seta os dados do produto
            tvDescricao.setText(pedidoItemGuarnicaoGourmet.getProdutoDescricao());
            tvValor.setText(GenericUtils.formatarValor(pedidoItemGuarnicaoGourmet.getValor()));

            ///imagem
            holder.mImageView = (ImageView) holder.mCardView.findViewById(R.id.ListaProdutoComboInfoItem_ivProduto);
            // The image is hidden first and shown either at once, as a placeholder, or later by
            // the background task.
            setImagem(holder, pPosition, pedidoItemGuarnicaoGourmet.getProdutoInteger());

            holder.mCardView.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    try
                    {
                        // Row clicks check the item's own id, not the first guarnição's id. A
                        // failure while opening the editor is rethrown unchecked instead of being
                        // shown as a message.
                        if(mItens.getId() != null && mItens.getId().intValue() > 0)
                        {
                            exibirMensagemComboEnviadoObservacao(mActivity);
                        }
                        else
                        {
                            ProdutoObservacaoDialog produtoObservacaoDialog = new ProdutoObservacaoDialog();
                            produtoObservacaoDialog.showDialog(mActivity, mItens, ProdutoMontagemInfoDialog.this);
                        }
                    }
                    catch (Exception pe)
                    {
                        throw  new RuntimeException(pe);
                    }
                }
            });
        }

        private void setImagem(final ViewHolder pViewHolder, final int pPosition, int pProdutoId)
        {
            // The database lookup runs on the calling thread during binding. Only the decoding of
            // the photo is moved to the background.
            final String foto = getFoto(pProdutoId);
            ///oculta imagem do card
            // Hidden until the placeholder is set or the photo has loaded.
            pViewHolder.mImageView.setVisibility(View.GONE);
            // A null, empty or blank result gets the placeholder at half opacity, and so does a
            // lookup that failed and returned null.
            if (foto == null || foto.trim().equals(""))
            {
                pViewHolder.mImageView.setImageResource(R.drawable.ic_foto_produto);
                pViewHolder.mImageView.setAlpha(Float.valueOf("0.5"));
                pViewHolder.mImageView.setVisibility(View.VISIBLE);
            }
            else
            {
                // A new task starts on each bind, and earlier tasks for the same holder are not
                // cancelled, which is why onPostExecute checks the position.
                AsyncTask<ViewHolder, Void, Drawable> setImagemTask = new AsyncTask<ViewHolder, Void, Drawable>()
                {
                    private ViewHolder mViewHolder;

                    // Loads and rounds the photo off the main thread. The holder is kept so that
                    // onPostExecute can tell whether it was rebound.
                    @Override
                    protected Drawable doInBackground(ViewHolder... options)
                    {
                        //pega View referenciada
                        mViewHolder = options[0];
                        Drawable roundDrawable = null;

                        ///carrega imagem
                        roundDrawable = FuncoesUteis.getImagemArredondada(foto, mActivity.getResources());

                        return roundDrawable;
                    }

                    @Override
                    protected void onPostExecute(Drawable pImagem)
                    {
                        super.onPostExecute(pImagem);

                        //atualiza imagem
                        if (mViewHolder.mPosition == pPosition)
                        {
                            // Example: a holder bound at position 3 and rebound to 7 before
                            // loading ends has mPosition 7, so the late result for 3 is discarded.
                            // The alpha is reset here because a recycled holder may still carry
                            // the placeholder's 0.5.
                            pViewHolder.mImageView.setAlpha(Float.valueOf("1.0"));
                            mViewHolder.mImageView.setImageDrawable(pImagem);
                            mViewHolder.mImageView.setVisibility(View.VISIBLE);
                            Animation fadeInAnimation = AnimationUtils.loadAnimation(mActivity, android.R.anim.fade_in);
                            mViewHolder.mImageView.startAnimation(fadeInAnimation);
                        }
                    }
                };

                setImagemTask.execute(pViewHolder);
            }
        }

        private String getFoto(int pProdutoId)
        {
            try
            {
                // Coalesce prefers the low-resolution foto_low and falls back to foto. Only the
                // image marked principal = 'S' is considered.
                String campos = "coalesce(foto_low, foto)foto";
                String where = "principal = 'S'";
                BaseDados baseDados = BaseDados.getInstance();
                // Looks up produto_imagem where fk_produto equals the product id and returns the
                // coalesced photo column.
                return baseDados.getLoockup(String.valueOf(pProdutoId), "produto_imagem", "fk_produto", campos, where);
            }
            catch (Exception e)
            {
                // Returns null on failure, so setImagem shows the placeholder instead of failing
                // the bind.
                Log.e(this.getClass().getSimpleName(), "getFoto", e);
                return null;
            }
        }

        //Return the size of your dataset (invoked by the layout manager)
        @Override
        public int getItemCount()
        {
            // The row count follows the item's guarnições at the moment it is asked, so rows added
            // or removed appear after a notifyDataSetChanged.
            return mItens.getGuanicoesSize();

        }
    }


    //LISTENER ====================================================================================
    public interface ProdutoMontagemInfoDialogListener
    {
        /**
         * Called on every dismissal of the info dialog, whether the user closed it or a delete
         * did.
         */
        void onCloseDialog();
    }


    /**
     * Asks for confirmation first; nothing is removed if the prompt is declined.
     */
    private void excluir(final boolean pComboEnviado, final Dialog pDialog, final PedidoGourmet pPedido, final PedidoItemGourmet pItens)
    {
        FuncoesUteis.Confirmacao("Excluir", "Deseja realmente excluir a montagem?", mActivity, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface paramDialogInterface, int paramInt)
            {
                try
                {
                    // A montagem that was not yet sent is only removed locally. A sent one has to
                    // be removed through ExcluirProdutoEnviado before the local removal.
                    if(!pComboEnviado)
                    {
                        executeExcluir(pDialog, pPedido, pItens);
                    }
                    else
                    {
                        executeExcluirEnviado(pDialog, pPedido, pItens);
                    }
                }
                catch (Exception pException)
                {
                    // Errors from either path are shown as a message, and the dialog stays open
                    // with the item in place.
                    MensagemView.show(mActivity, FuncoesUteis.getExceptionMessage(pException), MensagemView.MensageTipo.ERRO);
                }
            }
        }, null);
    }

    /**
     * Removes the item from the in-memory order and closes the dialog, which in turn fires
     * onCloseDialog.
     */
    private void executeExcluir(Dialog pDialog, PedidoGourmet pPedido, PedidoItemGourmet pItens)
    {
        pPedido.RemoveItem(pItens);
        pDialog.dismiss();
    }

    /**
     * The local removal and dismissal happen only in onSucesso. On error the item and the dialog
     * are left as they are and the message is shown.
     */
    private void executeExcluirEnviado(final Dialog pDialog, final PedidoGourmet pPedido, final PedidoItemGourmet pItens) throws Exception
    {
        ExcluirProdutoEnviado.Execute(mActivity, new ExcluirProdutoEnviado.Listener()
        {
            @Override
            public void onSucesso()
            {
                executeExcluir(pDialog, pPedido, pItens);
            }
            @Override
            public void onErro(Exception pException)
            {
                MensagemView.show(mActivity, FuncoesUteis.getExceptionMessage(pException), MensagemView.MensageTipo.ERRO);
            }
        }, pPedido.getId(), pItens.getId(), pItens.getId());

    }

    private Integer[] getItensProdutosIds(ArrayList<PedidoItemGourmet> pItens)
    {
        ArrayList<Integer> listaIds = new ArrayList<Integer>();

        for (int i = 0; i < pItens.size(); i++)
        {
            PedidoItemGourmet item = pItens.get(i);
            listaIds.add(item.getProdutoInteger());
        }

        Integer[] mIds= Arrays.copyOf(listaIds.toArray(), listaIds.toArray().length, Integer[].class);

        return mIds;
    }

    /**
     * Runs when the observation editor that this instance was passed to is dismissed. It reaches
     * the list through the static sDialog and redraws every row, so observation changes made in
     * the editor appear.
     */
    @Override
    public void onDismiss(DialogInterface dialog)
    {
        final CardView cvMain = (CardView) sDialog.findViewById(R.id.DialogProdutoComboInfo_cvMain);
        RecyclerView rvItens = (RecyclerView) cvMain.findViewById(R.id.DialogProdutoComboInfo_rvItens);
        rvItens.getAdapter().notifyDataSetChanged();
    }
}
