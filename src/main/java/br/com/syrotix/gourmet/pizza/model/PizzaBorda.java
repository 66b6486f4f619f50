/*
 * Holds one pizza crust option: id, description, code, price and an integer of flags. Parceler
 * serializes it by field, and equality depends only on mId.
 */
package br.com.syrotix.gourmet.pizza.model;

import org.parceler.Parcel;

@Parcel
public class PizzaBorda {

    private int mId;
    private String mDescricao;
    private String mCodigo;
    private float mValor;
    private int mFlags;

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

    public String getCodigo() {
        return mCodigo;
    }

    public void setCodigo(String mCodigo) {
        this.mCodigo = mCodigo;
    }

    public float getValor() {
        return mValor;
    }

    public void setValor(float valor) {
        this.mValor = valor;
    }

    public int getFlags() {
        return mFlags;
    }

    public void setFlags(int mFlags) {
        this.mFlags = mFlags;
    }

    @Override
    public boolean equals(Object object) {
        // Two bordas with mId 3 are equal whatever their price or description, and null or another
        // type is unequal.
        return !(object == null || !(object instanceof PizzaBorda)) && ((PizzaBorda) object).mId == mId;
    }

}
