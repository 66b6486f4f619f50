/*
 * Seeds three groups, four subgroups and four products, then checks the group and subgroup
 * queries. Results come sorted by description. setExisteProduto(true) drops entries with no
 * qualifying product, and setGrupo limits subgroups to one group. limpaFiltro removes both
 * filters, so all four subgroups return.
 */
package melbeTec.bd.produto;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.database.Cursor;

import br.com.syrotix.gourmet.bd.creator.DataBaseGourmetMobile;

import futura.android.basedados.br.BaseDados;

import melbeTec.model.produto.Produto;
import melbeTec.model.produto.ProdutoLoockup;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** The product group and subgroup lists. */
@RunWith(RobolectricTestRunner.class)
public class ProdutoGrupoConsultaDBTest {

    @Before
    public void setUp() {
        Context context = RuntimeEnvironment.getApplication();
        BaseDados bd = BaseDados.getInstance(context, new DataBaseGourmetMobile());
        // Group 3 has no subgroup, so it appears only while the product filter is off.
        Object[][] grupos = {{1, "Lanches"}, {2, "Bebidas"}, {3, "Vazio"}};
        for (Object[] g : grupos)
            bd.execSQL("insert into produto_grupo (_id, descricao) values (?, ?)", g);
        Object[][] subgrupos = {{11, "Sucos", 2}, {12, "Refrigerantes", 2}, {13, "Burgers", 1}, {14, "Inativos", 1}};
        for (Object[] s : subgrupos)
            bd.execSQL("insert into produto_subgrupo (_id, descricao, fk_produto_grupo) values (?, ?, ?)", s);
        // Status and type are stored as enum ordinals. Subgroup 14 holds only the inactive product
        // 104 and subgroup 12 holds none. Under the product filter, subgroup 14 is dropped, as the
        // assert at the end of the test shows.
        int ativo = ProdutoLoockup.ProdutoStatus.ATIVO.ordinal();
        Object[][] produtos = {
                {101, "Laranja", 11, ativo, Produto.ProdutoTipo.REVENDA.ordinal()},
                {102, "X-Burger", 13, ativo, Produto.ProdutoTipo.ACABADO.ordinal()},
                {103, "Pão", 13, ativo, Produto.ProdutoTipo.MATERIA_PRIMA.ordinal()},
                {104, "Antigo", 14, ProdutoLoockup.ProdutoStatus.INATIVO.ordinal(), Produto.ProdutoTipo.ACABADO.ordinal()}};
        for (Object[] p : produtos)
            bd.execSQL("insert into produto (_id, descricao, fk_produto_subgrupo, status, tipo) values (?, ?, ?, ?, ?)", p);
    }

    /**
     * Collects column 1, the description, of every row; a null cursor gives an empty list. Moving
     * to -1 first makes the loop start at the first row wherever the cursor was left, and the
     * cursor is closed after reading.
     */
    private static List<String> descricoes(Cursor cursor) {
        List<String> lista = new ArrayList<>();
        if (cursor == null) return lista;
        cursor.moveToPosition(-1);
        while (cursor.moveToNext()) lista.add(cursor.getString(1));
        cursor.close();
        return lista;
    }

    @Test
    public void gruposESubgrupos() throws Exception {
        ProdutoGrupoConsultaDB grupos = new ProdutoGrupoConsultaDB();
        assertEquals(List.of("Bebidas", "Lanches", "Vazio"), descricoes(grupos.Consulta()));
        grupos.setExisteProduto(true);
        assertEquals(List.of("Bebidas", "Lanches"), descricoes(grupos.Consulta()));

        ProdutoSubGrupoConsultaDB subgrupos = new ProdutoSubGrupoConsultaDB();
        subgrupos.setGrupo(1);
        assertEquals(List.of("Burgers", "Inativos"), descricoes(subgrupos.Consulta()));
        subgrupos.setExisteProduto(true);
        assertEquals(List.of("Burgers"), descricoes(subgrupos.Consulta()));
        subgrupos.limpaFiltro();
        assertEquals(List.of("Burgers", "Inativos", "Refrigerantes", "Sucos"), descricoes(subgrupos.Consulta()));
    }
}
