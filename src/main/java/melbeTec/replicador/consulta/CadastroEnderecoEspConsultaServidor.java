/*
 * Declares a server query that reads ID, FK_UF_MUNICIPIO_IBGE and FK_PAISES from
 * CADASTRO_ENDERECO, all typed as integers and ordered by ID, with no filter, grouping or having
 * clause.
 */
package melbeTec.replicador.consulta;

import futura.android.replicador.br.base.ReplicadorBaseCmd;

public class CadastroEnderecoEspConsultaServidor extends BaseConsultaServidor{

	public CadastroEnderecoEspConsultaServidor(){
		addCampo("ID"						, ReplicadorBaseCmd.FormatTipo.INTEGER);
		addCampo("FK_UF_MUNICIPIO_IBGE"		, ReplicadorBaseCmd.FormatTipo.INTEGER);
		addCampo("FK_PAISES"				, ReplicadorBaseCmd.FormatTipo.INTEGER);
	}

	@Override
	protected String getSQL() {
		return "SELECT ID, "+
			   "    FK_UF_MUNICIPIO_IBGE, "+
			   "    FK_PAISES "+
			   " FROM CADASTRO_ENDERECO";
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
