/*
 * Converts a Pizza to and from an Android Parcel by reading and writing its private fields by
 * name, always in one fixed order. The static write and read share one IdentityCollection with the
 * nested borda, tamanho and massa writers and readers. An object met twice in the graph is
 * therefore written once and afterwards referenced by its integer key. CREATOR and writeToParcel
 * each start a fresh table, so keys are shared only within one parcel operation.
 */
package br.com.syrotix.gourmet.pizza.model;

import android.os.Parcel;
import android.os.Parcelable;

import br.com.syrotix.gourmet.pizza.controller.PizzaController;

import java.util.ArrayList;

import org.parceler.IdentityCollection;
import org.parceler.InjectionUtil;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class Pizza$$Parcelable
    implements Parcelable, ParcelWrapper<br.com.syrotix.gourmet.pizza.model.Pizza>
{

    private br.com.syrotix.gourmet.pizza.model.Pizza pizza;
    /**
     * Android rebuilds the wrapper through this static field, and each createFromParcel starts
     * from an empty identity table.
     */
    public final static Creator<Pizza$$Parcelable> CREATOR = new Creator<Pizza$$Parcelable>() {


        public Pizza$$Parcelable createFromParcel(Parcel parcel) {
            return new Pizza$$Parcelable(read(parcel, new IdentityCollection()));
        }

        public Pizza$$Parcelable[] newArray(int size) {
            return new Pizza$$Parcelable[size] ;
        }

    }
    ;

    public Pizza$$Parcelable(br.com.syrotix.gourmet.pizza.model.Pizza pizza) {
        this.pizza = pizza;
    }

    public int describeContents() {
        return  0;
    }

    public void writeToParcel(Parcel parcel, int flags) {
        write(pizza, parcel, flags, new IdentityCollection());
    }

    /**
     * Writes an identity key first: a known instance gets only its key, and a new one gets a fresh
     * key followed by every field. The parcel carries no field names, so this order must match
     * read exactly.
     */
    public static void write(br.com.syrotix.gourmet.pizza.model.Pizza pizza, Parcel parcel, int flags, IdentityCollection identityMap) {
        int identity = (identityMap .getKey(pizza));
        if ((identity != -1)) {
            parcel .writeInt(identity);
            return ;
        }
        parcel .writeInt(identityMap .put(pizza));
        // Nested objects go through their own write with the same identityMap, so a borda reached
        // twice is written only once.
        PizzaBorda$$Parcelable.write(((PizzaBorda) InjectionUtil.getField(PizzaBorda.class, Pizza.class, pizza, "mBorda")), parcel, flags, identityMap);
        parcel .writeInt(((int) InjectionUtil.getField(Integer.TYPE, Pizza.class, pizza, "mTabelaPrecoId")));
        PizzaController.TipoPizza mTipoPizza = InjectionUtil.getField(PizzaController.TipoPizza.class, Pizza.class, pizza, "mTipoPizza");
        // The enum travels as its constant name, with null written as a null string, so renaming a
        // TipoPizza constant breaks parcels written before the rename.
        parcel .writeString((mTipoPizza == null ? null : mTipoPizza.name()));
        parcel .writeInt(((int) InjectionUtil.getField(Integer.TYPE, Pizza.class, pizza, "mFlags")));
        PizzaTamanho$$Parcelable.write(((PizzaTamanho) InjectionUtil.getField(PizzaTamanho.class, Pizza.class, pizza, "mTamanho")), parcel, flags, identityMap);
        PizzaMassa$$Parcelable.write(((PizzaMassa) InjectionUtil.getField(PizzaMassa.class, Pizza.class, pizza, "mMassa")), parcel, flags, identityMap);
        parcel .writeString(((String) InjectionUtil.getField(String.class, Pizza.class, pizza, "mObservacao")));
        // The list converters receive no identityMap, so sabores and adicionais entries are not
        // tracked in this identity table.
        new PizzaSabor.PizzaSaborArrayListParcelConverter()
                .toParcel(InjectionUtil.getField(new InjectionUtil.GenericType<ArrayList<PizzaSabor>>(), Pizza.class, pizza, "mSabores"), parcel);
        new PizzaAdicional.PizzaAdicionalArrayListParcelConverter()
                .toParcel(InjectionUtil.getField(new InjectionUtil.GenericType<ArrayList<PizzaAdicional>>(), Pizza.class, pizza, "mAdicionais"), parcel);
    }

    public br.com.syrotix.gourmet.pizza.model.Pizza getParcel() {
        return pizza;
    }

    /**
     * Reads the key, and for a key already seen returns the instance already built. Otherwise it
     * creates a Pizza with the no-argument constructor and fills each private field in write's
     * order.
     */
    public static br.com.syrotix.gourmet.pizza.model.Pizza read(Parcel parcel, IdentityCollection identityMap) {
        int identity = parcel .readInt();
        if (identityMap .containsKey(identity)) {
            // A reserved key means that instance is still under construction, so a reference back
            // to it cannot be resolved.
            if (identityMap .isReserved(identity)) {
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            }
            return ((Pizza) identityMap .get(identity));
        }
        int realIdentity = identityMap .reserve();
        br.com.syrotix.gourmet.pizza.model.Pizza pizza = new Pizza(
        );
        // Registering the empty Pizza before its fields are read lets nested readers that refer
        // back to this key receive this same object.
        identityMap .put(realIdentity, pizza);
        InjectionUtil.setField(Pizza.class, pizza, "mBorda", PizzaBorda$$Parcelable.read(parcel, identityMap));
        InjectionUtil.setField(Pizza.class, pizza, "mTabelaPrecoId", parcel .readInt());
        String tipoPizzaName = parcel .readString();
        // Enum.valueOf throws IllegalArgumentException when the stored name matches no TipoPizza
        // constant.
        PizzaController.TipoPizza mTipoPizza = ((tipoPizzaName) == null ? null : Enum.valueOf(PizzaController.TipoPizza.class, tipoPizzaName));
        InjectionUtil.setField(Pizza.class, pizza, "mTipoPizza", mTipoPizza);
        InjectionUtil.setField(Pizza.class, pizza, "mFlags", parcel .readInt());
        InjectionUtil.setField(Pizza.class, pizza, "mTamanho", PizzaTamanho$$Parcelable.read(parcel, identityMap));
        InjectionUtil.setField(Pizza.class, pizza, "mMassa", PizzaMassa$$Parcelable.read(parcel, identityMap));
        InjectionUtil.setField(Pizza.class, pizza, "mObservacao", parcel .readString());
        InjectionUtil.setField(Pizza.class, pizza, "mSabores", new PizzaSabor.PizzaSaborArrayListParcelConverter().fromParcel(parcel));
        InjectionUtil.setField(Pizza.class, pizza, "mAdicionais", new PizzaAdicional.PizzaAdicionalArrayListParcelConverter().fromParcel(parcel));
        // Also files the finished object under the key read from the parcel, which later
        // references in the stream point to.
        identityMap .put(identity, pizza);
        return pizza;
    }

}
