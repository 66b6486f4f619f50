/*
 * Shows replication status in two fragments, one for records waiting to be sent and one for
 * received data. They appear as tabs when the layout has a ViewPager, otherwise side by side as
 * declared in the layout. While resumed the activity binds to the replication service. Once
 * connected it passes the service interface to both fragments and refreshes them every 15 seconds,
 * posting itself as a Runnable on HandlerInterface. Buttons refresh once, send all pending
 * records, or wipe local data after confirmation. onStop cancels the periodic refresh and unbinds.
 */
package br.com.syrotix.gourmet.view;

import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import br.com.syrotix.gourmet.R;
import br.com.syrotix.gourmet.fragment.replicacao.ReplicacaoOutrasInfoFrag;
import br.com.syrotix.gourmet.fragment.replicacao.ReplicacaoReceberFrag;
import br.com.syrotix.gourmet.replicador.controle.ControleReplicacaoEnvioRegistro;
import br.com.syrotix.gourmet.replicador.core.ReplicadorSincronoRunnable;

import com.google.android.material.tabs.TabLayout;

import futura.android.mensage.br.MensagemView;
import futura.android.replicador.br.controle.ReplicadorService;
import futura.android.replicador.br.controle.ReplicadorServiceInterface;
import futura.android.util.br.FuncoesUteis;

import melbeTec.utils.GenericUtils;
import melbeTec.view.BaseActivity;

import java.util.ArrayList;

public class ReplicacaoView extends BaseActivity implements View.OnClickListener, ServiceConnection, Runnable
{
  // Replicador - Service
  private static final String FRAGMENT_RECEBER = "fragment_receber";
  private static final String FRAGMENT_OUTRAS_INFO = "fragment_outras_info";
  private static final String FRAGMENT_OUTRAS_INFO_NOTIFICACAO = "fragment_outras_info_notificacao";
  /**
   * The activity itself is the ServiceConnection, and this alias goes to both bindService and
   * unbindService so the same connection is bound and released.
   */
  private final ServiceConnection Conexao = this;
  /**
   * Set in onServiceConnected and cleared in onServiceDisconnected; atualizarDados refuses to
   * refresh while it is null.
   */
  private ReplicadorServiceInterface Interface = null;
  /**
   * Queues this activity's run() for the periodic refresh; onStop removes those posts.
   */
  private Handler HandlerInterface = new Handler();
  // Replicador - Service

  private ReplicacaoOutrasInfoFrag outrasInfoFrag;
  private ReplicacaoReceberFrag receberFrag;

  private SectionsPagerAdapter mSectionsPagerAdapter;
  private ViewPager mViewPager;

  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    // IniciaFragments inflates the layout through setViewScreen, so it must run before
    // IniciaComponents looks up the buttons.
    IniciaFragments();
    IniciaComponents();
  }

  @Override
  protected void onSaveObjects()
  {
    // Only the paged layout creates its fragments by hand, so only then are they stored for
    // restoring; the two-pane layout finds them by ID instead.
    if (findViewById(R.id.ReplicacaoView_vpPrincipal) != null)
    {
      putFragment(FRAGMENT_OUTRAS_INFO, outrasInfoFrag);
      putFragment(FRAGMENT_RECEBER, receberFrag);
    }
    super.onSaveObjects();
  }

  // Replicador - Service
  @Override
  protected void onResume()
  {
    super.onResume();
    // Flags 0 means this bind does not start the service; onServiceConnected arrives only once the
    // service is running.
    bindService(new Intent(this, ReplicadorService.class), Conexao, 0);
  }

  @Override
  protected void onStop()
  {
    super.onStop();
    // Interrompe a atualizacao periodica ao sair da tela
    HandlerInterface.removeCallbacks(this);
    unbindService(Conexao);
  }

  @Override
  protected void onPause()
  {
    super.onPause();
    FuncoesUteis.setAnimacaoFecharActivity(this);
  }

  public void IniciaComponents()
  {
    findViewById(R.id.ReplicacaoView_fabZerar).setOnClickListener(this);
    findViewById(R.id.ReplicacaoView_fabAtualizar).setOnClickListener(this);
    findViewById(R.id.ReplicacaoView_fabEnviarTudo).setOnClickListener(this);
  }

  private void IniciaFragments()
  {
    // The current orientation is applied and then locked, so the layout chosen below stays valid
    // for the life of the screen.
    FuncoesUteis.setDisplayOrientacao(this, FuncoesUteis.getOrientation(this));
    GenericUtils.lockOrientationChange(this);
    FuncoesUteis.setViewScreen(this, R.layout.activity_viewpager_replicacao_view, FuncoesUteis.getOrientation(this));
    FuncoesUteis.setToolbar(this, R.drawable.ic_replicacao);

    // Em modo de retrato utilizamos Paginas
    if (findViewById(R.id.ReplicacaoView_vpPrincipal) != null)
    {
      // Recupera as informacoes salvas nos paineis
      if (hasSavedInstance())
      {
        outrasInfoFrag = (ReplicacaoOutrasInfoFrag)popFragment(FRAGMENT_OUTRAS_INFO);
        receberFrag = (ReplicacaoReceberFrag)popFragment(FRAGMENT_RECEBER);
      }

      // Covers a first launch as well as a restore where no fragment was stored.
      if (outrasInfoFrag == null)
        outrasInfoFrag = new ReplicacaoOutrasInfoFrag();

      if (receberFrag == null)
        receberFrag = new ReplicacaoReceberFrag();

      mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());
      mViewPager = (ViewPager)findViewById(R.id.ReplicacaoView_vpPrincipal);
      ((TabLayout)findViewById(R.id.ReplicacaoView_tabLayout)).setupWithViewPager(mViewPager);
      ((TabLayout)findViewById(R.id.ReplicacaoView_tabLayout)).setTabMode(TabLayout.MODE_FIXED);
      mViewPager.setAdapter(mSectionsPagerAdapter);
    }
    else
    {
      FragmentManager fragmentManager = getSupportFragmentManager();
      // Here both fragments come from the layout, so they are fetched from the FragmentManager
      // rather than created.
      outrasInfoFrag = (ReplicacaoOutrasInfoFrag)fragmentManager.findFragmentById(R.id.ReplicacaoView_fragOutrasInfo);
      receberFrag = (ReplicacaoReceberFrag)fragmentManager.findFragmentById(R.id.ReplicacaoView_fragReceber);
    }
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu)
  {
    // Returns true without adding any items.
    return true;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item)
  {
    return super.onOptionsItemSelected(item);
  }

  @Override
  public void onClick(View v)
  {
    // The three checks are separate ifs; a clicked view's ID matches at most one of them.
    if (v.getId() == R.id.ReplicacaoView_fabAtualizar)
      atualizarDados(false);
    // Wiping happens only through the dialog's listener, so dismissing the confirmation leaves the
    // data untouched.
    if (v.getId() == R.id.ReplicacaoView_fabZerar)
      FuncoesUteis.Confirmacao("Limpar Dados do Aplicativo", "Ao confirmar esta operação, o aplicativo limpará a Base de Dados" +
                                                             " e todos os registros serão importados novamente! É um processo "   +
                                                             "demorado, recomendado ser executado somente pelo WIFI. Tem certeza que deseja continuar?",
                                    this,
                                    new DialogInterface.OnClickListener()
                                    {
                                      @Override
                                      public void onClick(DialogInterface dialog, int which)
                                      {
                                        zerarDados();
                                      }
                                    },
                                    null);
    if (v.getId() == R.id.ReplicacaoView_fabEnviarTudo)
      sendAll();
  }

  private void sendAll() {
    // The helper's lists are cleared before searching for pending records; when the search returns
    // false nothing is executed and a notice is shown instead.
    ControleReplicacaoEnvioRegistro aux = new ControleReplicacaoEnvioRegistro();
    aux.clearRegistros();
    aux.clearRegistrosRecalculo();
    if (aux.BuscaRegistroPendente()) {
      aux.setOnFinalizada(new ReplicadorSincronoRunnable.ReplicacaoFinalizada()
      {
        @Override public void OnSucesso()
        {
          try
          {
            // After a successful send, both fragments are refreshed once without scheduling
            // another repeat, then the success notice is shown.
            atualizarDados(false);
            MensagemView.show(ReplicacaoView.this, R.string.registros_replicados_sucesso, MensagemView.MensageTipo.AVISO);
          }
          catch (Exception e)
          {
            MensagemView.show(ReplicacaoView.this, FuncoesUteis.getExceptionMessage(e), MensagemView.MensageTipo.ERRO);
          }
        }
        @Override public void OnErro()
        {
          MensagemView.show(ReplicacaoView.this, R.string.erro_enviar_registros, MensagemView.MensageTipo.ERRO);
        }
      });
      aux.execute(this);
    }
    else
      MensagemView.show(this, R.string.sem_registros_para_envio, MensagemView.MensageTipo.AVISO);
  }
  // Replicador - Service
  @Override
  public void run()
  {
    // Each scheduled run refreshes and queues the next one, which forms the repeating cycle.
    atualizarDados(true);
  }

  private void zerarDados()
  {
    try
    {
      // The restart only follows a successful clear; any exception skips it and shows the error.
      FuncoesUteis.limparDadosApp();
      FuncoesUteis.reiniciarApp(this);
    }
    catch (Exception e)
    {
      MensagemView.show(this, "Erro: " + FuncoesUteis.getExceptionMessage(e), MensagemView.MensageTipo.ERRO);
    }
  }

  private void atualizarDados(boolean repetir)
  {
    // Without the service interface nothing is refreshed and no new post is queued, so the
    // periodic cycle stops here until the next connection.
    if(Interface == null)
    {
      MensagemView.show(this, "Não foi possivel localizar o serviço da replicacao", MensagemView.MensageTipo.ERRO);
      return;
    }
    receberFrag.atualizarDados();
    outrasInfoFrag.atualizarDados();
    // 15 * 1000 = 15000 ms, so the next run() comes 15 seconds later.
    if(repetir)
      HandlerInterface.postDelayed(this, 15 * 1000);
  }

  @Override
  public void onServiceConnected(ComponentName name, IBinder service)
  {
    // The binder is cast to the service's own binder type, and both fragments get the interface
    // before this first refresh starts the repeating cycle.
    Interface = ((ReplicadorService.ReplicadorBinder)service).getInterface();
    receberFrag.setInterface(Interface);
    outrasInfoFrag.setInterface(Interface);
    atualizarDados(true);
  }

  @Override
  public void onServiceDisconnected(ComponentName name)
  {
    // Only the reference is dropped; an already queued run hits the null check in atualizarDados
    // and ends the cycle.
    Interface = null;
  }

  // Em modo de retrato as paginas são carregadas em forma de paginacao
  private class FragmentItem
  {
    /**
     * Pairs a page fragment with the tab title shown for it.
     */
    private final Fragment mFragment;
    private final String mTitle;

    public FragmentItem(Fragment fragment, String title)
    {
      mFragment = fragment;
      mTitle = title;
    }

    public Fragment getFragment() { return mFragment; }

    public String getTitle() { return mTitle; }
  }

  public class SectionsPagerAdapter extends FragmentPagerAdapter
  {
    private final ArrayList<FragmentItem> mFragments = new ArrayList<>();

    public SectionsPagerAdapter(FragmentManager fm)
    {
      super(fm);
      // The first tab is the pending-send fragment and the second the received one, with titles
      // upper-cased in the app's locale; both fragments must already exist, as IniciaFragments
      // ensures.
      mFragments.add(new FragmentItem(outrasInfoFrag, getString(R.string.AguardandoEnvio).toUpperCase(FuncoesUteis.getLocale())));
      mFragments.add(new FragmentItem(receberFrag, getString(R.string.Receb).toUpperCase(FuncoesUteis.getLocale())));
    }

    @Override  public Fragment getItem(int position) { return mFragments.get(position).getFragment(); }
    @Override  public int getCount() { return mFragments.size(); }
    @Override  public CharSequence getPageTitle(int position) {    return mFragments.get(position).getTitle();  }
  }
}
