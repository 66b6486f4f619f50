package br.com.syrotix.gourmet.pizza.model;

import org.parceler.Parcel;

/**
 * A pizza size (a grade of the pizza product). Parceled by PizzaTamanho$$Parcelable, which accesses
 * these fields by name.
 */
@Parcel
public class PizzaTamanho {

    private int mId;
    private String mDescricao;
    private int mQuantidadeSabores;

    public int getId() {
        return mId;
    }

    public void setId(int id) {
        this.mId = id;
    }

    public String getDescricao() {
        return mDescricao;
    }

    public void setDescricao(String descricao) {
        this.mDescricao = descricao;
    }

    public int getQuantidadeSabores() {
        return mQuantidadeSabores;
    }

    public void setQuantidadeSabores(int quantidadeSabores) {
        this.mQuantidadeSabores = quantidadeSabores;
    }

    @Override
    public boolean equals(Object object) {
        return object instanceof PizzaTamanho && ((PizzaTamanho) object).mId == mId;
    }
}
