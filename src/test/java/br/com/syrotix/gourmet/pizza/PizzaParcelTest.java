/*
 * Round-trips a fully filled Pizza through an android Parcel the way PizzaActivity receives and
 * returns it: Parcels.wrap makes the Parcelable, the Parcel is rewound and read, and
 * Parcels.unwrap gives back a new Pizza. Each part of the pizza is set to a value that differs
 * from its default, so the assertions can show that size, massa, borda, flavours, extras, the
 * extra's link to its flavour and the scalar fields all come back.
 */
package br.com.syrotix.gourmet.pizza;

import android.os.Parcel;
import android.os.Parcelable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.parceler.Parcels;
import org.robolectric.RobolectricTestRunner;

import br.com.syrotix.gourmet.pizza.controller.PizzaController;
import br.com.syrotix.gourmet.pizza.model.Pizza;
import br.com.syrotix.gourmet.pizza.model.PizzaAdicional;
import br.com.syrotix.gourmet.pizza.model.PizzaBorda;
import br.com.syrotix.gourmet.pizza.model.PizzaMassa;
import br.com.syrotix.gourmet.pizza.model.PizzaSabor;
import br.com.syrotix.gourmet.pizza.model.PizzaTamanho;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

/** A pizza goes to the builder and back as an Intent extra through its $$Parcelable wrappers. */
@RunWith(RobolectricTestRunner.class)
public class PizzaParcelTest {

    @Test
    public void pizzaSurvivesAParcelWithAllItsParts() {
        Pizza pizza = new Pizza();
        pizza.setTabelaPrecoId(3);
        pizza.setTipoPizza(PizzaController.TipoPizza.PIZZADOCE);
        // Values such as 77 only need to differ from the defaults, so a dropped field shows.
        pizza.setFlags(77);
        pizza.setObservacao("sem cebola");
        PizzaTamanho tamanho = new PizzaTamanho();
        tamanho.setId(9);
        tamanho.setDescricao("Grande");
        tamanho.setQuantidadeSabores(2);
        pizza.setTamanho(tamanho);
        PizzaMassa massa = new PizzaMassa();
        massa.setId(4);
        massa.setDescricao("Fina");
        massa.setValor(1.5f);
        pizza.setMassa(massa);
        PizzaBorda borda = new PizzaBorda();
        borda.setId(5);
        borda.setCodigo("B1");
        borda.setValor(6f);
        pizza.setBorda(borda);
        PizzaSabor calabresa = sabor(11, "Calabresa", 40f);
        PizzaSabor mussarela = sabor(12, "Mussarela", 38f);
        pizza.getSabores().add(calabresa);
        pizza.getSabores().add(mussarela);
        PizzaAdicional bacon = new PizzaAdicional();
        bacon.setId(21);
        bacon.setDescricao("Bacon");
        bacon.setValor(3f);
        // The extra refers to the same calabresa object that is in the flavour list, the link
        // checked at the end.
        bacon.addSabor(calabresa);
        pizza.getAdicionais().add(bacon);

        Parcel parcel = Parcel.obtain();
        parcel.writeParcelable(Parcels.wrap(pizza), 0);
        // Writing leaves the position at the end; it must go back to 0 before reading.
        parcel.setDataPosition(0);
        // The class loader of Pizza lets the Parcel find the application's Parcelable class when
        // reading.
        Parcelable read = parcel.readParcelable(Pizza.class.getClassLoader());
        Pizza back = Parcels.unwrap(read);
        // Recycled only after unwrap, once nothing more is read from it.
        parcel.recycle();

        assertEquals(3, back.getTabelaPrecoId());
        // assertSame holds for an enum, whose read value is the same constant.
        assertSame(PizzaController.TipoPizza.PIZZADOCE, back.getTipoPizza());
        assertEquals(77, back.getFlags());
        assertEquals("sem cebola", back.getObservacao());
        assertEquals("Grande", back.getTamanho().getDescricao());
        assertEquals(2, back.getTamanho().getQuantidadeSabores());
        assertEquals("Fina", back.getMassa().getDescricao());
        assertEquals(1.5f, back.getMassa().getValor(), 0f);
        assertEquals("B1", back.getBorda().getCodigo());
        assertEquals(2, back.getSabores().size());
        assertEquals("Mussarela", back.getSabores().get(1).getDescricao());
        assertEquals(9, back.getSabores().get(0).getTamanhoId());
        assertEquals(40f, back.getSabores().get(0).getValor(), 0f);
        assertEquals(1, back.getAdicionais().size());
        assertEquals("Bacon", back.getAdicionais().get(0).getDescricao());
        // assertEquals rather than assertSame: the flavour read back is a different object from
        // the original calabresa, so this relies on PizzaSabor equality, not identity.
        assertEquals(calabresa, back.getAdicionais().get(0).getSabores().get(0));
    }

    private static PizzaSabor sabor(int id, String descricao, float valor) {
        PizzaSabor sabor = new PizzaSabor();
        sabor.setId(id);
        sabor.setDescricao(descricao);
        sabor.setValor(valor);
        // Tamanho id 9 matches the size set on the pizza and is checked on the first flavour read
        // back.
        sabor.setTamanhoId(9);
        return sabor;
    }
}
