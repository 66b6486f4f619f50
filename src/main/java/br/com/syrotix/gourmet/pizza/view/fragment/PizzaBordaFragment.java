/*
 * Borda step page: lists the controller's borda selection, each row with a borda's description
 * and, when above zero, its price.
 */
package br.com.syrotix.gourmet.pizza.view.fragment;

import br.com.syrotix.gourmet.pizza.controller.PizzaController;
import br.com.syrotix.gourmet.pizza.model.PizzaBorda;

public class PizzaBordaFragment extends PizzaBaseStepFragment {

    @Override
    protected String getTitulo() {
        return "Escolha a borda";
    }

    @Override
    protected PizzaController.BaseSelection getSelection() {
        return getController().getBordaSelection();
    }

    @Override
    protected String getDescricao(Object item) {
        // Items of the borda selection must be PizzaBorda, or the cast throws.
        return ( (PizzaBorda) item ).getDescricao();
    }

    @Override
    protected float getValor(Object item) {
        return ( (PizzaBorda) item ).getValor();
    }
}
