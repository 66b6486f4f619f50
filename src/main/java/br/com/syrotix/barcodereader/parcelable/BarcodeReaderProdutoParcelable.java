/*
 * Carries one scanned product line between Android components inside a Parcel. writeToParcel
 * writes the four fields as int, int, float, float, and the Parcel constructor reads them back in
 * that same order when CREATOR rebuilds the object. The two lists must change together.
 */
package br.com.syrotix.barcodereader.parcelable;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One product line read by the barcode reader: order-item sequence, barcode id, unit value and
 * quantity, handed between screens as a Parcelable.
 */
public class BarcodeReaderProdutoParcelable implements Parcelable {
    private int mSequencia;
    private int mIdCodBarra;
    private float mValor;
    private float mQuantidade;

    public BarcodeReaderProdutoParcelable(int sequencia, int idCodBarra, float valor, float quantidade) {
        mSequencia = sequencia;
        mIdCodBarra = idCodBarra;
        mValor = valor;
        mQuantidade = quantidade;
    }

    protected BarcodeReaderProdutoParcelable(Parcel in) {
        // Java evaluates arguments left to right, so the reads run in the order writeToParcel
        // wrote them. Both ints and both floats share a type, so swapping either pair on one side
        // alone would not fail; it would silently trade sequence for barcode id, or value for
        // quantity.
        this(in.readInt(), in.readInt(), in.readFloat(), in.readFloat());
    }

    public int getSequencia() { return mSequencia; }

    public int getIdCodBarra() { return mIdCodBarra; }

    public float getValor() { return mValor; }

    public float getQuantidade() { return mQuantidade; }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mSequencia);
        dest.writeInt(mIdCodBarra);
        dest.writeFloat(mValor);
        dest.writeFloat(mQuantidade);
    }

    @Override
    public int describeContents() { return 0; }

    /**
     * Parcelable requires this public static field named CREATOR; the framework uses it to rebuild
     * objects and arrays of them from a Parcel.
     */
    public static final Creator<BarcodeReaderProdutoParcelable> CREATOR = new Creator<BarcodeReaderProdutoParcelable>() {
        @Override
        public BarcodeReaderProdutoParcelable createFromParcel(Parcel in) { return new BarcodeReaderProdutoParcelable(in); }

        @Override
        public BarcodeReaderProdutoParcelable[] newArray(int size) { return new BarcodeReaderProdutoParcelable[size]; }
    };
}
