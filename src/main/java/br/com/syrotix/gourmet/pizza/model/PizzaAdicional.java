/*
 * Models one pizza add-on with an id, description, code, price, an update flag and a list of
 * sabores. The list is private: callers change it only through add, remove and clear, and
 * getSabores returns a copy. Equality rests on mId alone, and the nested converter lets lists of
 * add-ons be parceled item by item.
 */
package br.com.syrotix.gourmet.pizza.model;

import java.util.ArrayList;
import java.util.List;

import org.parceler.Parcel;
import org.parceler.ParcelPropertyConverter;
import org.parceler.Parcels;
import org.parceler.converter.ArrayListParcelConverter;

@Parcel
public class PizzaAdicional {

    private int mId;
    private String mDescricao;
    private String mCodigo;
    private float mValor;
    private boolean mAtualizaValor;

    /**
     * Parceler writes this list through the named converter instead of its default list handling,
     * and the initializer keeps the list non-null for new instances.
     */
    @ParcelPropertyConverter(PizzaSabor.PizzaSaborArrayListParcelConverter.class)
    private List<PizzaSabor> mSabores = new ArrayList<>();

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

    public void setCodigo(String codigo) {
        this.mCodigo = codigo;
    }

    public float getValor() {
        return mValor;
    }

    public void setValor(float valor) {
        this.mValor = valor;
    }

    public boolean isAtualizaValor() {
        return mAtualizaValor;
    }

    public void setAtualizaValor(boolean atualizaValor) {
        this.mAtualizaValor = atualizaValor;
    }

    public void addSabor(PizzaSabor sabor) {
        mSabores.add(sabor);
    }

    /**
     * Removal and containsSabor match entries through PizzaSabor.equals, and remove drops only the
     * first match.
     */
    public void removeSabor(PizzaSabor sabor) {
        mSabores.remove(sabor);
    }

    /**
     * Throws IndexOutOfBoundsException when position is outside 0 to getSaboresCount() minus 1.
     */
    public PizzaSabor getSabor(int position) {
        return mSabores.get(position);
    }

    public int getSaboresCount() {
        return mSabores.size();
    }

    public boolean containsSabor(PizzaSabor sabor) {
        return mSabores.contains(sabor);
    }

    public void clearSabores() {
        mSabores.clear();
    }

    /**
     * Returns a shallow copy, so adding to it leaves this add-on's list unchanged, though the
     * PizzaSabor objects are shared.
     */
    public List<PizzaSabor> getSabores() {
        return new ArrayList<>(mSabores);
    }

    @Override
    public boolean equals(Object object) {
        // Only mId is compared, so add-ons with id 5 but different descriptions or prices are
        // equal, and null or another type is unequal.
        return !(object == null || !(object instanceof PizzaAdicional)) && ((PizzaAdicional) object).mId == mId;
    }

    @Override
    public String toString() {
        // Returns the description as is, which may be null.
        return getDescricao();
    }

    public static class PizzaAdicionalArrayListParcelConverter extends ArrayListParcelConverter<PizzaAdicional> {
        @Override
        public void itemToParcel(PizzaAdicional adicional, android.os.Parcel parcel) {
            // Each add-on is wrapped as its own Parcelable with flags 0, so it is written with its
            // own identity table.
            parcel.writeParcelable(Parcels.wrap(adicional), 0);
        }

        @Override
        public PizzaAdicional itemFromParcel(android.os.Parcel parcel) {
            // The class's own loader is passed so the wrapped Parcelable class can be found when
            // the list is read back.
            return Parcels.unwrap(parcel.readParcelable(PizzaAdicional.class.getClassLoader()));
        }
    }

}
