/*
 * Tests PedidoItem and Pedido against a local database seeded with product 101 "Suco", reference
 * SUC and barcode 789 (row id 5). mHook records each onNewProduto callback in mChamadas. Its
 * BeforeAddItem keeps the listener and returns false, so the order adds nothing until the test
 * hands the item back through that listener. The second test sets the static mForcarAgrupar and
 * resets it in finally, because the flag outlives the test.
 */
package melbeTec.model.pedido;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import br.com.syrotix.gourmet.bd.creator.DataBaseGourmetMobile;

import futura.android.basedados.br.BaseDados;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

/** Typing items: product by reference or barcode, the onNewProduto hooks, merging equal items. */
@RunWith(RobolectricTestRunner.class)
public class PedidoTest {
    /**
     * The callbacks in the order they fired, as "novo", "ref" or "cod" followed by the product id
     * or the typed text.
     */
    private final ArrayList<String> mChamadas = new ArrayList<>();
    /**
     * The listener taken from BeforeAddItem; calling addItem on it finishes the held addition.
     */
    private PedidoItem.PedidoItemListener mAdiado;

    @Before
    public void setUp() {
        Context context = RuntimeEnvironment.getApplication();
        BaseDados bd = BaseDados.getInstance(context, new DataBaseGourmetMobile());
        bd.execSQL("insert into produto (_id, descricao, referencia) values (?, ?, ?)", new Object[]{101, "Suco", "SUC"});
        bd.execSQL("insert into produto_codigo_barra (_id, fk_produto, codigo_barra) values (?, ?, ?)", new Object[]{5, 101, "789"});
    }

    private final PedidoItem.onNewProduto mHook = new PedidoItem.onNewProduto() {
        @Override public void NovoProduto(PedidoItem item) { mChamadas.add("novo " + item.getProdutoInteger()); }

        @Override public void ReferenciaNaoEncontrada(String referencia, PedidoItem item) { mChamadas.add("ref " + referencia); }

        @Override public void CodBarrasNaoEncontrado(String codigo, PedidoItem item) { mChamadas.add("cod " + codigo); }

        // Returning false stops AddItem here; the item is added only when the test later calls the
        // kept listener.
        @Override public boolean BeforeAddItem(PedidoItem item, PedidoItem.PedidoItemListener listener) {
            mAdiado = listener;
            return false;
        }
    };

    @Test
    public void produtoDigitadoEHooks() throws Exception {
        PedidoItem item = new PedidoItem();
        item.setOnNewProduto(mHook);
        // A known reference fires NovoProduto with its product id; an unknown reference and an
        // unknown barcode fire their not-found hooks with the typed text.
        item.setReferencia("SUC");
        item.setReferencia("PIZ1");
        item.setCodigoBarra("000");
        assertEquals(java.util.List.of("novo 101", "ref PIZ1", "cod 000"), mChamadas);

        // Without a hook, a known barcode still fills in the product and records the barcode row's
        // id 5.
        PedidoItem lido = new PedidoItem();
        lido.setCodigoBarra("789");
        assertEquals("Suco", lido.getProdutoDescricao());
        assertEquals(Integer.valueOf(5), lido.getFk_codigo_barraInteger());

        // The hook defers the addition until it hands the item back.
        Pedido pedido = new Pedido();
        item.setUnitValor(6f);
        pedido.AddItem(item);
        // The hook held the item back, so the list is still empty.
        assertTrue(pedido.getPedidoItens().isEmpty());
        mAdiado.addItem(item);
        // A total of 6 at unit 6 means the item was added with quantity 1.
        assertEquals(6f, pedido.getTotalPedido(), 0.001f);
    }

    @Test
    public void itensIguaisAgrupadosSoQuandoForcado() throws Exception {
        Pedido pedido = new Pedido();
        // By default equal items stay separate, and the second one gets sequence 2.
        for (int i = 0; i < 2; i++) {
            PedidoItem item = new PedidoItem();
            item.setProdutoInteger(101);
            item.setUnitValor(6f);
            pedido.AddItem(item);
        }
        assertEquals(2, pedido.getPedidoItens().size());
        assertEquals(Integer.valueOf(2), pedido.getPedidoItens().get(1).getSequencia());

        // The flag is static, so finally resets it even if AddItem throws.
        PedidoItem.mForcarAgrupar = true;
        try {
            PedidoItem item = new PedidoItem();
            item.setProdutoInteger(101);
            item.setUnitValor(6f);
            item.setQuantidade(3f);
            pedido.AddItem(item);
        } finally {
            PedidoItem.mForcarAgrupar = false;
        }
        assertEquals(2, pedido.getPedidoItens().size());
        // The forced item merges into the first one: 1 + 3 = 4, and the total is 4 × 6 + 1 × 6 =
        // 30.
        assertEquals(4f, pedido.getPedidoItens().get(0).getQuantidade(), 0.001f);
        assertEquals(30f, pedido.getTotalPedido(), 0.001f);
    }
}
