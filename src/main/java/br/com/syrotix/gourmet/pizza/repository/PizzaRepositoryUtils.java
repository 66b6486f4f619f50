package br.com.syrotix.gourmet.pizza.repository;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

import futura.android.basedados.br.BaseDados;

/**
 * Runs a pizza repository query on the local database, the values bound as parameters, and turns
 * each row into a model object.
 */
class PizzaRepositoryUtils {

    /** _ID, DESCRICAO and price in the table given as first parameter, for products priced per table. */
    static final String SELECT_PRODUTO_PRECO = "SELECT P._ID, P.DESCRICAO, COALESCE(PP.VALOR, 0) FROM PRODUTO P "
            + "LEFT JOIN PRODUTO_PRECO PP ON (PP.FK_PRODUTO = P._ID AND PP.FK_TABELA_PRECO = ?) ";
    static final String WHERE_ID = "WHERE (P._ID = ?)";
    static final String WHERE_TIPO_ATIVO = "WHERE (P.TIPO_REFEICAO = ?) AND (P.STATUS = ?) ORDER BY P.DESCRICAO";

    interface RowReader<T> {
        T read(Cursor cursor);
    }

    static <T> List<T> select(String sql, RowReader<T> reader, Object... values) throws Exception {
        String[] args = new String[values.length];
        for (int i = 0; i < values.length; i++) args[i] = String.valueOf(values[i]);

        List<T> lista = new ArrayList<>();
        Cursor cursor = BaseDados.getInstance().select(sql, args);
        // BaseDados.select hands the cursor on its first row, or null when there is none.
        if (cursor == null) return lista;
        try {
            do {
                lista.add(reader.read(cursor));
            } while (cursor.moveToNext());
        } finally {
            cursor.close();
        }
        return lista;
    }

    static <T> T first(List<T> lista, String mensagem) throws Exception {
        if (lista.isEmpty()) throw new Exception(mensagem);
        return lista.get(0);
    }
}
