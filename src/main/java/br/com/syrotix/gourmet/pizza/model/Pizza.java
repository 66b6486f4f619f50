/*
 * Holds the choices for one pizza as a mutable bean: price table id, pizza type, flags, size,
 * dough, crust, a note, and the lists of flavors and extras. The scalar fields are replaced
 * through their setters. The two lists are created with the object and have no setters, so callers
 * change them through the lists the getters return.
 */
package br.com.syrotix.gourmet.pizza.model;

import org.parceler.Parcel;
import org.parceler.ParcelPropertyConverter;

import java.util.ArrayList;
import java.util.List;

import br.com.syrotix.gourmet.pizza.controller.PizzaController;

/**
 * A pizza being built. Parceled by Pizza$$Parcelable, which reads and writes these fields by name.
 */
@Parcel
public class Pizza {

    /**
     * Stays 0 until setTabelaPrecoId is called, like every int field here.
     */
    private int mTabelaPrecoId;
    private PizzaController.TipoPizza mTipoPizza;
    /**
     * Stored and returned as given; this class gives the bits no meaning.
     */
    private int mFlags;
    private PizzaTamanho mTamanho;
    private PizzaMassa mMassa;
    private PizzaBorda mBorda;
    private String mObservacao;
    /**
     * Declared as ArrayList rather than List because that is the type the named converter writes
     * and reads, while the getter exposes it only as List.
     */
    @ParcelPropertyConverter(PizzaSabor.PizzaSaborArrayListParcelConverter.class)
    private ArrayList<PizzaSabor> mSabores = new ArrayList<>();
    @ParcelPropertyConverter(PizzaAdicional.PizzaAdicionalArrayListParcelConverter.class)
    private ArrayList<PizzaAdicional> mAdicionais = new ArrayList<>();

    public int getTabelaPrecoId() {
        return mTabelaPrecoId;
    }

    public void setTabelaPrecoId(int tabelaPrecoId) {
        this.mTabelaPrecoId = tabelaPrecoId;
    }

    public PizzaController.TipoPizza getTipoPizza() {
        return mTipoPizza;
    }

    public void setTipoPizza(PizzaController.TipoPizza tipoPizza) {
        this.mTipoPizza = tipoPizza;
    }

    public int getFlags() {
        return mFlags;
    }

    public void setFlags(int flags) {
        this.mFlags = flags;
    }

    public PizzaTamanho getTamanho() {
        return mTamanho;
    }

    public void setTamanho(PizzaTamanho tamanho) {
        this.mTamanho = tamanho;
    }

    public PizzaMassa getMassa() {
        return mMassa;
    }

    public void setMassa(PizzaMassa massa) {
        this.mMassa = massa;
    }

    public PizzaBorda getBorda() {
        return mBorda;
    }

    public void setBorda(PizzaBorda borda) {
        this.mBorda = borda;
    }

    public String getObservacao() {
        return mObservacao;
    }

    public void setObservacao(String observacao) {
        this.mObservacao = observacao;
    }

    /**
     * Returns the stored list itself, not a copy, so adding or removing flavors through it changes
     * this pizza. It is never null because the field starts as an empty list and nothing reassigns
     * it.
     */
    public List<PizzaSabor> getSabores() {
        return mSabores;
    }

    /**
     * Same as getSabores: the live list of extras, never null.
     */
    public List<PizzaAdicional> getAdicionais() {
        return mAdicionais;
    }
}
