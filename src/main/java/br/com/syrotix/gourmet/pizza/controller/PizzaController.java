package br.com.syrotix.gourmet.pizza.controller;

/**
 * Wizard state of the pizza builder over one {@link br.com.syrotix.gourmet.pizza.model.Pizza}.
 */
public class PizzaController {

    public enum TipoPizza {
        PIZZASALGADA, PIZZADOCE
    }
}
