/*
 * Builds a server query that selects all columns of vale_presente_item, newest id first, and
 * declares eight of them with their formats. Its filter comes from a list of codigo values, added
 * one at a time through addFiltro. getFiltro turns that list into equality conditions, and
 * limparFiltro empties the list again.
 */
package melbeTec.replicador.consulta;

import futura.android.basedados.br.BaseDadosUtil;
import futura.android.replicador.br.base.ReplicadorBaseCmd;

import java.util.ArrayList;

public class PedidoValePresenteItensConsultaServidor extends BaseConsultaServidor{

	private ArrayList<Integer> mId;
	private ArrayList<String> mCodigo;

	public PedidoValePresenteItensConsultaServidor(){
		// mId is cleared along with mCodigo, but only mCodigo feeds the filter.
		mId	   = new ArrayList<Integer>(); 
		mCodigo   = new ArrayList<String>(); 

		addCampo("ID"		                     , ReplicadorBaseCmd.FormatTipo.INTEGER);
		addCampo("FK_VALE_PRESENTE"		      , ReplicadorBaseCmd.FormatTipo.INTEGER);
		addCampo("FK_PED_IT_AQUISICAO"           , ReplicadorBaseCmd.FormatTipo.INTEGER);
		addCampo("FK_PED_IT_UTILIZACAO"			      , ReplicadorBaseCmd.FormatTipo.INTEGER);
        addCampo("CODIGO"			      , ReplicadorBaseCmd.FormatTipo.STRING);
        addCampo("DATA_VALIDADE"			  , ReplicadorBaseCmd.FormatTipo.DATE_TIME);
        addCampo("VALOR"			  , ReplicadorBaseCmd.FormatTipo.FLOAT);
        addCampo("STATUS"			  , ReplicadorBaseCmd.FormatTipo.INTEGER);

	}
	
	@Override
	protected String getSQL() {
		return "select *  from vale_presente_item ";
	}

	@Override
	protected String getFiltro() {

        String sFiltro = "";
        // The first code starts the filter from an empty string. Each later code is added with the
        // extra true flag, so codes A and B give an equality on A followed by one on B joined
        // under that flag. With no codes the filter stays empty.
        for (int cont = 0; cont < mCodigo.size(); cont ++){
            if(cont == 0) {
                sFiltro =  BaseDadosUtil.SetFiltroString("codigo", sFiltro, mCodigo.get(cont), BaseDadosUtil.FiltroStringTipo.IGUAL);
            }else{
                sFiltro =  BaseDadosUtil.SetFiltroString("codigo", sFiltro, mCodigo.get(cont), BaseDadosUtil.FiltroStringTipo.IGUAL,true);
            }
        }
		return sFiltro;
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
		return " id desc ";
	}

	@Override
	public void limparFiltro() {
		mId.clear();
		mCodigo.clear();
	}

    private void addCodigo(String codigo){
        mCodigo.add(codigo);
    }
    
    /**
     * Codes are appended as given, so duplicates and repeated calls all add to the list.
     */
    public void addFiltro (String codigo) {
    	addCodigo(codigo);
    }

	public String[] getArrayCodigo(){
        // Returns a new array of the codes in the order they were added.
        return mCodigo.toArray(new String[0]);
    }
}
