/*
 * Covers what happens after an order is taken: choosing a print type, merging tables and listing
 * finished orders, each checked against the ErpServer database. imprimeContaEEmiteNfce routes the
 * print-type dialog's answer the way its own listener does. A bill goes to
 * ControleReplicacaoImpressao, and any other type goes to GerarNotaFiscal with that type's model.
 * The other two tests open JuntarMesaView and PedidoVendaConsultaView directly and wait until the
 * server's answer reaches the screen. Dialogs are driven with the static helpers of
 * PedidoItensTest.
 */
package br.com.syrotix.gourmet.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;

import androidx.appcompat.app.AppCompatActivity;

import br.com.syrotix.gourmet.R;
import br.com.syrotix.gourmet.dialog.PedidoImpressaoTipoDialog;
import br.com.syrotix.gourmet.host.ErpServer;
import br.com.syrotix.gourmet.replicador.controle.ControleReplicacaoImpressao;

import futura.android.basedados.br.BaseDados;
import futura.android.replicador.br.controle.ReplicadorConfig;

import melbeTec.geral.GerarNotaFiscal;
import melbeTec.model.geral.Parametros;
import melbeTec.replicador.controle.ControleReplicacaoGerarNota;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.sql.ResultSet;
import java.time.Duration;

/** After an order: Main's print choice (bill, NFC-e), joining tables and the finished orders, against the ERP stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PosPedidoTest {
    /**
     * Started in each setUp and stopped in tearDown. Only the company id is set, so each test
     * brings its own rows.
     */
    ErpServer erp;

    @Before
    public void setUp() throws Exception {
        erp = ErpServer.iniciar();
        Parametros.getInstace().setEmpresaInteger(1);
    }

    @After
    public void tearDown() throws Exception {
        erp.stop();
    }

    Object servidor(String sql) throws Exception {
        ResultSet rs = erp.getConnection().createStatement().executeQuery(sql);
        // Returns the first column of the first row, or null when no row matches.
        return rs.next() ? rs.getObject(1) : null;
    }

    /** Main.imprimirPedido: the chosen type goes to the bill print or to the fiscal note. */
    @Test
    public void imprimeContaEEmiteNfce() throws Exception {
        final AppCompatActivity main = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        final String[] mensagem = {null};
        // Records the outcome of the fiscal note path in mensagem: "ok " plus the order id on
        // success, or the exception's message on failure. The bill path records nothing, so that
        // check uses the printed file instead.
        PedidoImpressaoTipoDialog.Listener main_ = new PedidoImpressaoTipoDialog.Listener() {
            @Override
            public void onGetPedidoImpressaoTipo(PedidoImpressaoTipoDialog.PedidoImpressaoTipo tipo, boolean reimprimir, String obs,
                                                 ReplicadorConfig.ReplicadorTipoImpressao impressao, Integer vias) {
                if (tipo == PedidoImpressaoTipoDialog.PedidoImpressaoTipo.CONTA) {
                    ControleReplicacaoImpressao conta = new ControleReplicacaoImpressao();
                    conta.setPedidoID(1);
                    conta.setImpressaoTipo(ControleReplicacaoImpressao.ReplicacaoImpressaoTipo.PEDIDO);
                    conta.setImpressaoMiniTipo(ControleReplicacaoImpressao.ReplicacaoImpressaoMiniTipoTipo.MINI_IMPRESSORA_GOURMET);
                    conta.execute(main);
                    return;
                }
                ControleReplicacaoGerarNota nota = new ControleReplicacaoGerarNota();
                nota.setPedidoID(1);
                // The note's model comes from the chosen type, and the server stores it (65 is
                // checked below).
                nota.setModelo(tipo.getModelo());
                nota.setReimprimir(reimprimir);
                GerarNotaFiscal.execute(main, nota, null, new GerarNotaFiscal.Listener() {
                    public void onSucesso(int pedidoId, String pMensagem) { mensagem[0] = "ok " + pedidoId; }
                    public void afterAtualizarPedido() { }
                    public void onErro(Exception e) { mensagem[0] = e.getMessage(); }
                });
            }

            @Override
            public void onErro(Exception pException) {
                mensagem[0] = pException.getMessage();
            }
        };
        File conta = new File(erp.getImpressoes(), "conta-1.txt");
        // Removed first so that conta::exists can only become true after this print.
        conta.delete();
        PedidoImpressaoTipoDialog.show(main, 1, PedidoImpressaoTipoDialog.PedidoImpressaoTipo.values(), main_, true);
        // Confirming without changing the selection takes the bill path, as the printed file and
        // CONTA_IMPRESSA = 1 show.
        PedidoItensTest.botao(PedidoItensTest.dialogo(), DialogInterface.BUTTON_POSITIVE);
        ErpServer.aguardar(conta::exists);
        assertTrue(conta.exists());
        assertEquals(1, servidor("SELECT CONTA_IMPRESSA FROM PEDIDO WHERE ID = 1"));

        for (int i = 0; i < 2; i++) {
            PedidoImpressaoTipoDialog.show(main, 1, PedidoImpressaoTipoDialog.PedidoImpressaoTipo.values(), main_, true);
            RadioGroup tipos = PedidoItensTest.dialogo().findViewById(R.id.DialogPedidoImpressaoTipo_rgTipo);
            // Selects the second option in the type group, which takes the fiscal note path.
            tipos.check(tipos.getChildAt(1).getId());
            // Cleared before each confirm so the wait below sees only this round's result.
            mensagem[0] = null;
            PedidoItensTest.botao(PedidoItensTest.dialogo(), DialogInterface.BUTTON_POSITIVE);
            ErpServer.aguardar(() -> mensagem[0] != null);
        }
        // the second NFC-e without reprint is refused by the server
        assertTrue(mensagem[0], mensagem[0].contains("já possui nota NFCE"));
        // One note is stored for the order, with fiscal model 65.
        assertEquals(65, servidor("SELECT MODELO_DOC_FISCAL FROM NOTA_FISCAL WHERE FK_PEDIDO = 1"));
    }

    @Test
    public void juntaMesas5e7() throws Exception {
        // Tables 5, 7 and 9 in the local database. The merge below targets table 5.
        BaseDados.getInstance().execSQL("insert into mesa (_id, nro_mesa, fk_empresa) values (1, 5, 1), (2, 7, 1), (3, 9, 1)", new Object[0]);
        // A second open order, 3, on table 7 (mesa id 2) with 3 people and one item, for the merge
        // to absorb.
        erp.getConnection().createStatement().execute("INSERT INTO PEDIDO (ID, FK_EMPRESA, FK_MESA, STATUS, PESSOAS_NA_MESA) VALUES (3, 1, 2, 1, 3);"
                + " INSERT INTO PEDIDO_ITEM (ID, FK_PEDIDO, SEQUENCIA, FK_PRODUTO, QUANTIDADE, VALOR_UNITARIO, TOTAL_LIQUIDO) VALUES (3, 3, 1, 1, 1, 6, 6)");
        JuntarMesaView tela = Robolectric.buildActivity(JuntarMesaView.class).setup().get();
        ((EditText) tela.findViewById(R.id.JuntarMesa_edMesaDestino)).setText("5");
        ((ListView) tela.findViewById(R.id.JuntarMesa_lvMesas)).setItemChecked(1, true);
        tela.findViewById(R.id.JuntarMesa_btnJuntar).performClick();
        ErpServer.aguardar(tela::isFinishing);

        assertTrue(tela.isFinishing());
        // After the merge, order 3 no longer exists and its item 3 belongs to order 1.
        assertNull(servidor("SELECT ID FROM PEDIDO WHERE ID = 3"));
        assertEquals(1, servidor("SELECT FK_PEDIDO FROM PEDIDO_ITEM WHERE ID = 3"));
        // Order 3's 3 people are added into order 1, which ends with 5.
        assertEquals(5, servidor("SELECT PESSOAS_NA_MESA FROM PEDIDO WHERE ID = 1"));
    }

    @Test
    public void listaPedidosFinalizadosEFiltraPorPeriodo() throws Exception {
        // A finished order (status 3) opened on 2026-11-01, so only a filter on that day finds it.
        erp.getConnection().createStatement().execute("INSERT INTO PEDIDO (ID, FK_EMPRESA, FK_CLIENTE, NRO_PEDIDO, STATUS, DATA_HORA_ABERTURA, TOTAL_PEDIDO)"
                + " VALUES (4, 1, 2, '4', 3, TIMESTAMP '2026-11-01 19:30:00', 30)");
        PedidoVendaConsultaView tela = Robolectric.buildActivity(PedidoVendaConsultaView.class).setup().get();
        ListView lista = tela.findViewById(R.id.PedidoVendaConsulta_lvPedidos);
        // The list is filled once the server answers, which is when its adapter is set.
        ErpServer.aguardar(() -> lista.getAdapter() != null);
        assertEquals(2, lista.getAdapter().getCount());
        assertEquals("2", ((java.util.Map<?, ?>) lista.getAdapter().getItem(0)).get("NRO_PEDIDO"));
        assertEquals("MARIA", ((java.util.Map<?, ?>) lista.getAdapter().getItem(1)).get("FANTASIA"));

        // Month 10 is November, since months are 0-based, so the filter covers 2026-11-01 and
        // keeps only order 4.
        filtrar(tela, 2026, 10, 1);
        ErpServer.aguardar(() -> lista.getAdapter().getCount() == 1);
        assertEquals("4", ((java.util.Map<?, ?>) lista.getAdapter().getItem(0)).get("NRO_PEDIDO"));

        // 2020-01-01 matches no order, so the list empties and the empty-state text shows.
        filtrar(tela, 2020, 0, 1);
        ErpServer.aguardar(() -> lista.getAdapter().getCount() == 0);
        assertEquals(0, lista.getAdapter().getCount());
        assertEquals(View.VISIBLE, tela.findViewById(R.id.PedidoVendaConsulta_tvVazio).getVisibility());
    }

    /** Filters the finished orders of one day (month 0-based). */
    static void filtrar(PedidoVendaConsultaView tela, int ano, int mes, int dia) {
        // Both date fields are set to the same day, so the filter covers exactly that one day.
        tela.findViewById(R.id.PedidoVendaConsulta_btnFiltros).performClick();
        android.app.Dialog filtros = ShadowDialog.getLatestDialog();
        for (int campo : new int[]{R.id.PedidoVendaFiltros_tvDataInicial, R.id.PedidoVendaFiltros_tvDataFinal}) {
            filtros.findViewById(campo).performClick();
            DatePickerDialog data = (DatePickerDialog) ShadowDialog.getLatestDialog();
            // Each field opens its own date picker. Setting the date and confirming writes it back
            // to that field.
            data.updateDate(ano, mes, dia);
            data.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        }
        filtros.findViewById(R.id.DialogFiltros_tvFiltrar).performClick();
        // Idles for 2 seconds of looper time so delayed work, including the closing animation,
        // runs before the check.
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // The closing circular reveal needs a hardware renderer, which Robolectric lacks: the dialog
        // says so, and nothing else, and stays; the test does the reveal's end step.
        assertEquals("Cannot start this animator on a detached view!", org.robolectric.Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        filtros.dismiss();
        ((PedidoVendaConsultaView.Filtros) filtros).setFiltro();
    }
}
