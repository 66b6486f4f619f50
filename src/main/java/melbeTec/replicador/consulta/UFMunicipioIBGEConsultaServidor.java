/*
 * Declares a server query that reads ID, UF, CODIGO_UF, MUNICIPIO and CODIGO_MUNICIPIO from
 * UF_MUNICIPIO_IBGE, ordered by ID. The two code columns are typed as integers and the two names
 * as strings. It has no filter, grouping or having clause.
 */
package melbeTec.replicador.consulta;

import futura.android.replicador.br.base.ReplicadorBaseCmd;

public class UFMunicipioIBGEConsultaServidor extends BaseConsultaServidor{

	public UFMunicipioIBGEConsultaServidor(){
		addCampo("ID"				, ReplicadorBaseCmd.FormatTipo.INTEGER);
        addCampo("UF"				, ReplicadorBaseCmd.FormatTipo.STRING);
        addCampo("CODIGO_UF"		, ReplicadorBaseCmd.FormatTipo.INTEGER);
        addCampo("MUNICIPIO"		, ReplicadorBaseCmd.FormatTipo.STRING);
        addCampo("CODIGO_MUNICIPIO"	, ReplicadorBaseCmd.FormatTipo.INTEGER);
	}

	@Override
	protected String getSQL() {
		return "SELECT ID," +
            "     UF," +
            "     CODIGO_UF," +
            "    MUNICIPIO," +
            "     CODIGO_MUNICIPIO" +
            " FROM UF_MUNICIPIO_IBGE";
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
	 * Left empty because this query keeps no filter state to reset.
	 */
	@Override
	public void limparFiltro() {
	}
}
