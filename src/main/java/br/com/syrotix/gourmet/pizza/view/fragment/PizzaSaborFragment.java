/*
 * Sabores step page. Besides the list from the base class, its layout holds a
 * PizzaSaborSelectionContainer showing the chosen sabores. The container gets the controller when
 * the view is created. Selected-item notices for the sabor selection are forwarded to it, whole or
 * by index. Before the view exists, the container lookup gives null and the notices are dropped.
 */
package br.com.syrotix.gourmet.pizza.view.fragment;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;

import br.com.syrotix.gourmet.R;
import br.com.syrotix.gourmet.pizza.controller.PizzaController;
import br.com.syrotix.gourmet.pizza.model.PizzaSabor;
import br.com.syrotix.gourmet.pizza.view.widget.PizzaSaborSelectionContainer;

/**
 * Lists the sabores of the chosen size; the chosen ones also show in the bottom panel.
 */
public class PizzaSaborFragment extends PizzaBaseStepFragment {

    @Override
    protected String getTitulo() {
        return "Escolha os sabores";
    }

    @Override
    protected PizzaController.BaseSelection getSelection() {
        return getController().getSaborSelection();
    }

    @Override
    protected int getLayoutResource() {
        // This layout must hold the base title id, the list and
        // PizzaSaborFragment_selectionContainer.
        return R.layout.fragment_pizza_sabor;
    }

    @Override
    protected float getValor(Object item) {
        return ( (PizzaSabor) item ).getValor();
    }

    private PizzaSaborSelectionContainer getSelectionContainer() {
        return getView() == null ? null : (PizzaSaborSelectionContainer) getView().findViewById(R.id.PizzaSaborFragment_selectionContainer);
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Set first and then filled once, since notices sent before the view existed were dropped.
        getSelectionContainer().setController(getController());
        getSelectionContainer().notifyDataSetChanged();
    }

    @Override
    public void notifySelectedItemsChanged(PizzaController.BaseSelection selection) {
        super.notifySelectedItemsChanged(selection);
        // super rebinds the list's checkboxes, then the panel is refilled.
        if (getSelectionContainer() != null && selection == getSelection()) getSelectionContainer().notifyDataSetChanged();
    }

    @Override
    public void notifySelectedItemInserted(PizzaController.BaseSelection selection, int groupIndex, int index) {
        // Only the panel gets a row inserted; the list is not touched by this notice.
        if (getSelectionContainer() != null && selection == getSelection()) getSelectionContainer().notifyItemInserted(index);
    }

    @Override
    public void notifySelectedItemRemoved(PizzaController.BaseSelection selection, int groupIndex, int index) {
        if (getSelectionContainer() != null && selection == getSelection()) getSelectionContainer().notifyItemRemoved(index);
    }
}
