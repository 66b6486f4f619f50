/*
 * Tests how RegiaoEntregaDB picks an order's delivery fee from the region that lists its bairro.
 * setUp fills three regions of company 1, with the third one inactive, and maps bairros to them.
 * It then resets both parameter singletons so each test starts with fees charged by region.
 * Listener answers are collected in order, so a test can check both that nothing has been answered
 * yet and which fee or error came afterwards. When several regions or none match, the test drives
 * the choice dialog by clicking its list.
 */
package br.com.syrotix.gourmet.bd.regiaoentrega;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.content.Context;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import br.com.syrotix.gourmet.bd.creator.DataBaseGourmetMobile;
import br.com.syrotix.gourmet.model.geral.ParametrosGourmet;

import futura.android.application.br.ApplicationContext;
import futura.android.basedados.br.BaseDados;

import melbeTec.model.geral.CadastroEndereco;
import melbeTec.model.geral.Parametros;
import melbeTec.model.geral.RegiaoEntrega;
import melbeTec.model.pedido.Pedido;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** The delivery fee of an order charged by the region of its bairro. */
@RunWith(RobolectricTestRunner.class)
public class RegiaoEntregaDBTest {
    /**
     * Holds fees as Float and errors as String in arrival order, so a single assertEquals checks
     * the count, kind and value of the answers.
     */
    private final List<Object> mRespostas = new ArrayList<>();
    private final RegiaoEntregaDB.OnRegiaoEntregaTaxa mListener = new RegiaoEntregaDB.OnRegiaoEntregaTaxa() {
        @Override public void onGetTaxa(Float pTaxa) { mRespostas.add(pTaxa); }
        @Override public void onError(String pErrorMsg) { mRespostas.add(pErrorMsg); }
    };
    private BaseDados mBd;
    private Activity mActivity;

    @Before
    public void setUp() {
        Context context = RuntimeEnvironment.getApplication();
        ApplicationContext.set(context);
        mBd = BaseDados.getInstance(context, new DataBaseGourmetMobile());
        int ativo = RegiaoEntrega.StatusTipo.ATIVO.ordinal();
        // Columns are _id, descricao, valor, fk_empresa and status, with status stored as the enum
        // ordinal; region 3 is inactive, which matches the two-item lists the tests expect when
        // choosing among active regions.
        Object[][] regioes = {{1, "Centro", 5.0, 1, ativo}, {2, "Norte", 8.5, 1, ativo}, {3, "Velha", 9.0, 1, RegiaoEntrega.StatusTipo.INATIVO.ordinal()}};
        for (Object[] r : regioes)
            mBd.execSQL("insert into regiao_entrega (_id, descricao, valor, fk_empresa, status) values (?, ?, ?, ?, ?)", r);
        // CENTRO goes to region 1 and CENTRO NORTE to region 2; the "centro" test expects both of
        // these regions to be offered as choices.
        Object[][] bairros = {{1, "CENTRO"}, {2, "SANTANA"}, {2, "CENTRO NORTE"}, {3, "SAO JOAO"}};
        for (Object[] b : bairros)
            mBd.execSQL("insert into regiao_entrega_bairro (fk_regiao_entrega, bairro) values (?, ?)", b);
        // Nulling the singletons drops settings left by other tests before this test's own values
        // are set on fresh instances.
        Parametros.setInstace(null);
        ParametrosGourmet.setInstance(null);
        Parametros.getInstace().setEmpresaInteger(1);
        ParametrosGourmet.getInstance().setUtilizaTaxaEntrega(true);
        ParametrosGourmet.getInstance().setTipoTaxaEntrega(ParametrosGourmet.TipoTaxaEntregaTipo.PorRegiao);
        // A bare activity is enough to host the region choice dialog.
        mActivity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
    }

    private Pedido pedido(String bairro) {
        Pedido pedido = new Pedido();
        CadastroEndereco endereco = pedido.getEnderecoEntrega();
        endereco.setBairro(bairro);
        return pedido;
    }

    private AlertDialog escolhas() { return (AlertDialog) ShadowDialog.getLatestDialog(); }

    @Test
    public void bairroDeUmaRegiao() throws Exception {
        // Accents, case and surrounding spaces of the bairro do not matter.
        RegiaoEntregaDB.getInstance().getTaxaEntrega(mActivity, pedido(" santána "), mListener);
        assertEquals(List.of(8.5f), mRespostas);
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void variasRegioesOuNenhumaPedemEscolha() throws Exception {
        // "centro" is in two regions: the only fee is the one of the region picked.
        RegiaoEntregaDB.getInstance().getTaxaEntrega(mActivity, pedido("centro"), mListener);
        assertEquals(List.of(), mRespostas);
        assertEquals(2, escolhas().getListView().getCount());
        // Picking position 1 answers 8.5, the fee of region Norte, and nothing is answered before
        // the pick.
        escolhas().getListView().performItemClick(null, 1, 1);
        assertEquals(List.of(8.5f), mRespostas);

        // No region has the bairro: the user picks one of the active regions.
        mRespostas.clear();
        RegiaoEntregaDB.getInstance().getTaxaEntrega(mActivity, pedido("Bairro Novo"), mListener);
        assertEquals(List.of(), mRespostas);
        assertEquals(2, escolhas().getListView().getCount());
        // Position 0 answers 5.0, the fee of Centro; the inactive Velha is not among the two items
        // listed.
        escolhas().getListView().performItemClick(null, 0, 0);
        assertEquals(List.of(5.0f), mRespostas);
    }

    @Test
    public void semRegiaoAtivaDaEmpresa() throws Exception {
        // Company 2 has no region at all, so the listener gets the error text and no dialog is
        // opened.
        Parametros.getInstace().setEmpresaInteger(2);
        RegiaoEntregaDB.getInstance().getTaxaEntrega(mActivity, pedido("centro"), mListener);
        assertEquals(List.of("Não há nenhuma Região de Entrega cadastrada!"), mRespostas);

        // Fees not charged by region: nothing is asked nor answered.
        mRespostas.clear();
        ParametrosGourmet.getInstance().setTipoTaxaEntrega(ParametrosGourmet.TipoTaxaEntregaTipo.Fixa);
        RegiaoEntregaDB.getInstance().getTaxaEntrega(mActivity, pedido("centro"), mListener);
        // With fixed fees the call returns without calling the listener in either way.
        assertEquals(List.of(), mRespostas);
    }
}
