/*
 * Builds the query that lists product subgroups (id and description), sorted by description. It
 * can be limited to one parent group and, when the existe-produto flag is set, to subgroups that
 * have at least one active product of the four chosen types. The two filters are independent
 * fields, and limpaFiltro resets both, leaving an unfiltered list of all subgroups.
 */
package melbeTec.bd.produto;

import futura.android.basedados.br.BaseDadosUtil;
import futura.android.basedados.br.sistema.BaseConsulta;

import melbeTec.model.produto.Produto;
import melbeTec.model.produto.ProdutoLoockup;

public class ProdutoSubGrupoConsultaDB extends BaseConsulta
{
	/**
	 * Null means no group restriction; getFiltro checks it before building a condition.
	 */
	private Integer	mGrupo;
	private boolean	mExisteProduto;

	@Override
	protected String	getFiltro()
	{
		StringBuilder sql = new StringBuilder();

		// With no group set the filter is an empty string, so all subgroups pass; otherwise
		// BaseDadosUtil builds an equality test on the subgroup's group key.
		if (getGrupo() != null)
			sql.append(BaseDadosUtil.SetFiltroInteger("PSG.FK_PRODUTO_GRUPO", "", getGrupo(), BaseDadosUtil.FiltroIntegerTipo.IGUAL));

		return sql.toString();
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
		return "PSG.DESCRICAO";
	}


	@Override
	protected String	getSQL()
	{
		StringBuilder sql = new StringBuilder();
		sql.append("SELECT distinct PSG._ID, PSG.DESCRICAO");
		// The PSG alias here must match the one used in getFiltro, getOrdem and the join below.
		sql.append(" FROM PRODUTO_SUBGRUPO PSG ");
		// The join can match many products per subgroup; DISTINCT in the select keeps one row per
		// subgroup.
		sql.append(getInnerByExisteProduto( ));

		return sql.toString();
	}


	private String getInnerByExisteProduto( )
	{
		StringBuilder sql = new StringBuilder();
		if (isExisteProduto())
		{
			sql.append(" INNER JOIN PRODUTO P ON ( ");
			sql.append("   (P.FK_PRODUTO_SUBGRUPO = PSG._ID) ");
			// Like the group query, these use enum ordinal() values, so the SQL follows the
			// declaration order of ProdutoStatus and ProdutoTipo.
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
		// Both filters are cleared together so a reused instance starts with no group and no
		// product-existence check.
		setGrupo(null);
		setExisteProduto(false);
	}


	public Integer getGrupo()
	{
		return mGrupo;
	}

	public void setGrupo(final Integer pGrupo)
	{
		mGrupo = pGrupo;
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
