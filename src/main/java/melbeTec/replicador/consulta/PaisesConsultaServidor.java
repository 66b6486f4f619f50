/*
 * Declares a server query that reads ID, CODIGO and DESCRICAO from PAISES, ordered by ID, with no
 * filter, grouping or having clause.
 */
package melbeTec.replicador.consulta;

import futura.android.replicador.br.base.ReplicadorBaseCmd;

public class PaisesConsultaServidor extends BaseConsultaServidor{

	public PaisesConsultaServidor(){
		addCampo("ID"		, ReplicadorBaseCmd.FormatTipo.INTEGER);
        addCampo("CODIGO"	, ReplicadorBaseCmd.FormatTipo.INTEGER);
        addCampo("DESCRICAO", ReplicadorBaseCmd.FormatTipo.STRING);
	}

	@Override
	protected String getSQL() {
		return "SELECT ID," +
            "     CODIGO," +
            "     DESCRICAO" +
            " FROM PAISES";
	}

	@Override
	protected String getFiltro() {
		return null;
	}

	@Override
	protected String getGroupBy() {
		return null;
	}
	
	@Override
	protected String getHaving() {
		return null;
	}

	@Override
	protected String getOrdem() {
		return "ID";
	}

	/**
	 * Left empty because this query keeps no filter state.
	 */
	@Override
	public void limparFiltro() {
	}
}
