package br.com.syrotix.gourmet.fragment.replicacao;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import br.com.syrotix.gourmet.R;

import futura.android.replicador.br.controle.ReplicadorServiceInterface;
import futura.android.util.br.FuncoesUteis;

import melbeTec.fragment.BaseFragment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * A page of the replication screen: a summary over a list of records, read again from the
 * replication service on each atualizarDados.
 */
public abstract class ReplicacaoBaseFrag extends BaseFragment
{
  protected ReplicadorServiceInterface mInterface;
  private TextView tvResumo;
  private ArrayAdapter<String> adapter;

  public void setInterface(ReplicadorServiceInterface aInterface)
  {
    mInterface = aInterface;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    View v = inflater.inflate(R.layout.fragment_replicacao, container, false);
    tvResumo = v.findViewById(R.id.ReplicacaoFrag_tvResumo);
    adapter = new ArrayAdapter<String>(inflater.getContext(), android.R.layout.simple_list_item_1, new ArrayList<String>());
    ((ListView)v.findViewById(R.id.ReplicacaoFrag_lvRegistros)).setAdapter(adapter);
    atualizarDados();
    return v;
  }

  @Override
  public void onDestroyView()
  {
    super.onDestroyView();
    tvResumo = null;
  }

  /** Shows the page again; until the service is bound and the page has its views there is nothing to do. */
  public void atualizarDados()
  {
    if (mInterface == null || tvResumo == null)
      return;
    ArrayList<String> linhas = new ArrayList<String>();
    tvResumo.setText(carregar(linhas));
    adapter.clear();
    adapter.addAll(linhas);
  }

  /** Puts the page's records in linhas and returns its summary. */
  protected abstract String carregar(ArrayList<String> linhas);

  protected static String formatar(Date data)
  {
    return data == null ? "-" : new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", FuncoesUteis.getLocale()).format(data);
  }
}
