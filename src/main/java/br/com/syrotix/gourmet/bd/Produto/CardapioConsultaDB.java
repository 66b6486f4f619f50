/*
 * Builds the SQLite query for a list that mixes four kinds of rows: PRODUTO rows, PRODUTO_GRADE
 * rows, and combo and montagem rows, both read from PRODUTO_COMBO. Callers set the filter
 * properties, and each getSQL call reads them to build a WHERE clause per branch with
 * BaseDadosUtil. It then adds that branch's GROUP BY and joins the four SELECTs with UNION ALL.
 * Every branch returns the same fourteen columns, and TIPO_REGISTRO tells which RegistroTipo
 * produced the row.
 */
package br.com.syrotix.gourmet.bd.Produto;

import bindroid.trackable.TrackableField;

import br.com.syrotix.gourmet.R;
import br.com.syrotix.gourmet.model.produto.ProdutoCombo;
import br.com.syrotix.gourmet.model.produto.ProdutoLoockupGourmet;

import futura.android.basedados.br.BaseDadosUtil;
import futura.android.basedados.br.sistema.BaseConsulta;

import melbeTec.model.produto.Produto;
import melbeTec.model.produto.ProdutoLoockup;

public class CardapioConsultaDB extends BaseConsulta {

    /**
     * Row kinds, each tied to a layout through getResId. The ordinal is written into
     * TIPO_REGISTRO, so PRODUTO is 0, PRODUTO_GRADE 1, PRODUTO_COMBO 2 and MONTAGEM_REFEICAO 3.
     * Reordering the constants changes what every row reports.
     */
    public enum RegistroTipo {
        PRODUTO(R.layout.lista_cardapio),
        PRODUTO_GRADE(R.layout.lista_cardapio_grade),
        PRODUTO_COMBO(R.layout.lista_cardapio_combo),
        MONTAGEM_REFEICAO(R.layout.lista_cardapio_montagem);

        private final int mResId;
        RegistroTipo(int resId) { mResId = resId; }
        public int getResId() { return mResId; }
    }

    /**
     * Filter state read by getSQL; a null text, group, price table or meal type leaves that filter
     * out.
     */
    private final TrackableField<String>                           FiltroTexto      = new TrackableField<>(null);
    private final TrackableField<Integer>                          GrupoId          = new TrackableField<>(null);
    /**
     * Concatenated straight into the PRODUTO_PRECO joins. When it is null, the join reads
     * FK_TABELA_PRECO = null, which SQL never counts as true, so VALOR falls back to 0 through
     * COALESCE.
     */
    private final TrackableField<Integer>                          TabelaPrecoId    = new TrackableField<>(null);
    /**
     * getSQL unboxes this in an if, so setting it to null makes getSQL throw NullPointerException;
     * limpaFiltro resets it to false, not null.
     */
    private final TrackableField<Boolean>                          FiltrarGrupoNull = new TrackableField<>(false);
    private final TrackableField<ProdutoLoockupGourmet.ProdutoTipoRefeicao> TipoRefeicao = new TrackableField<>(null);

    /**
     * All four SELECTs return the same columns in the same order, as UNION ALL requires: _ID,
     * DESCRICAO, TIPO, TIPO_REFEICAO, TIPO_REGISTRO, FOTO, FOTO_REDIMENSIONAR, DESCRICAO_PRATO,
     * TAMANHO_ID, TAMANHO_DESCRICAO, VALOR, GUARNICOES, QTD_GUARNICOES, CODIGO_BARRA. The GROUP BY
     * lists use these positions, so moving a column means editing all four SELECTs and all four
     * lists. FOTO_REDIMENSIONAR is 'S' whenever FOTO_LOW is null, and that includes rows with no
     * image.
     */
    @Override
    protected String getSQL() {
        // The product branch keeps the largest CODIGO_BARRA through MAX. The grade branch has one
        // joined row per item, so a grade with no item, product or size is dropped by its INNER
        // JOINs. GROUP_CONCAT then folds the item sizes and values into '|'-separated text, such
        // as TAMANHO_ID 3|4 with VALOR 10|12. The grade image comes from the first ATIVO item
        // product that the subquery finds.
        String SelectProduto, SelectGrade, SelectCombo, SelectMontagem;
        // Each filter is built by nested BaseDadosUtil calls, and every call receives the filter
        // text built so far.
        String FiltroProduto, FiltroGrade, FiltroCombo, FiltroMontagem;

        // ─── SELECT PRODUTO ──────────────────────────────────────────────────────
        SelectProduto = "SELECT P._ID,        P.DESCRICAO,        P.TIPO,        P.TIPO_REFEICAO,        ("
                + RegistroTipo.PRODUTO.ordinal()
                + ")TIPO_REGISTRO,        COALESCE(PI.FOTO_LOW, PI.FOTO)FOTO,        (CASE WHEN PI.FOTO_LOW IS NULL THEN 'S' ELSE 'N' END)FOTO_REDIMENSIONAR,        PR.DESCRICAO_PRATO,        ('')TAMANHO_ID,        ('')TAMANHO_DESCRICAO,        COALESCE(PP.VALOR, 0)VALOR,        (P.GUARNICOES)GUARNICOES,        ( SELECT COUNT(_ID) FROM PRODUTO_GUARNICOES WHERE FK_PRODUTO_PRINCIPAL = P._ID )QTD_GUARNICOES,        MAX(PCBAR.CODIGO_BARRA)CODIGO_BARRA FROM PRODUTO P LEFT JOIN PRODUTO_CODIGO_BARRA PCBAR ON (P ._ID = PCBAR.FK_PRODUTO) LEFT JOIN PRODUTO_IMAGEM       PI    ON (P ._ID = PI   .FK_PRODUTO AND PI.PRINCIPAL = 'S') LEFT JOIN PRODUTO_REFEICAO     PR    ON (P ._ID = PR   .FK_PRODUTO) LEFT JOIN PRODUTO_SUBGRUPO     PS    ON (PS._ID = P    .FK_PRODUTO_SUBGRUPO) LEFT JOIN PRODUTO_PRECO        PP    ON (P ._ID = PP   .FK_PRODUTO AND PP.FK_TABELA_PRECO = "
                + getTabelaPrecoId() + ") WHERE ";

        // ─── SELECT GRADE ───────────────────────────────────────────────────────
        SelectGrade = "SELECT PG._ID,        PG.DESCRICAO,        PG.TIPO,        PG.TIPO_REFEICAO,        ("
                + RegistroTipo.PRODUTO_GRADE.ordinal()
                + ")TIPO_REGISTRO,        COALESCE(PI.FOTO_LOW, PI.FOTO)FOTO,        (CASE WHEN PI.FOTO_LOW IS NULL THEN 'S' ELSE 'N' END)FOTO_REDIMENSIONAR,        PG.DESCRICAO_PRATO,        (GROUP_CONCAT(COALESCE(PT._ID, 0), '|'))TAMANHO_ID,        (GROUP_CONCAT(COALESCE(PT.TAMANHO, ''), '|'))TAMANHO_DESCRICAO,        (GROUP_CONCAT(COALESCE(PP.VALOR, 0), '|'))VALOR,        (PG.GUARNICOES)GUARNICOES,  ( SELECT COUNT(_ID) FROM PRODUTO_GRADE_GUARNICAO WHERE FK_PRODUTO_GRADE_PRINCIPAL = PG._ID )QTD_GUARNICOES,        (0)CODIGO_BARRA FROM PRODUTO_GRADE PG LEFT  JOIN PRODUTO_SUBGRUPO        PS    ON (PS._ID = PG.FK_PRODUTO_SUBGRUPO) INNER JOIN PRODUTO_GRADE_ITEM      PGI   ON (PGI.FK_PRODUTO_GRADE = PG._ID) INNER JOIN PRODUTO                 PRO   ON (PGI.FK_PRODUTO = PRO._ID) INNER JOIN PRODUTO_TAMANHO         PT    ON (PT._ID = PGI.FK_PRODUTO_TAMANHO) LEFT  JOIN PRODUTO_PRECO           PP    ON (PGI.FK_PRODUTO = PP.FK_PRODUTO AND PP.FK_TABELA_PRECO = "
                + getTabelaPrecoId()
                + ") LEFT  JOIN PRODUTO_IMAGEM          PI    ON (PI.FK_PRODUTO = (SELECT PGI2.FK_PRODUTO                                                            FROM PRODUTO_GRADE_ITEM PGI2                                                            INNER JOIN PRODUTO PRO2 ON (PRO2._ID = PGI2.FK_PRODUTO)                                                           WHERE (PGI2.FK_PRODUTO_GRADE = PG._ID)                                                              AND (PRO2.STATUS = "
                + ProdutoLoockup.ProdutoStatus.ATIVO.ordinal()
                + ")                                                            LIMIT 1) AND (PI.PRINCIPAL = 'S')) WHERE ";

        // ─── SELECT COMBO ───────────────────────────────────────────────────────
        SelectCombo = "SELECT PC._ID,        PC.DESCRICAO,        (" + Produto.ProdutoTipo.REVENDA.ordinal()
                + ")TIPO,        (" + ProdutoLoockupGourmet.ProdutoTipoRefeicao.COMBO.ordinal()
                + ")TIPO_REFEICAO,        (" + RegistroTipo.PRODUTO_COMBO.ordinal()
                + ")TIPO_REGISTRO,        COALESCE(PC.FOTO_LOW, PC.FOTO)FOTO,        (CASE WHEN PC.FOTO_LOW IS NULL THEN 'S' ELSE 'N' END)FOTO_REDIMENSIONAR,        ('DESC')DESCRICAO_PRATO,        ('')TAMANHO_ID,        ('')TAMANHO_DESCRICAO,        (PC.VALOR_TOTAL)VALOR,        (0)GUARNICOES,        (0)QTD_GUARNICOES,        (PC.CODIGO_COMBO)CODIGO_BARRA FROM PRODUTO_COMBO PC WHERE ";

        // ─── SELECT MONTAGEM ────────────────────────────────────────────────────
        SelectMontagem = "SELECT PC._ID,        PC.DESCRICAO,        (" + Produto.ProdutoTipo.REVENDA.ordinal()
                + ")TIPO,        (" + ProdutoLoockupGourmet.ProdutoTipoRefeicao.MONTAGEM_REFEICAO.ordinal()
                + ")TIPO_REFEICAO,        (" + RegistroTipo.MONTAGEM_REFEICAO.ordinal()
                + ")TIPO_REGISTRO,        COALESCE(PC.FOTO_LOW, PC.FOTO)FOTO,        (CASE WHEN PC.FOTO_LOW IS NULL THEN 'S' ELSE 'N' END)FOTO_REDIMENSIONAR,        ('DESC')DESCRICAO_PRATO,        ('')TAMANHO_ID,        ('')TAMANHO_DESCRICAO,        (PC.VALOR_TOTAL)VALOR,        (0)GUARNICOES,        (0)QTD_GUARNICOES,        (PC.CODIGO_COMBO)CODIGO_BARRA FROM PRODUTO_COMBO PC WHERE ";

        // Product rows need ATIVO status, TIPO_REFEICAO outside INGREDIENTE, PIZZA, PIZZA_DOCE,
        // PORCAO and MONTAGEM_REFEICAO, and TIPO outside CONSUMO, MATERIA_PRIMA and
        // REFEICAO_INGREDIENTES. So PIZZA and PORCAO items appear only as grades.
        FiltroProduto = BaseDadosUtil.SetFiltroIntegerNotIn("P.TIPO",
                            BaseDadosUtil.SetFiltroIntegerNotIn("P.TIPO_REFEICAO",
                                BaseDadosUtil.SetFiltroInteger("P.STATUS", "", ProdutoLoockup.ProdutoStatus.ATIVO.ordinal(), BaseDadosUtil.FiltroIntegerTipo.IGUAL),
                                new Integer[]{ProdutoLoockupGourmet.ProdutoTipoRefeicao.INGREDIENTE.ordinal(),
                                ProdutoLoockupGourmet.ProdutoTipoRefeicao.PIZZA.ordinal(),
                                ProdutoLoockupGourmet.ProdutoTipoRefeicao.PIZZA_DOCE.ordinal(),
                                ProdutoLoockupGourmet.ProdutoTipoRefeicao.PORCAO.ordinal(),
                                ProdutoLoockupGourmet.ProdutoTipoRefeicao.MONTAGEM_REFEICAO.ordinal()}),
                            new Integer[]{Produto.ProdutoTipo.CONSUMO.ordinal(),
                            Produto.ProdutoTipo.MATERIA_PRIMA.ordinal(),
                            Produto.ProdutoTipo.REFEICAO_INGREDIENTES.ordinal()});

        // Both the grade and the joined item product must be ATIVO. PG.TIPO_REFEICAO must be
        // PIZZA, PIZZA_DOCE or PORCAO. The PRO.STATUS test runs before grouping, so inactive items
        // stay out of the concatenated lists as well.
        FiltroGrade = BaseDadosUtil.SetFiltroIntegerNotIn("PG.TIPO",
                            BaseDadosUtil.SetFiltroIntegerNotIn("PG.TIPO_REFEICAO",
                                BaseDadosUtil.SetFiltroIntegerIn("PG.TIPO_REFEICAO",
                                    BaseDadosUtil.SetFiltroInteger("PRO.STATUS",
                                        BaseDadosUtil.SetFiltroInteger("PG.STATUS", "", ProdutoLoockup.ProdutoStatus.ATIVO.ordinal(), BaseDadosUtil.FiltroIntegerTipo.IGUAL),
                                        ProdutoLoockup.ProdutoStatus.ATIVO.ordinal(), BaseDadosUtil.FiltroIntegerTipo.IGUAL),
                                    new Integer[]{ProdutoLoockupGourmet.ProdutoTipoRefeicao.PIZZA.ordinal(),
                                    ProdutoLoockupGourmet.ProdutoTipoRefeicao.PIZZA_DOCE.ordinal(),
                                    ProdutoLoockupGourmet.ProdutoTipoRefeicao.PORCAO.ordinal()}),
                                new Integer[]{ProdutoLoockupGourmet.ProdutoTipoRefeicao.INGREDIENTE.ordinal()}),
                            new Integer[]{Produto.ProdutoTipo.CONSUMO.ordinal(),
                            Produto.ProdutoTipo.MATERIA_PRIMA.ordinal(),
                            Produto.ProdutoTipo.REFEICAO_INGREDIENTES.ordinal()});

        // Combo and montagem rows use fixed TIPO and TIPO_REFEICAO values, take VALOR from
        // VALOR_TOTAL and CODIGO_BARRA from CODIGO_COMBO, and begin with this status test.
        FiltroCombo = BaseDadosUtil.SetFiltroInteger("PC.STATUS", "", ProdutoLoockup.ProdutoStatus.ATIVO.ordinal(), BaseDadosUtil.FiltroIntegerTipo.IGUAL);
        FiltroMontagem = BaseDadosUtil.SetFiltroInteger("PC.STATUS", FiltroCombo, ProdutoLoockup.ProdutoStatus.ATIVO.ordinal(), BaseDadosUtil.FiltroIntegerTipo.IGUAL);

        if (getFiltroTexto() != null) {
            // Only Filtro is a format string; the LIKE patterns are passed in as arguments, so
            // their % wildcards are not read as format specifiers.
            final String Filtro = "(%s) OR (%s)";
            // single quotes doubled so the text stays inside the SQL literal
            final String Texto = getFiltroTexto().replace("'", "''");

            FiltroProduto = BaseDadosUtil.SetFiltro(Filtro.formatted("P.DESCRICAO LIKE '%" + Texto + "%'", "PCBAR.CODIGO_BARRA LIKE '%" + Texto + "%'"), FiltroProduto);
            FiltroGrade = BaseDadosUtil.SetFiltro(Filtro.formatted("PG.DESCRICAO LIKE '%" + Texto + "%'", "CODIGO_BARRA LIKE '%" + Texto + "%'"), FiltroGrade);
            FiltroCombo = BaseDadosUtil.SetFiltro(Filtro.formatted("PC.DESCRICAO LIKE '%" + Texto + "%'", "PC.CODIGO_COMBO LIKE '%" + Texto + "%'"), FiltroCombo);
            FiltroMontagem = BaseDadosUtil.SetFiltro(Filtro.formatted("PC.DESCRICAO LIKE '%" + Texto + "%'", "PC.CODIGO_COMBO LIKE '%" + Texto + "%'"), FiltroMontagem);
        }

        // Combo and montagem branches do not join PRODUTO_SUBGRUPO, so 0 = 1, which never holds,
        // removes them whenever a group is chosen.
        if (getGrupoId() != null) {
            FiltroProduto = BaseDadosUtil.SetFiltroInteger("PS.FK_PRODUTO_GRUPO", FiltroProduto, getGrupoId(), BaseDadosUtil.FiltroIntegerTipo.IGUAL);
            FiltroGrade = BaseDadosUtil.SetFiltroInteger("PS.FK_PRODUTO_GRUPO", FiltroGrade, getGrupoId(), BaseDadosUtil.FiltroIntegerTipo.IGUAL);
            FiltroCombo = BaseDadosUtil.SetFiltro("0 = 1", FiltroCombo);
            FiltroMontagem = BaseDadosUtil.SetFiltro("0 = 1", FiltroMontagem);
        }

        // PS comes from a LEFT JOIN, so products whose subgroup row is missing also count as
        // having no group. Combos and montagems are left unchanged.
        if (getFiltrarGrupoNull()) {
            FiltroProduto = BaseDadosUtil.SetFiltro("PS.FK_PRODUTO_GRUPO IS NULL", FiltroProduto);
            FiltroGrade   = BaseDadosUtil.SetFiltro("PS.FK_PRODUTO_GRUPO IS NULL", FiltroGrade);
        }

        // Combos and montagens are both read from PRODUTO_COMBO. PC.TIPO keeps only the matching
        // kind (with no type chosen too, or a combo is listed again as a montagem), and the SELECT
        // that does not fit the requested type is emptied.
        if (getTipoRefeicao() != null) {
            // For example, PIZZA gives the grade branch PG.TIPO_REFEICAO = PIZZA and empties
            // combos and montagems. The product branch's NOT IN list already excludes PIZZA, so
            // only grades match. COMBO works the other way: it keeps combo rows and product rows
            // typed COMBO, while the grade IN list rules grades out.
            FiltroProduto = BaseDadosUtil.SetFiltroInteger("P.TIPO_REFEICAO", FiltroProduto, getTipoRefeicao().ordinal(), BaseDadosUtil.FiltroIntegerTipo.IGUAL);
            FiltroGrade   = BaseDadosUtil.SetFiltroInteger("PG.TIPO_REFEICAO", FiltroGrade,  getTipoRefeicao().ordinal(), BaseDadosUtil.FiltroIntegerTipo.IGUAL);
            if (getTipoRefeicao() != ProdutoLoockupGourmet.ProdutoTipoRefeicao.COMBO)          FiltroCombo = BaseDadosUtil.SetFiltro("0 = 1", FiltroCombo);
            if (getTipoRefeicao() != ProdutoLoockupGourmet.ProdutoTipoRefeicao.MONTAGEM_REFEICAO) FiltroMontagem = BaseDadosUtil.SetFiltro("0 = 1", FiltroMontagem);
            if (getTipoRefeicao() == ProdutoLoockupGourmet.ProdutoTipoRefeicao.COMBO) FiltroCombo = BaseDadosUtil.SetFiltroInteger("PC.TIPO", FiltroCombo, ProdutoCombo.ComboTipo.COMBO.ordinal(), BaseDadosUtil.FiltroIntegerTipo.IGUAL);
            if (getTipoRefeicao() == ProdutoLoockupGourmet.ProdutoTipoRefeicao.MONTAGEM_REFEICAO) FiltroMontagem = BaseDadosUtil.SetFiltroInteger("PC.TIPO", FiltroMontagem, ProdutoCombo.ComboTipo.MONTAGEM_REFEICAO.ordinal(), BaseDadosUtil.FiltroIntegerTipo.IGUAL);
        } else {
            FiltroCombo = BaseDadosUtil.SetFiltroInteger("PC.TIPO", FiltroCombo, ProdutoCombo.ComboTipo.COMBO.ordinal(), BaseDadosUtil.FiltroIntegerTipo.IGUAL);
            FiltroMontagem = BaseDadosUtil.SetFiltroInteger("PC.TIPO", FiltroMontagem, ProdutoCombo.ComboTipo.MONTAGEM_REFEICAO.ordinal(), BaseDadosUtil.FiltroIntegerTipo.IGUAL);
        }

        // Groups on every column except the QTD_GUARNICOES subquery and the CODIGO_BARRA
        // aggregate, so the rows multiplied by the CODIGO_BARRA join collapse into one per
        // product.
        SelectProduto += FiltroProduto + " GROUP BY 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12 ";
        // Leaves out the GROUP_CONCAT columns 9 to 11 and QTD_GUARNICOES, giving one row per
        // grade.
        SelectGrade   += FiltroGrade   + " GROUP BY 1, 2, 3, 4, 5, 6, 7, 8, 12, 14 ";
        // No column here is aggregated, so all fourteen positions are grouped.
        SelectCombo   += FiltroCombo   + " GROUP BY 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14 ";
        SelectMontagem += FiltroMontagem + " GROUP BY 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14 ";

        // UNION ALL keeps every row from each branch, and no ORDER BY is written.
        return SelectProduto + " UNION ALL " + SelectGrade + " UNION ALL " + SelectCombo + " UNION ALL " + SelectMontagem;
    }

    /**
     * These hooks return null because each branch of getSQL already carries its own WHERE and
     * GROUP BY.
     */
    @Override
    protected String getFiltro()   { return null; }
    @Override
    protected String getOrdem()    { return null; }
    @Override protected String getGroupBy() { return null; }
    @Override protected String getHaving()  { return null; }

    /**
     * Restores all five filters to their starting values, including the price table, so prices
     * read 0 until it is set again.
     */
    @Override
    public void limpaFiltro() {
        setFiltroTexto(null);
        setGrupoId(null);
        setTabelaPrecoId(null);
        setTipoRefeicao(null);
        setFiltrarGrupoNull(false);
    }

    public String getFiltroTexto() { return FiltroTexto.get(); }
    public void   setFiltroTexto(String value) { FiltroTexto.set(value); }

    public Integer getGrupoId() { return GrupoId.get(); }
    public void    setGrupoId(Integer value) { GrupoId.set(value); }

    public Integer getTabelaPrecoId() { return TabelaPrecoId.get(); }
    public void    setTabelaPrecoId(Integer value) { TabelaPrecoId.set(value); }

    public Boolean getFiltrarGrupoNull() { return FiltrarGrupoNull.get(); }
    public void    setFiltrarGrupoNull(Boolean value) { FiltrarGrupoNull.set(value); }

    public ProdutoLoockupGourmet.ProdutoTipoRefeicao getTipoRefeicao() { return TipoRefeicao.get(); }
    public void setTipoRefeicao(ProdutoLoockupGourmet.ProdutoTipoRefeicao value) { TipoRefeicao.set(value); }
}
