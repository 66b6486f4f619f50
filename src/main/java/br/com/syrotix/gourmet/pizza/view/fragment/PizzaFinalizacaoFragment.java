/*
 * Last page of the builder. It has no list: it shows a text summary of the pizza as built so far
 * and edits the pizza's observação. The summary is rebuilt from the controller's pizza on each
 * notifyDataSetChanged call and once when the view is created. Every edit of the observação goes
 * straight to the controller.
 */
package br.com.syrotix.gourmet.pizza.view.fragment;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;

import br.com.syrotix.gourmet.R;
import br.com.syrotix.gourmet.pizza.PizzaUtils;
import br.com.syrotix.gourmet.pizza.controller.PizzaController;
import br.com.syrotix.gourmet.pizza.model.Pizza;
import br.com.syrotix.gourmet.pizza.model.PizzaSabor;

/**
 * Summary of the pizza and its observação.
 */
public class PizzaFinalizacaoFragment extends PizzaBaseStepFragment {

    @Override
    protected String getTitulo() {
        return "Finalização";
    }

    @Override
    protected PizzaController.BaseSelection getSelection() {
        // With no selection, the base notify methods never match a non-null selection, so this
        // page is redrawn only through notifyDataSetChanged.
        return null;
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.fragment_pizza_finalizacao;
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        EditText edtObservacao = view.findViewById(R.id.PizzaFinalizacao_edtObservacao);
        // Filled before the watcher is added, so putting in the stored text does not echo back to
        // setObservacao.
        edtObservacao.setText(getController().getPizza().getObservacao());
        edtObservacao.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Each change, keystroke by keystroke, overwrites the pizza's observação; there is
                // no confirm step.
                getController().setObservacao(s.toString());
            }
        });
        // Any earlier call returned early for lack of a view, so the first summary is drawn here.
        notifyDataSetChanged();
    }

    /** Rewrites the summary; called before the page has a view too. */
    public void notifyDataSetChanged() {
        if (getView() == null) return;
        Pizza pizza = getController().getPizza();
        StringBuilder resumo = new StringBuilder();

        // Parts not chosen yet show as "-".
        resumo.append("Tamanho: ").append(pizza.getTamanho() == null ? "-" : pizza.getTamanho().getDescricao());
        resumo.append("\nMassa: ").append(pizza.getMassa() == null ? "-" : pizza.getMassa().getDescricao());
        resumo.append("\nSabores:");
        for (PizzaSabor sabor : pizza.getSabores()) {
            // Each sabor is shown as its share of the pizza; with two sabores the lines read "
            // 1/2 Calabresa" and "  1/2 Mussarela".
            resumo.append("\n  1/").append(pizza.getSabores().size()).append(' ').append(sabor.getDescricao());
            if (!PizzaUtils.getAdicionais(pizza, sabor).isEmpty()) {
                // The adicionais PizzaUtils gives for this sabor, joined by toString, e.g. " +
                // Bacon, Catupiry"; a sabor with none gets no suffix.
                resumo.append(" + ").append(TextUtils.join(", ", PizzaUtils.getAdicionais(pizza, sabor)));
            }
        }
        resumo.append("\nBorda: ").append(pizza.getBorda() == null ? "-" : pizza.getBorda().getDescricao());

        ( (TextView) getView().findViewById(R.id.PizzaFinalizacao_tvResumo) ).setText(resumo);
    }
}
