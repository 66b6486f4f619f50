/*
 * Loads the client through Cadastro.LoadDB, then reads its delivery addresses from
 * cadastro_endereco in id order. Each address is attached to the client with AddEnderecoEntrega.
 */
package melbeTec.bd.cadastro;

import android.database.Cursor;

import futura.android.basedados.br.BaseDados;

import melbeTec.model.geral.Cadastro;
import melbeTec.model.geral.CadastroEndereco;

/**
 * Reads a client with its delivery addresses.
 */
public class CadastroDB {

    public void getCadastro(Integer id, Cadastro cadastro) throws Exception {
        // An unknown id stops with an exception before any address is read.
        if (!cadastro.LoadDB(id)) throw new Exception("Cliente não encontrado!");
        // The tipo_endereco column holds the enum ordinal, so reordering CadastroEnderecoTipo
        // changes which rows match.
        Cursor cursor = BaseDados.getInstance().select("select _id from cadastro_endereco where fk_cadastro = ? and tipo_endereco = ? order by _id",
                new String[]{id.toString(), String.valueOf(CadastroEndereco.CadastroEnderecoTipo.ENTREGA.ordinal())});
        // A null cursor means no delivery address; the client stays loaded and no error is raised.
        if (cursor == null) return;
        try {
            do {
                CadastroEndereco endereco = new CadastroEndereco();
                endereco.LoadDB(cursor.getInt(0));
                cadastro.AddEnderecoEntrega(endereco);
            } while (cursor.moveToNext());
        } finally {
            cursor.close();
        }
    }
}
