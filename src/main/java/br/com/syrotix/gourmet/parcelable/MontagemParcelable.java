package br.com.syrotix.gourmet.parcelable;

import android.os.Parcel;

/**
 * The options chosen for one montagem (build-your-own meal): each item is a
 * ProdutoComboOpcaoItem id, as in a combo.
 */
public class MontagemParcelable extends ComboParcelable {

    public static class Item extends ComboParcelable.Item {
        public Item(int id) { super(id); }
    }

    public MontagemParcelable() { super(); }

    protected MontagemParcelable(Parcel in) { super(in); }

    public static final Creator<MontagemParcelable> CREATOR = new Creator<MontagemParcelable>() {
        @Override
        public MontagemParcelable createFromParcel(Parcel in) { return new MontagemParcelable(in); }

        @Override
        public MontagemParcelable[] newArray(int size) { return new MontagemParcelable[size]; }
    };
}
