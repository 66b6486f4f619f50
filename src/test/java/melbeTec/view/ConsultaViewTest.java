/*
 * Checks that each lookup dialog of ConsultaView reports the id of the picked row together with
 * the id of the view it was opened for. The test seeds rows with id 5 in the tables and opens
 * every lookup in turn against a view with id 4242. It then clicks the row of id 5 in the latest
 * dialog and checks the two values the result callback received.
 */
package melbeTec.view;

import android.app.Activity;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

import br.com.syrotix.gourmet.bd.creator.DataBaseGourmetMobile;
import futura.android.basedados.br.BaseDados;
import futura.android.consulta.dinamica.br.DinamicaConsultaView;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ConsultaViewTest {

    /**
     * The common shape of the ConsultaView static lookups, so they can be held as method
     * references in one array.
     */
    private interface Consulta {
        void abrir(View v, Activity activity, DinamicaConsultaView.DinamicaConsultaResult result);
    }

    @Test
    public void cadaConsultaDevolveOIdEscolhidoComOIdDaView() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        BaseDados bd = BaseDados.getInstance(activity, new DataBaseGourmetMobile());
        bd.execSQL("insert into cadastro (_id, fantasia) values (?, ?)", new Object[] {5, "Bar do Zé"});
        bd.execSQL("insert into cadastro (_id, fantasia) values (?, ?)", new Object[] {6, "Ana"});
        bd.execSQL("insert into empresa (_id, fantasia) values (?, ?)", new Object[] {5, "Matriz"});
        bd.execSQL("insert into tabela_preco (_id, descricao) values (?, ?)", new Object[] {5, "Balcão"});
        bd.execSQL("insert into sys_usuario (_id, nome) values (?, ?)", new Object[] {5, "Caixa"});
        bd.execSQL("insert into tipo_pedido (_id, descricao) values (?, ?)", new Object[] {5, "Venda"});

        View campo = new View(activity);
        campo.setId(4242);
        // Collects the returned value and then the view id. It is cleared before each lookup, so
        // indexes 0 and 1 always belong to the current one.
        final List<Object> retornos = new ArrayList<>();
        DinamicaConsultaView.DinamicaConsultaResult result = new DinamicaConsultaView.DinamicaConsultaResult() {
            @Override
            public void OnResult(Object ReturnValue, Integer idTag) {
                retornos.add(ReturnValue);
                retornos.add(idTag);
            }
        };
        Consulta[] consultas = {
                ConsultaView::ConsultaCliente, ConsultaView::ConsultaVendedor, ConsultaView::ConsultaEmpresa,
                ConsultaView::TabelaPreco, ConsultaView::Usuario, ConsultaView::TipoPedidoVenda };

        for (Consulta consulta : consultas) {
            retornos.clear();
            consulta.abrir(campo, activity, result);
            // cadastro is listed by name: "Ana" (6) first, "Bar do Zé" (5) second.
            int posicao = consulta == consultas[0] || consulta == consultas[1] ? 1 : 0;
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(posicao);
            // The literal 5 is boxed to Integer and compared with equals, so the returned value
            // must be an Integer and not a Long or a String.
            assertEquals(5, retornos.get(0));
            assertEquals(4242, retornos.get(1));
        }
    }
}
