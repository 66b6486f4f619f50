/*
 * Tests the typing journals: PedidoWTF keeps the order being typed in pedido_digitacao.json and
 * CatalogoWTF in catalogo_digitacao.json, both in the app's files directory. A journal is attached
 * with init followed by setWorkThreadFile, and after that every edit to the order is written in
 * the background. That is why the tests poll the file with esperarArquivo instead of reading it at
 * once. load rebuilds a new PedidoGourmet from the file, and limparPedidoEmDigitacao removes the
 * file even while writes are still queued.
 */
package melbeTec.geral;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;

import br.com.syrotix.gourmet.bd.creator.DataBaseGourmetMobile;
import br.com.syrotix.gourmet.model.pedido.PedidoGourmet;
import br.com.syrotix.gourmet.model.pedido.PedidoItemGourmet;

import futura.android.application.br.ApplicationContext;
import futura.android.application.br.ExceptionRes;
import futura.android.basedados.br.BaseDados;

import melbeTec.model.pedido.PedidoItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

/** The journal of the order being typed: written as items come, read back by load, cleared. */
@RunWith(RobolectricTestRunner.class)
public class PedidoWTFTest {

    /** Waits for the journal to hold (or, with ausente, to lose) the text. */
    private static void esperarArquivo(File arquivo, String trecho, boolean ausente) throws Exception {
        // Polls up to 1000 times at 10 ms, about ten seconds, and reads the whole file on each
        // pass.
        for (int i = 0; i < 1000; i++) {
            if (arquivo.exists()) {
                String texto = new String(Files.readAllBytes(arquivo.toPath()), "UTF-8");
                // ausente inverts the check: with false it returns once the text appears, with
                // true once the text is gone.
                if (texto.contains(trecho) != ausente) return;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("journal: " + trecho);
    }

    /**
     * Waits until the text is present.
     */
    private static void esperarArquivo(File arquivo, String trecho) throws Exception {
        esperarArquivo(arquivo, trecho, false);
    }

    /** Clears the journal while a burst of edits is still queued: the cleared journal stays away. */
    private static void limparDuranteEdicoes(PedidoGourmet pedido, Runnable limpar, BooleanSupplier existe) throws Exception {
        // Queues 100 journal writes, each of which changes the observation.
        for (int i = 0; i < 100; i++)
            pedido.setObservacao("obs " + i);
        limpar.run();
        // Checked at once and again after waiting up to about two seconds, so a queued write that
        // recreated the file after the clear fails the test.
        assertFalse(existe.getAsBoolean());
        for (int i = 0; i < 100 && !existe.getAsBoolean(); i++)
            Thread.sleep(20);
        assertFalse(existe.getAsBoolean());
    }

    /**
     * An item with product, unit price and quantity set; product 101 has a local row with its
     * description.
     */
    private static PedidoItemGourmet item(int produto, float valor, float quantidade) throws Exception {
        PedidoItemGourmet item = new PedidoItemGourmet();
        item.setProdutoInteger(produto);
        item.setUnitValor(valor);
        item.setQuantidade(quantidade);
        return item;
    }

    @Test
    public void journalWrittenLoadedAndCleared() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        ApplicationContext.set(context);
        BaseDados bd = BaseDados.getInstance(context, new DataBaseGourmetMobile());
        bd.execSQL("insert into produto (_id, descricao) values (?, ?)", new Object[]{101, "Suco"});
        bd.execSQL("insert into produto (_id, descricao) values (?, ?)", new Object[]{102, "Pizza"});
        File arquivo = new File(context.getFilesDir(), "pedido_digitacao.json");

        PedidoGourmet pedido = new PedidoGourmet();
        PedidoWTF journal = new PedidoWTF();
        // The first item later reloads as Suco, so its description is filled from the product
        // table.
        journal.init(pedido, false);
        pedido.setWorkThreadFile(journal);
        pedido.setObservacao("sem gelo");
        pedido.AddItem(item(101, 6f, 2f));
        PedidoItemGourmet pizza = item(102, 40f, 1f);
        pedido.AddItem(pizza);
        // The quantity is changed after the item was added; waiting for 3.0 waits for this last
        // edit to reach the file.
        pizza.setQuantidade(3f);
        esperarArquivo(arquivo, "\"mQuantidade\":3.0");
        assertTrue(PedidoWTF.existePedidoEmDigitacao());

        // Restored through init, the typing goes on and the journal stays readable.
        PedidoGourmet restaurado = new PedidoGourmet();
        PedidoWTF continuacao = new PedidoWTF();
        // With true, init fills the order from the journal: the item added next gets sequence 3,
        // after the two journaled ones.
        continuacao.init(restaurado, true);
        restaurado.setWorkThreadFile(continuacao);
        // Keeps the continued order, which still has its journal attached, for the clearing step
        // after restaurado is reassigned.
        PedidoGourmet continuado = restaurado;
        restaurado.AddItem(item(101, 6f, 1f));
        esperarArquivo(arquivo, "\"mSequencia\":3");
        // Removing the third item drops sequence 3 from the journal again.
        restaurado.RemoveItem(restaurado.getPedidoItens().get(2));
        esperarArquivo(arquivo, "\"mSequencia\":3", true);

        restaurado = new PedidoGourmet();
        // load fills a new order straight from the file, with no journal attached to it.
        new PedidoWTF().load(restaurado);
        assertEquals("sem gelo", restaurado.getObservacao());
        assertEquals(2, restaurado.getPedidoItensGourmet().size());
        PedidoItem suco = restaurado.getPedidoItens().get(0);
        assertEquals("Suco", suco.getProdutoDescricao());
        assertEquals(2f, suco.getQuantidade(), 0.001f);
        // The pizza keeps sequence 2, so the removed third item left no gap.
        assertEquals(Integer.valueOf(2), restaurado.getPedidoItens().get(1).getSequencia());
        // 2 × 6 + 3 × 40 = 132: the pizza counts with its later quantity 3, not the 1 it was added
        // with.
        assertEquals(132f, restaurado.getTotalPedido(), 0.001f);

        limparDuranteEdicoes(continuado, PedidoWTF::limparPedidoEmDigitacao, PedidoWTF::existePedidoEmDigitacao);

        // The order is stored and journaled; one of its items is deleted since: the load says so.
        restaurado.Save();
        // The order is now saved, so its items carry database ids.
        PedidoWTF armazenado = new PedidoWTF();
        armazenado.init(restaurado, false);
        restaurado.setWorkThreadFile(armazenado);
        // Waiting for the second item's id, followed by the closing brace, shows the stored order
        // has been journaled.
        esperarArquivo(arquivo, "\"mId\":" + restaurado.getPedidoItens().get(1).getId() + "}");
        // Deletes the first item from the database while the journal still refers to it.
        bd.execSQL("delete from pedido_item where _id = ?", new Object[]{restaurado.getPedidoItens().get(0).getId()});
        try {
            new PedidoWTF().load(new PedidoGourmet());
            fail();
        } catch (ExceptionRes esperado) {
            // A failing load also discards the journal.
            assertFalse(PedidoWTF.existePedidoEmDigitacao());
        }
    }

    /** A journal of a stored order: the order comes from the database, then the journal's changes apply. */
    @Test
    public void journalOfStoredOrder() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        ApplicationContext.set(context);
        BaseDados bd = BaseDados.getInstance(context, new DataBaseGourmetMobile());
        bd.execSQL("insert into produto (_id, descricao) values (?, ?)", new Object[]{101, "Suco"});
        File arquivo = new File(context.getFilesDir(), "catalogo_digitacao.json");

        PedidoGourmet pedido = new PedidoGourmet();
        pedido.AddItem(item(101, 6f, 1f));
        pedido.AddItem(item(101, 5f, 2f));
        // Saved before a journal is attached, so the journal records changes made to a stored
        // order.
        pedido.Save();

        CatalogoWTF journal = new CatalogoWTF();
        journal.init(pedido, false);
        pedido.setWorkThreadFile(journal);
        pedido.RemoveItem(pedido.getPedidoItens().get(0));
        // After the removal, index 0 is the 5.00 item, now set to quantity 4.
        pedido.getPedidoItens().get(0).setQuantidade(4f);
        esperarArquivo(arquivo, "\"mQuantidade\":4.0");
        // The removed item's sequence 1 must no longer be in the journal.
        esperarArquivo(arquivo, "\"mSequencia\":1", true);

        PedidoGourmet restaurado = new PedidoGourmet();
        new CatalogoWTF().load(restaurado);
        // The journaled order is the stored one: load gives it the same id.
        assertEquals(pedido.getId(), restaurado.getId());
        assertEquals(1, restaurado.getPedidoItens().size());
        // 4 × 5 = 20: only the changed item remains.
        assertEquals(20f, restaurado.getTotalPedido(), 0.001f);
        limparDuranteEdicoes(pedido, CatalogoWTF::limparPedidoEmDigitacao, CatalogoWTF::existePedidoEmDigitacao);
    }
}
