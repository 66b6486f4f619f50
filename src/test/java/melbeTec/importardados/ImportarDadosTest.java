/*
 * Checks ImportarDados.verificarEstadoImportacao against the import-finished flag in the
 * gourmet_mobile preferences: when the flag is true or absent, local data is kept; when it is
 * false, the data is wiped and the flag removed.
 */
package melbeTec.importardados;

import android.database.Cursor;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;

import futura.android.basedados.br.BaseDados;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

@RunWith(RobolectricTestRunner.class)
public class ImportarDadosTest {
    /**
     * The preference key the import sets; the test writes it directly instead of running an
     * import.
     */
    private static final String CONCLUIDA = "importdata_sharedpref_done";

    @Test
    public void importacaoInterrompidaEhDescartadaNaPartidaSeguinteEAConcluidaFica() {
        Context context = RuntimeEnvironment.getApplication();
        SharedPreferences preferencias = context.getSharedPreferences("gourmet_mobile", Context.MODE_PRIVATE);
        ContentValues produto = new ContentValues();
        produto.put("_id", 1);
        produto.put("descricao", "ARROZ");
        // A single product row whose survival is checked.
        BaseDados.getInstance().insert("produto", produto);

        // Finished import (flag true) and a device never imported (no flag): the data stays.
        preferencias.edit().putBoolean(CONCLUIDA, true).commit();
        ImportarDados.verificarEstadoImportacao(context);
        preferencias.edit().remove(CONCLUIDA).commit();
        ImportarDados.verificarEstadoImportacao(context);
        assertEquals(1, linhas("produto"));

        // Started (flag cleared by getDataByToken) and never ended: the partial data goes.
        preferencias.edit().putBoolean(CONCLUIDA, false).commit();
        ImportarDados.verificarEstadoImportacao(context);
        assertEquals(0, linhas("produto"));
        assertFalse(preferencias.contains(CONCLUIDA));
    }

    /**
     * Counts a table's rows; the import interactor tests import it statically. The table name is
     * joined into the SQL, so only fixed names are passed.
     */
    public static int linhas(String tabela) {
        try (Cursor c = BaseDados.getInstance().select("select count(*) from " + tabela, null)) {
            // count(*) always returns one row.
            c.moveToFirst();
            return c.getInt(0);
        }
    }
}
