/*
 * Tamanho step page: lists the sizes with how many sabores each allows.
 */
package br.com.syrotix.gourmet.pizza.view.fragment;

import br.com.syrotix.gourmet.pizza.controller.PizzaController;
import br.com.syrotix.gourmet.pizza.model.PizzaTamanho;

public class PizzaTamanhoFragment extends PizzaBaseStepFragment {

    @Override
    protected String getTitulo() {
        return "Escolha o tamanho";
    }

    @Override
    protected PizzaController.BaseSelection getSelection() {
        return getController().getTamanhoSelection();
    }

    @Override
    protected String getDescricao(Object item) {
        PizzaTamanho tamanho = (PizzaTamanho) item;
        // A size reporting 0 or less shows as 1 sabor; 3 gives "Grande (até 3 sabores)", 1 gives
        // "(até 1 sabor)".
        int sabores = Math.max(1, tamanho.getQuantidadeSabores());
        return tamanho.getDescricao() + " (até " + sabores + (sabores == 1 ? " sabor)" : " sabores)");
    }
}
