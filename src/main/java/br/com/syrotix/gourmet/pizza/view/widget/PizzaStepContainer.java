/*
 * Draws the step indicator as a horizontal row of equal-width labels, one per PizzaStep value,
 * built once by the constructors. setStep restyles every label from the position of the given
 * step, at once or with a short fade, so it can be called on each step change.
 */
package br.com.syrotix.gourmet.pizza.view.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.com.syrotix.gourmet.pizza.controller.PizzaController;

/**
 * Step indicator of the pizza builder: one label per PizzaStep, the current one in bold and full
 * colour, the ones done half faded and the ones ahead faded more.
 */
public class PizzaStepContainer extends LinearLayout {

    /**
     * Indexed by PizzaStep ordinal, so it needs one entry per step in the enum's order; a step
     * past its end throws.
     */
    private static final String[] TITULOS = {"Tamanho", "Massa", "Sabores", "Adicionais", "Borda", "Finalizar"};

    public PizzaStepContainer(Context context) {
        super(context);
        init();
    }

    public PizzaStepContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PizzaStepContainer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Every constructor runs it, so the labels exist whichever way the view is built.
     */
    private void init() {
        setOrientation(HORIZONTAL);
        for (PizzaController.PizzaStep step : PizzaController.PizzaStep.values()) {
            TextView tvStep = new TextView(getContext());
            tvStep.setText(TITULOS[step.ordinal()]);
            tvStep.setGravity(Gravity.CENTER);
            tvStep.setSingleLine(true);
            tvStep.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
            // Width 0 with weight 1 splits the row evenly among the labels.
            addView(tvStep, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        }
    }

    public void setStep(PizzaController.PizzaStep step, boolean animated) {
        // Assumes the labels from init are the only children, in enum order.
        for (int i = 0; i < getChildCount(); i++) {
            TextView tvStep = (TextView) getChildAt(i);
            // With the step at ordinal 2, labels 0 and 1 get .6, label 2 gets 1 and labels 3 to 5
            // get .35.
            float alpha = i == step.ordinal() ? 1f : i < step.ordinal() ? .6f : .35f;
            tvStep.setTypeface(null, i == step.ordinal() ? Typeface.BOLD : Typeface.NORMAL);
            if (animated) {
                // The animator starts by itself; the duration is the platform's short animation
                // time.
                tvStep.animate().alpha(alpha).setDuration(getResources().getInteger(android.R.integer.config_shortAnimTime));
            } else {
                tvStep.setAlpha(alpha);
            }
        }
    }
}
