/*
 * Works out the delivery fee for an order from the active delivery regions of the current company
 * and passes it to a callback. getTaxaEntrega first checks the gourmet settings. It then calls
 * temRegiaoEntrega to confirm that an active region exists, and matches the order's neighbourhood
 * against the region-neighbourhood links. A single result gives the fee at once. No result or
 * several results open a non-cancelable single-choice dialog through setCursorDialog, which
 * reports the fee when the user taps a row. The fee arrives only through OnRegiaoEntregaTaxa, and
 * the settings-based early exit calls no callback at all.
 */
package br.com.syrotix.gourmet.bd.regiaoentrega;

import android.app.Activity;
import android.content.DialogInterface;
import android.database.Cursor;

import androidx.appcompat.app.AlertDialog;

import br.com.syrotix.gourmet.R;
import br.com.syrotix.gourmet.model.geral.ParametrosGourmet;

import futura.android.basedados.br.BaseDados;
import futura.android.util.br.FuncoesUteis;

import melbeTec.model.geral.Parametros;
import melbeTec.model.geral.RegiaoEntrega;
import melbeTec.model.pedido.Pedido;

public class RegiaoEntregaDB
{

    /**
     * Shared instance, created on the first call to getInstance.
     */
    protected static RegiaoEntregaDB instance;
    /**
     * Lists the region rows whose neighbourhoods match a LIKE pattern for one company and status.
     * group by 1,2,3,4 merges the duplicate rows produced when several neighbourhoods of one
     * region match. For example, %CENTRO% hitting both CENTRO and CENTRO NORTE of region 5 yields
     * one row. The regiao column is the dialog label: the description followed by the value cast
     * to two decimals.
     */
    private final String SQL_REGIAO_ENTREGA_BAIRRO = "select regent._id, fk_regiao_entrega, regent.valor, regent.descricao, " +
                                                     " (regent.descricao || '- R$:' || cast(regent.valor as numeric(15,2))) as regiao" +
                                                     " from regiao_entrega_bairro rg inner join regiao_entrega regent on (regent._id = rg.fk_regiao_entrega)" +
                                                     " where upper(bairro) like ? and regent.fk_empresa = ? and regent.status = ? group by 1,2,3,4 ";
    
    /**
     * Returns the same rows without the neighbourhood filter and is used when nothing matched.
     * Because of the inner join, it only lists regions that have at least one linked
     * neighbourhood.
     */
    private final String SQL_REGIAO_ENTREGA_ALL    = "select "+
                                                     " regent._id, fk_regiao_entrega," +
                                                     "regent.valor, (regent.descricao || '- R$:' || cast(regent.valor as numeric(15,2))) as regiao" +
                                                     "   from regiao_entrega_bairro rg inner join regiao_entrega regent on (regent._id = rg.fk_regiao_entrega)" +
                                                     " where regent.fk_empresa = ? and regent.status = ? group by 1,2,3,4";

    /**
     * Protected, so instances come from getInstance or from a subclass.
     */
    protected RegiaoEntregaDB()
    {
    }

    public static RegiaoEntregaDB getInstance()
    {
        if (instance == null)
        {
            instance = new RegiaoEntregaDB();
        }
        return instance;
    }

    /**
     * Returns true when the query for an active region of the current company yields a non-null
     * cursor, which the code treats as at least one row. On false it reports the message through
     * pListener.onError. A query exception is rethrown before any callback runs.
     */
    public Boolean temRegiaoEntrega(OnRegiaoEntregaTaxa pListener) throws Exception
    {
        Cursor cursor;
        Boolean Status = false;
        try
        {
            BaseDados instance = BaseDados.getInstance();

            //verifica se existe alguma regiao de entrega ativa para a empresa

            cursor = instance.select("select _id from regiao_entrega where status = ? and fk_empresa = ? ",
                                     new String[] { Integer.toString(RegiaoEntrega.StatusTipo.ATIVO.ordinal()),
                                     Integer.toString(Parametros.getInstace().getEmpresaInteger()) });

            if (cursor != null)
            {
                Status = true;
                // The cursor is only probed for existence, so it is closed right away.
                cursor.close();
            }
        }

        catch (Exception ex)
        {
            throw ex;
        }

        if (Status == false && pListener != null)
        {
            pListener.onError("Não há nenhuma Região de Entrega cadastrada!");
        }

        return Status;
    }

    /**
     * Finds the fee for pPedido and delivers it through pListener. It returns without any callback
     * when the fee type is not PorRegiao or delivery fees are off. It returns after onError when
     * no active region exists.
     */
    public void getTaxaEntrega(Activity pActivity, Pedido pPedido, OnRegiaoEntregaTaxa pListener) throws Exception
    {
        Cursor           cursor;

        if (ParametrosGourmet.getInstance().getTipoTaxaEntrega() != ParametrosGourmet.TipoTaxaEntregaTipo.PorRegiao ||
            ParametrosGourmet.getInstance().UtilizaTaxaEntrega() == false)
        {
            return;
        }

        if (temRegiaoEntrega(pListener) == false)
        {
            return;
        }

        try
        {
            BaseDados instance = BaseDados.getInstance();

            //verifica se existe um bairro cadastrado para a regiao de entrega, se não exibe todas as regiões
            cursor = instance.select(SQL_REGIAO_ENTREGA_BAIRRO,
                                     new String[] { "%" + FuncoesUteis.getStrSemAcento(pPedido.getEnderecoEntrega().getBairro() != null ? pPedido.getEnderecoEntrega().getBairro().trim().toUpperCase() : "") + "%",
                                     Parametros.getInstace().getEmpresaInteger().toString(), Integer.toString(RegiaoEntrega.StatusTipo.ATIVO.ordinal()) });

            // The neighbourhood is trimmed, upper-cased, passed through
            // FuncoesUteis.getStrSemAcento and wrapped in %, so it is searched as a substring. A
            // null neighbourhood gives %%, which matches any non-null one. A null cursor or more
            // than one row hands the choice to the user.
            if (cursor == null || cursor.getCount() > 1)
            {
                if (cursor == null)
                {
                    //nenhuma ocorrencia no bairro, oferece todas as regiões para escolha
                    setCursorDialog(instance.select(SQL_REGIAO_ENTREGA_ALL,
                                                    new String[] { Parametros.getInstace().getEmpresaInteger().toString(), Integer.toString(RegiaoEntrega.StatusTipo.ATIVO.ordinal()) }),
                                    pActivity, pListener);
                }

                //como cursor não foi nulo possui mais de uma opção para o usuario escolher
                else
                {
                    // The dialog takes over this cursor and closes it after the pick, so it is not
                    // closed here.
                    setCursorDialog(cursor, pActivity, pListener);
                }
                // The fee reaches pListener only from the dialog, once the user picks a region.
                return;
            }

            Float TaxaEntrega = 0f;
            if (cursor != null)
            {
                if (pListener != null)
                {
                    // Reached with a non-null cursor of at most one row; its valor column is
                    // passed on as the fee.
                    pListener.onGetTaxa(cursor.getFloat(cursor.getColumnIndex("valor")));
                }
                cursor.close();
            }
            else
            {
                // não localizado regioes de entrega para o bairro
                if (pListener != null)
                {
                    pListener.onGetTaxa(TaxaEntrega);
                }
            }
        }
        catch (Exception ex)
        {
            throw ex;
        }
    }

    /**
     * Shows pCursor as a single-choice list labelled by its regiao column, with row 0 pre-checked.
     * A tap moves the cursor to that row, sends its valor, dismisses the dialog and then closes
     * the cursor. The cursor must stay open for as long as the dialog is showing.
     */
    private void setCursorDialog(final Cursor pCursor, Activity pActivity, final OnRegiaoEntregaTaxa pListener)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(pActivity);

        builder.setSingleChoiceItems(pCursor, 0, "regiao", new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface pDialogInterface, int pI)
            {
                pCursor.moveToPosition(pI);
                if (pListener != null)
                {
                    pListener.onGetTaxa(pCursor.getFloat(pCursor.getColumnIndex("valor")));
                }
                pDialogInterface.dismiss();
                pCursor.close();
            }
        });
        // Back presses and outside touches cannot dismiss the dialog, so a pick is the only exit
        // and the only place the cursor is closed.
        builder.setCancelable(false);
        builder.setTitle(R.string.SelecionarRegiao);
        builder.show();

    }

    /**
     * Callback for the fee lookup: onGetTaxa receives the fee, and onError receives a message when
     * no active region exists.
     */
    public interface OnRegiaoEntregaTaxa
    {
        void onGetTaxa(Float pTaxa);

        void onError(String pErrorMsg);
    }
}
