package br.com.syrotix.gourmet.parcelable;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.Parcels;

import br.com.syrotix.gourmet.pizza.model.Pizza;

/**
 * One entry of the item list that the menu (CardapioView) receives from the order screen and hands
 * back to it: a product with the quantity chosen in the menu, or a grade size (pizza), a combo or
 * a montagem with the choices made for it.
 */
public class PedidoItemParcelable implements Parcelable {

    public enum Tipo {PRODUTO, PRODUTO_GRADE, PRODUTO_COMBO, PRODUTO_MONTAGEM}

    private int mId;
    private float mQuantidadeCardapio;
    private float mQuantidadePedido;
    private boolean mPossuiAdicional;
    private Tipo mTipo = Tipo.PRODUTO;
    private ComboParcelable mComboParcelable;
    private MontagemParcelable mMontagemParcelable;
    private Pizza mPizza;

    public PedidoItemParcelable() {}

    /**
     * @param id                 product id
     * @param quantidadeCardapio quantity chosen in the menu (what the order receives)
     * @param quantidadePedido   quantity the entry had when put in the list; an item with
     *                           additionals cannot be lowered below it in the menu
     */
    public PedidoItemParcelable(int id, float quantidadeCardapio, float quantidadePedido) {
        mId = id;
        mQuantidadeCardapio = quantidadeCardapio;
        mQuantidadePedido = quantidadePedido;
    }

    protected PedidoItemParcelable(Parcel in) {
        mId = in.readInt();
        mQuantidadeCardapio = in.readFloat();
        mQuantidadePedido = in.readFloat();
        mPossuiAdicional = in.readByte() != 0;
        mTipo = Tipo.values()[in.readInt()];
        mComboParcelable = in.readParcelable(ComboParcelable.class.getClassLoader());
        mMontagemParcelable = in.readParcelable(MontagemParcelable.class.getClassLoader());
        Parcelable pizza = in.readParcelable(Pizza.class.getClassLoader());
        mPizza = pizza == null ? null : Parcels.<Pizza>unwrap(pizza);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mId);
        dest.writeFloat(mQuantidadeCardapio);
        dest.writeFloat(mQuantidadePedido);
        dest.writeByte((byte) (mPossuiAdicional ? 1 : 0));
        dest.writeInt(mTipo.ordinal());
        dest.writeParcelable(mComboParcelable, flags);
        dest.writeParcelable(mMontagemParcelable, flags);
        dest.writeParcelable(mPizza == null ? null : Parcels.wrap(mPizza), flags);
    }

    @Override
    public int describeContents() { return 0; }

    public static final Creator<PedidoItemParcelable> CREATOR = new Creator<PedidoItemParcelable>() {
        @Override
        public PedidoItemParcelable createFromParcel(Parcel in) { return new PedidoItemParcelable(in); }

        @Override
        public PedidoItemParcelable[] newArray(int size) { return new PedidoItemParcelable[size]; }
    };

    public int getId() { return mId; }

    public float getQuantidadeCardapio() { return mQuantidadeCardapio; }

    public void setQuantidadeCardapio(float quantidadeCardapio) { mQuantidadeCardapio = quantidadeCardapio; }

    public float getQuantidadePedido() { return mQuantidadePedido; }

    public boolean isPossuiAdicicional() { return mPossuiAdicional; }

    public void setPossuiAdicional(boolean possuiAdicional) { mPossuiAdicional = possuiAdicional; }

    public Tipo getTipo() { return mTipo; }

    public void setTipo(Tipo tipo) { mTipo = tipo; }

    public ComboParcelable getComboParcelable() { return mComboParcelable; }

    public void setComboParcelable(ComboParcelable comboParcelable) { mComboParcelable = comboParcelable; }

    public MontagemParcelable getMontagemParcelable() { return mMontagemParcelable; }

    public void setMontagemParcelable(MontagemParcelable montagemParcelable) { mMontagemParcelable = montagemParcelable; }

    public Pizza getPizza() { return mPizza; }

    public void setPizza(Pizza pizza) { mPizza = pizza; }
}
