/*
 * Binds the base container to the controller's sabor selection, with the fixed title "Sabores" and
 * the sabor step icon. Items are not clickable, so the remove button is the only action a row
 * offers.
 */
package br.com.syrotix.gourmet.pizza.view.widget;

import android.content.Context;
import android.util.AttributeSet;

import br.com.syrotix.gourmet.R;
import br.com.syrotix.gourmet.pizza.controller.PizzaController;
import br.com.syrotix.gourmet.pizza.model.PizzaSabor;

public class PizzaSaborSelectionContainer extends PizzaBaseSelectionContainer<PizzaSabor> {

    public PizzaSaborSelectionContainer(Context context) {
        super(context);
    }

    public PizzaSaborSelectionContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PizzaSaborSelectionContainer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Returns null until a controller is set, and the base container treats that as an empty
     * selection.
     */
    @Override
    public PizzaController.BaseSelection<PizzaSabor> getSelection() {
        PizzaController pizzaController = getPizzaController();

        return pizzaController == null ? null : getPizzaController().getSaborSelection();
    }

    @Override
    public String getTitle() {
        return "Sabores";
    }

    @Override
    public int getIconResource() {
        return R.drawable.ic_pizza_step_sabor;
    }

    @Override
    public boolean isItemClickable() {
        return false;
    }

}
