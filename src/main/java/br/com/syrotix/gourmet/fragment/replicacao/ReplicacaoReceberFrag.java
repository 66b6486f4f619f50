package br.com.syrotix.gourmet.fragment.replicacao;

import br.com.syrotix.gourmet.R;

import futura.android.replicador.br.controle.ReplicadorLogEnvio;

import java.util.ArrayList;

/**
 * Page "Recebidos": the changes the server took from this device, newest first, each with its
 * local id and the id the server gave it.
 */
public class ReplicacaoReceberFrag extends ReplicacaoBaseFrag
{
  @Override
  public String getTitle()
  {
    return getString(R.string.Receb);
  }

  @Override
  protected String carregar(ArrayList<String> linhas)
  {
    ArrayList<ReplicadorLogEnvio> enviados = mInterface.getEnviados();
    for (ReplicadorLogEnvio log : enviados)
      linhas.add(formatar(log.getData()) + "  " + log.getTabela() + " (" + log.getOperacao() + ") " + log.getIDOld() + " -> " + log.getIDNew());
    return getString(R.string.replicacao_recebidos, enviados.size());
  }
}
