/*
 * Builds the query that lists product groups (id and description), sorted by description, with no
 * filter, grouping or having clause. When the existe-produto flag is set, the select also
 * inner-joins through subgroups to products that are active and of four chosen types, so only
 * groups holding such products remain; DISTINCT keeps each group once even though the join yields
 * a row per product. limpaFiltro turns the flag back off.
 */
package melbeTec.bd.produto;

import futura.android.basedados.br.sistema.BaseConsulta;

import melbeTec.model.produto.Produto;
import melbeTec.model.produto.ProdutoLoockup;

public class ProdutoGrupoConsultaDB extends BaseConsulta
{
	/**
	 * Off by default and reset by limpaFiltro; decides whether getSQL adds the product joins.
	 */
	private boolean	mExisteProduto;


	@Override
	protected String	getFiltro()
	{
		String sql = "";

		return sql;
	}


	@Override
	protected String	getGroupBy()
	{
		return null;
	}


	@Override
	protected String	getHaving()
	{
		return null;
	}


	@Override
	protected String	getOrdem()
	{
		return "PG.DESCRICAO";
	}


	@Override
	protected String	getSQL()
	{
		StringBuilder sql = new StringBuilder();
		sql.append("SELECT distinct PG._ID, PG.DESCRICAO");
		sql.append(" FROM PRODUTO_GRUPO PG");
		// Appends nothing when the flag is off, so every group is listed, including empty ones.
		sql.append(getInnerByExisteProduto());

		return sql.toString();
	}


	private String getInnerByExisteProduto( )
	{
		StringBuilder sql = new StringBuilder();
		if (isExisteProduto())
		{
			sql.append(" INNER JOIN PRODUTO_SUBGRUPO PSG ON (PSG.FK_PRODUTO_GRUPO = PG._ID) ");
			sql.append("  INNER JOIN PRODUTO P ON ( ");
			sql.append("   (P.FK_PRODUTO_SUBGRUPO = PSG._ID) ");
			// Status and types are compared with enum ordinal() numbers, so reordering constants
			// in those enums changes the values written into this SQL.
			sql.append("   AND (P.STATUS = ").append(ProdutoLoockup.ProdutoStatus.ATIVO.ordinal()).append(") "); //Ativo
			sql.append("   AND (P.TIPO IN (");
			sql.append(Produto.ProdutoTipo.REVENDA.ordinal()).append(", ");
			sql.append(Produto.ProdutoTipo.REVENDA_GRADE.ordinal()).append(", ");
			sql.append(Produto.ProdutoTipo.ACABADO.ordinal()).append(", ");
			sql.append(Produto.ProdutoTipo.ACABADO_GRADE.ordinal());
			sql.append("))");
			sql.append("   ) ");
		}
		return sql.toString();
	}


	@Override
	public void limpaFiltro()
	{
		setExisteProduto(false);
	}


	public boolean isExisteProduto()
	{
		return mExisteProduto;
	}

	public void setExisteProduto(final boolean pExisteProduto)
	{
		mExisteProduto = pExisteProduto;
	}
}
