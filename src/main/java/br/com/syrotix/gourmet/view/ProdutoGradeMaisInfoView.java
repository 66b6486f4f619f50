/*
 * Shows every product of one product grade as swipeable pages, with one more-info fragment per
 * product. onCreate inflates the layout and toolbar, then calls loadProduto. loadProduto reads the
 * grade ID from the intent, loads the lookup and builds mFragItens. This has to happen before the
 * adapter is created, because the adapter reads that list for its page count and the lookup for
 * its titles. Page i shows product i of the grade and is titled with that product's size
 * description.
 */
package br.com.syrotix.gourmet.view;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import br.com.syrotix.gourmet.R;
import br.com.syrotix.gourmet.fragment.produto.ProdutoMaisInfoGourmetFrag;
import br.com.syrotix.gourmet.model.produto.ProdutoGradeLoockup;

import futura.android.mensage.br.MensagemView;
import futura.android.util.br.FuncoesUteis;

import melbeTec.fragment.ProdutoMaisInfoFrag;
import melbeTec.view.BaseActivity;

import java.util.ArrayList;

public class ProdutoGradeMaisInfoView extends BaseActivity implements ProdutoMaisInfoFrag.ProdutoMaisInfoListener
{
  public final static String PRODUTO_GRADE_ID_EXTRA_NAME = "produto_grade_id";
  private SectionsPagerAdapter mSectionsPagerAdapter;
  private ViewPager mViewPager;
  private final ProdutoGradeLoockup mProdutoGrade = new ProdutoGradeLoockup();
  /**
   * Filled in loadProduto, so index i here matches mProdutoGrade.getProduto(i), which getPageTitle
   * relies on.
   */
  private ArrayList<ProdutoMaisInfoGourmetFrag> mFragItens = null;

  @Override public Integer onGetProdutoId() { return 0; }
  @Override protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    FuncoesUteis.setViewScreen(this, R.layout.activity_cardapio_view, FuncoesUteis.getOrientation(this));
    FuncoesUteis.setToolbar(this, R.drawable.ic_cardapio_titulo);
    loadProduto();
    mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());
    mViewPager = findViewById(R.id.CardapioConsulta_vpPrincipal);
    mViewPager.setAdapter(mSectionsPagerAdapter);
  }

  @Override protected void onPause()
  {
    super.onPause();
    FuncoesUteis.setAnimacaoFecharActivity(this);
  }

  private void loadProduto()
  {
    mFragItens = new ArrayList<>();
    try
    {
      // A missing extra loads grade 0, and an intent without extras throws, which is caught below.
      mProdutoGrade.CarregarProdutoGrade(getIntent().getExtras().getInt(PRODUTO_GRADE_ID_EXTRA_NAME, 0), null, null, null);
    }
    catch (Exception e)
    {
      // A loading failure only shows a message, and the loop below still runs over whatever count
      // the lookup reports, so the pager can end up with no pages.
      MensagemView.show(this, FuncoesUteis.getExceptionMessage(e), MensagemView.MensageTipo.ERRO);
    }

    for (int i = 0; i < mProdutoGrade.getProdutoCount(); i++)
    {
      ProdutoMaisInfoGourmetFrag e = new ProdutoMaisInfoGourmetFrag();
      e.setProdutoID(mProdutoGrade.getProduto(i).getId());
      mFragItens.add(e);
    }
  }

  public class SectionsPagerAdapter extends FragmentStatePagerAdapter
  {
    public SectionsPagerAdapter(FragmentManager fm) { super(fm); }
    /**
     * Hands back the instance built in loadProduto rather than creating one per call.
     */
    @Override   public Fragment getItem(int position) { return mFragItens.get(position); }
    @Override public int getCount() { return mFragItens.size(); }
    @Override public CharSequence getPageTitle(int position) { return mProdutoGrade.getProduto(position).getProdutoTamanhoDescricao(); }
  }
}
