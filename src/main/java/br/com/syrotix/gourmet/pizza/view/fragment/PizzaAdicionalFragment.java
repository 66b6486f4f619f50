/*
 * Adicionais step page: lists the controller's adicional selection with prices, and labels each
 * chosen adicional with the sabores the pizza's copy of it goes on.
 */
package br.com.syrotix.gourmet.pizza.view.fragment;

import android.text.TextUtils;

import java.util.List;

import br.com.syrotix.gourmet.pizza.controller.PizzaController;
import br.com.syrotix.gourmet.pizza.model.PizzaAdicional;

/**
 * Lists the adicionais; a chosen one shows the sabores it goes on.
 */
public class PizzaAdicionalFragment extends PizzaBaseStepFragment {

    @Override
    protected String getTitulo() {
        return "Adicionais";
    }

    @Override
    protected PizzaController.BaseSelection getSelection() {
        return getController().getAdicionalSelection();
    }

    @Override
    protected String getDescricao(Object item) {
        List<PizzaAdicional> escolhidos = getController().getPizza().getAdicionais();
        int index = escolhidos.indexOf(item);
        String descricao = ( (PizzaAdicional) item ).getDescricao();
        // Looked up by equality in the pizza's list. An item not on the pizza shows its bare
        // description; a chosen one gets its sabores joined by toString, e.g. "Bacon (A, B)".
        return index < 0 ? descricao : descricao + " (" + TextUtils.join(", ", escolhidos.get(index).getSabores()) + ")";
    }

    @Override
    protected float getValor(Object item) {
        return ( (PizzaAdicional) item ).getValor();
    }
}
