/*
 * Builds a pick list of delivery destinations for one client from the local cadastro_endereco rows
 * of delivery type, and turns the tap into one of four listener calls. Two lists are kept in step
 * by position. ids holds null for the fixed counter entry first and the new-address entry last,
 * with each address _id in between; itens holds the text shown at the same position.
 */
package br.com.syrotix.gourmet.dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.database.Cursor;
import android.text.TextUtils;

import androidx.appcompat.app.AlertDialog;

import br.com.syrotix.gourmet.R;

import futura.android.basedados.br.BaseDados;

import melbeTec.model.geral.CadastroEndereco;
import melbeTec.utils.GenericUtils;

import java.util.ArrayList;

/**
 * Where a delivery goes: counter (the client picks it up), one of the client's delivery addresses
 * (shown with its delivery fee), or a new address.
 */
public class EnderecoEntregaDialog {

    public interface OnDeliveryDialog {
        void onSelectBalcao();

        void onNewEndereco();

        void onSelectEndereco(Integer enderecoID);

        void onCancel();
    }

    private static final String SQL_ENDERECOS = "select _id, descricao, endereco, numero, bairro, cidade, taxa_entrega from cadastro_endereco"
            + " where fk_cadastro = ? and tipo_endereco = ? order by _id";

    /**
     * A null client is refused before any dialog is built, because the query needs the client id
     * as its first argument.
     */
    public void showDialog(Activity pActivity, Integer pClienteID, final OnDeliveryDialog pListener) throws Exception {
        if (pClienteID == null)
            throw new Exception("Cliente não informado!");

        final ArrayList<Integer> ids = new ArrayList<>();
        final ArrayList<String> itens = new ArrayList<>();
        ids.add(null);
        itens.add(pActivity.getString(R.string.Balcao));
        Cursor c = BaseDados.getInstance().select(SQL_ENDERECOS,
                new String[] { pClienteID.toString(), String.valueOf(CadastroEndereco.CadastroEnderecoTipo.ENTREGA.ordinal()) });
        // The loop reads before it moves, so a non-null cursor is taken to be on its first row
        // already. A client with no delivery address gets a list of just the counter and
        // new-address entries.
        if (c != null) {
            do {
                ids.add(c.getInt(0));
                itens.add(descricao(c));
            } while (c.moveToNext());
            c.close();
        }
        ids.add(null);
        itens.add(pActivity.getString(R.string.NovoEndereco));

        new AlertDialog.Builder(pActivity)
                .setTitle(R.string.EnderecoEntrega)
                .setItems(itens.toArray(new String[0]), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Position 0 is always the counter and the last position always the new
                        // address. With two addresses the list is Balcão, address 1, address 2,
                        // Novo endereço, and which 1 or 2 passes ids.get(which), the matching _id.
                        if (which == 0)
                            pListener.onSelectBalcao();
                        else if (which == ids.size() - 1)
                            pListener.onNewEndereco();
                        else
                            pListener.onSelectEndereco(ids.get(which));
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        // Runs on back or an outside tap. Picking an item closes the list without
                        // calling onCancel, so each showing ends in exactly one listener call.
                        pListener.onCancel();
                    }
                })
                .show();
    }

    /**
     * Builds "descricao: endereco, numero - bairro - cidade (taxa R$ fee)", leaving out each empty
     * part. For example, descricao Casa, Rua A, number 10, bairro Centro, no city and no fee gives
     * "Casa: Rua A, 10 - Centro". The fee part appears only when taxa_entrega is not null and
     * above zero.
     */
    private static String descricao(Cursor c) {
        StringBuilder s = new StringBuilder();
        if (c.getString(1) != null && !c.getString(1).isEmpty()) s.append(c.getString(1)).append(": ");
        s.append(c.getString(2) == null ? "" : c.getString(2));
        if (!TextUtils.isEmpty(c.getString(3))) s.append(", ").append(c.getString(3));
        if (!TextUtils.isEmpty(c.getString(4))) s.append(" - ").append(c.getString(4));
        if (!TextUtils.isEmpty(c.getString(5))) s.append(" - ").append(c.getString(5));
        if (!c.isNull(6) && c.getFloat(6) > 0) s.append(" (taxa R$ ").append(GenericUtils.formatarValor(c.getFloat(6))).append(")");
        return s.toString();
    }
}
