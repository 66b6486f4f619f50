/*
 * Carries the chosen combo items between Android components as a list of ids, one per chosen
 * ProdutoComboOpcaoItem, written and read as a typed list through each class's CREATOR;
 * MontagemParcelable reuses the same layout.
 */
package br.com.syrotix.gourmet.parcelable;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * The options chosen for one combo: each item is a ProdutoComboOpcaoItem id.
 */
public class ComboParcelable implements Parcelable {

    public static class Item implements Parcelable {
        private final int mId;

        public Item(int id) { mId = id; }

        /** ProdutoComboOpcaoItem id. */
        public int getId() { return mId; }

        @Override
        public int describeContents() { return 0; }

        /**
         * Only the id is written, so createFromParcel rebuilds the item from that single int.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) { dest.writeInt(mId); }

        public static final Creator<Item> CREATOR = new Creator<Item>() {
            @Override
            public Item createFromParcel(Parcel in) { return new Item(in.readInt()); }

            @Override
            public Item[] newArray(int size) { return new Item[size]; }
        };
    }

    private final List<Item> mItens;

    public ComboParcelable() { mItens = new ArrayList<>(); }

    /**
     * Reads the form writeTypedList produces, so reading and writing must change together.
     */
    protected ComboParcelable(Parcel in) { mItens = in.createTypedArrayList(Item.CREATOR); }

    /**
     * Returns the list itself; callers fill it directly before the object is parcelled.
     */
    public List<Item> getItens() { return mItens; }

    @Override
    public int describeContents() { return 0; }

    @Override
    public void writeToParcel(Parcel dest, int flags) { dest.writeTypedList(mItens); }

    public static final Creator<ComboParcelable> CREATOR = new Creator<ComboParcelable>() {
        @Override
        public ComboParcelable createFromParcel(Parcel in) { return new ComboParcelable(in); }

        @Override
        public ComboParcelable[] newArray(int size) { return new ComboParcelable[size]; }
    };
}
