/*
 * Shows a multi-choice dialog of the pizza's current sabores and, on Confirmar, hands the checked
 * ones to the controller as the sabores of one adicional. The first checks come from the pizza's
 * own copy of the adicional, found by equality, and the flags array records every tap until the
 * dialog closes. Cancelar leaves the pizza untouched.
 */
package br.com.syrotix.gourmet.pizza.view.dialog;

import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.List;

import br.com.syrotix.gourmet.pizza.controller.PizzaController;
import br.com.syrotix.gourmet.pizza.model.PizzaAdicional;
import br.com.syrotix.gourmet.pizza.model.PizzaSabor;

/**
 * Asks on which of the pizza's sabores an adicional goes. The sabores it is already on come
 * checked; confirming with none checked takes the adicional off the pizza.
 */
public class PizzaAdicionalDialog {

    public static void showDialog(AppCompatActivity activity, final PizzaAdicional adicional, final PizzaController controller) {
        // Copied so that row indices keep matching marcados even if the pizza's list changes while
        // the dialog is open.
        final List<PizzaSabor> sabores = new ArrayList<>(controller.getPizza().getSabores());
        int index = controller.getPizza().getAdicionais().indexOf(adicional);
        // The adicional passed in may not be the pizza's instance; when the pizza holds an equal
        // one, that one's sabores decide the first checks.
        PizzaAdicional atual = index < 0 ? adicional : controller.getPizza().getAdicionais().get(index);

        String[] descricoes = new String[sabores.size()];
        final boolean[] marcados = new boolean[sabores.size()];
        for (int i = 0; i < sabores.size(); i++) {
            descricoes[i] = sabores.get(i).getDescricao();
            // An adicional not on the pizza starts with no row checked, whatever sabores its own
            // object carries.
            marcados[i] = index >= 0 && atual.containsSabor(sabores.get(i));
        }

        new AlertDialog.Builder(activity)
                .setTitle(adicional.getDescricao() + ": em quais sabores?")
                .setMultiChoiceItems(descricoes, marcados, new DialogInterface.OnMultiChoiceClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                        // The same array given to the builder, kept in step so that Confirmar
                        // reads the last state of each row.
                        marcados[which] = isChecked;
                    }
                })
                .setPositiveButton("Confirmar", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Kept in the dialog's row order; an empty list is still passed on.
                        List<PizzaSabor> escolhidos = new ArrayList<>();
                        for (int i = 0; i < sabores.size(); i++) {
                            if (marcados[i]) escolhidos.add(sabores.get(i));
                        }
                        controller.setAdicionalSabores(adicional, escolhidos);
                    }
                })
                .setNegativeButton("Cancelar", null)
                .show();
    }
}
