package br.com.syrotix.gourmet.fragment.replicacao;

import android.database.Cursor;

import br.com.syrotix.gourmet.R;

import futura.android.basedados.br.BaseDados;
import futura.android.replicador.br.controle.ReplicadorStatus;

import java.util.ArrayList;

/**
 * Page "Aguardando envio": the local changes still waiting to be sent (table, operation, id), with
 * the service's state: how many, when it last sent, whether it is sending and its last error.
 */
public class ReplicacaoOutrasInfoFrag extends ReplicacaoBaseFrag
{
  @Override
  public String getTitle()
  {
    return getString(R.string.AguardandoEnvio);
  }

  @Override
  protected String carregar(ArrayList<String> linhas)
  {
    Cursor c = BaseDados.getInstance().select("select table_name, operacao, pk_value from change order by _id", new String[0]);
    if (c != null)
    {
      do
      {
        linhas.add(c.getString(0) + " (" + c.getString(1) + ") " + c.getString(2));
      } while (c.moveToNext());
      c.close();
    }
    String resumo = getString(R.string.replicacao_pendentes, mInterface.getQtdPendentes(), formatar(mInterface.getUltimoEnvio()));
    if (mInterface.isExecutando())
      resumo += "\n" + getString(R.string.replicacao_enviando);
    ArrayList<ReplicadorStatus> erros = mInterface.getErros();
    if (!erros.isEmpty())
      resumo += "\n" + getString(R.string.replicacao_ultimo_erro, formatar(erros.get(0).getData()) + " " + erros.get(0).getMensagem());
    return resumo;
  }
}
