/*
 * Converts a PizzaAdicional to and from an Android Parcel by reflective access to its private
 * fields, in one fixed order. Its static write and read can share an IdentityCollection with
 * callers that serialize larger graphs. An instance seen twice is then written once and later
 * restored as the same object. The wrapper constructor and getParcel hold the instance that
 * writeToParcel serializes and CREATOR produces.
 */
package br.com.syrotix.gourmet.pizza.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import org.parceler.IdentityCollection;
import org.parceler.InjectionUtil;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class PizzaAdicional$$Parcelable
    implements Parcelable, ParcelWrapper<br.com.syrotix.gourmet.pizza.model.PizzaAdicional>
{

    private br.com.syrotix.gourmet.pizza.model.PizzaAdicional adicional;
    /**
     * Each createFromParcel starts from an empty identity table, so keys are shared only inside
     * that one parcel.
     */
    public final static Creator<PizzaAdicional$$Parcelable> CREATOR = new Creator<PizzaAdicional$$Parcelable>() {


        public PizzaAdicional$$Parcelable createFromParcel(Parcel parcel) {
            return new PizzaAdicional$$Parcelable(read(parcel, new IdentityCollection()));
        }

        public PizzaAdicional$$Parcelable[] newArray(int size) {
            return new PizzaAdicional$$Parcelable[size] ;
        }

    }
    ;

    public PizzaAdicional$$Parcelable(br.com.syrotix.gourmet.pizza.model.PizzaAdicional adicional) {
        this.adicional = adicional;
    }

    public int describeContents() {
        return  0;
    }

    public void writeToParcel(Parcel parcel, int flags) {
        write(adicional, parcel, flags, new IdentityCollection());
    }

    /**
     * A known instance is written as its key alone, and a new one as a fresh key followed by every
     * field. Field order here must match read, since nothing in the parcel names the fields.
     */
    public static void write(br.com.syrotix.gourmet.pizza.model.PizzaAdicional adicional, Parcel parcel, int flags, IdentityCollection identityMap) {
        int identity = (identityMap .getKey(adicional));
        if ((identity != -1)) {
            parcel .writeInt(identity);
            return ;
        }
        parcel .writeInt(identityMap .put(adicional));
        parcel .writeString(((String) InjectionUtil.getField(String.class, PizzaAdicional.class, adicional, "mCodigo")));
        parcel .writeString(((String) InjectionUtil.getField(String.class, PizzaAdicional.class, adicional, "mDescricao")));
        parcel .writeInt(((int) InjectionUtil.getField(Integer.TYPE, PizzaAdicional.class, adicional, "mId")));
        // Parcel has no plain boolean writer used here, so true is stored as 1 and false as 0.
        parcel .writeInt((((boolean) InjectionUtil.getField(Boolean.TYPE, PizzaAdicional.class, adicional, "mAtualizaValor"))?1 :0));
        // The sabores list goes through its converter with no identityMap, so its entries are not
        // tracked in this identity table.
        new PizzaSabor.PizzaSaborArrayListParcelConverter()
                .toParcel(InjectionUtil.getField(new InjectionUtil.GenericType<ArrayList<PizzaSabor>>(), PizzaAdicional.class, adicional, "mSabores"), parcel);
        parcel .writeFloat(((float) InjectionUtil.getField(Float.TYPE, PizzaAdicional.class, adicional, "mValor")));
    }

    public br.com.syrotix.gourmet.pizza.model.PizzaAdicional getParcel() {
        return adicional;
    }

    /**
     * Mirrors write: a key already seen returns the stored instance, and a reserved key means a
     * loop, which throws. A new key builds the object with the no-argument constructor and fills
     * its fields in write's order.
     */
    public static br.com.syrotix.gourmet.pizza.model.PizzaAdicional read(Parcel parcel, IdentityCollection identityMap) {
        int identity = parcel .readInt();
        if (identityMap .containsKey(identity)) {
            if (identityMap .isReserved(identity)) {
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            }
            return ((PizzaAdicional) identityMap .get(identity));
        }
        int realIdentity = identityMap .reserve();
        br.com.syrotix.gourmet.pizza.model.PizzaAdicional adicional = new PizzaAdicional(
        );
        // The empty object is registered before its fields are read so nested reads referring back
        // to it resolve to this instance.
        identityMap .put(realIdentity, adicional);
        InjectionUtil.setField(PizzaAdicional.class, adicional, "mCodigo", parcel .readString());
        InjectionUtil.setField(PizzaAdicional.class, adicional, "mDescricao", parcel .readString());
        InjectionUtil.setField(PizzaAdicional.class, adicional, "mId", parcel .readInt());
        // Only the value 1 reads as true, so any other stored integer becomes false.
        boolean atualizaValor = (((parcel) .readInt())==1);
        InjectionUtil.setField(PizzaAdicional.class, adicional, "mAtualizaValor", atualizaValor);
        InjectionUtil.setField(PizzaAdicional.class, adicional, "mSabores", new PizzaSabor.PizzaSaborArrayListParcelConverter().fromParcel(parcel));
        InjectionUtil.setField(PizzaAdicional.class, adicional, "mValor", parcel .readFloat());
        // Also files the object under the key read from the parcel, which later back-references
        // use.
        identityMap .put(identity, adicional);
        return adicional;
    }

}
