/*
 * Massa step page: lists the controller's massa selection with each massa's description and its
 * price when above zero; the items must be PizzaMassa for the casts to work.
 */
package br.com.syrotix.gourmet.pizza.view.fragment;

import br.com.syrotix.gourmet.pizza.controller.PizzaController;
import br.com.syrotix.gourmet.pizza.model.PizzaMassa;

public class PizzaMassaFragment extends PizzaBaseStepFragment {

    @Override
    protected String getTitulo() {
        return "Escolha a massa";
    }

    @Override
    protected PizzaController.BaseSelection getSelection() {
        return getController().getMassaSelection();
    }

    @Override
    protected String getDescricao(Object item) {
        return ( (PizzaMassa) item ).getDescricao();
    }

    @Override
    protected float getValor(Object item) {
        return ( (PizzaMassa) item ).getValor();
    }
}
