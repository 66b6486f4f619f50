/*
 * Converts a PizzaMassa to and from an Android Parcel through its private fields, in one fixed
 * order. An IdentityCollection maps each instance to an integer key so a repeated instance is
 * written once and restored as one object. CREATOR and writeToParcel start fresh tables, while the
 * static write and read accept a table shared by a caller serializing a larger graph.
 */
package br.com.syrotix.gourmet.pizza.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.InjectionUtil;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class PizzaMassa$$Parcelable
    implements Parcelable, ParcelWrapper<br.com.syrotix.gourmet.pizza.model.PizzaMassa>
{

    private br.com.syrotix.gourmet.pizza.model.PizzaMassa massa;
    /**
     * Each createFromParcel starts from an empty identity table, so keys are matched only within
     * that one parcel.
     */
    public final static Creator<PizzaMassa$$Parcelable> CREATOR = new Creator<PizzaMassa$$Parcelable>() {


        public PizzaMassa$$Parcelable createFromParcel(Parcel parcel) {
            return new PizzaMassa$$Parcelable(read(parcel, new IdentityCollection()));
        }

        public PizzaMassa$$Parcelable[] newArray(int size) {
            return new PizzaMassa$$Parcelable[size] ;
        }

    }
    ;

    public PizzaMassa$$Parcelable(br.com.syrotix.gourmet.pizza.model.PizzaMassa massa) {
        this.massa = massa;
    }

    public int describeContents() {
        return  0;
    }

    public void writeToParcel(Parcel parcel, int flags) {
        write(massa, parcel, flags, new IdentityCollection());
    }

    /**
     * A known instance is written as its key alone, and a new one as a fresh key plus codigo,
     * descricao, flags, id and valor. Read must consume them in this same order.
     */
    public static void write(br.com.syrotix.gourmet.pizza.model.PizzaMassa massa, Parcel parcel, int flags, IdentityCollection identityMap) {
        int identity = (identityMap .getKey(massa));
        if ((identity != -1)) {
            parcel .writeInt(identity);
            return ;
        }
        parcel .writeInt(identityMap .put(massa));
        parcel .writeString(((String) InjectionUtil.getField(String.class, PizzaMassa.class, massa, "mCodigo")));
        parcel .writeString(((String) InjectionUtil.getField(String.class, PizzaMassa.class, massa, "mDescricao")));
        parcel .writeInt(((int) InjectionUtil.getField(Integer.TYPE, PizzaMassa.class, massa, "mFlags")));
        parcel .writeInt(((int) InjectionUtil.getField(Integer.TYPE, PizzaMassa.class, massa, "mId")));
        parcel .writeFloat(((float) InjectionUtil.getField(Float.TYPE, PizzaMassa.class, massa, "mValor")));
    }

    public br.com.syrotix.gourmet.pizza.model.PizzaMassa getParcel() {
        return massa;
    }

    /**
     * Mirrors write: a known key returns the stored object, a reserved key throws since that
     * object is unfinished, and a new key builds and fills a PizzaMassa.
     */
    public static br.com.syrotix.gourmet.pizza.model.PizzaMassa read(Parcel parcel, IdentityCollection identityMap) {
        int identity = parcel .readInt();
        if (identityMap .containsKey(identity)) {
            if (identityMap .isReserved(identity)) {
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            }
            return ((PizzaMassa) identityMap .get(identity));
        }
        int realIdentity = identityMap .reserve();
        br.com.syrotix.gourmet.pizza.model.PizzaMassa massa = new PizzaMassa(
        );
        // Registering the empty object first lets nested reads that point back to this key get
        // this same instance.
        identityMap .put(realIdentity, massa);
        InjectionUtil.setField(PizzaMassa.class, massa, "mCodigo", parcel .readString());
        InjectionUtil.setField(PizzaMassa.class, massa, "mDescricao", parcel .readString());
        InjectionUtil.setField(PizzaMassa.class, massa, "mFlags", parcel .readInt());
        InjectionUtil.setField(PizzaMassa.class, massa, "mId", parcel .readInt());
        InjectionUtil.setField(PizzaMassa.class, massa, "mValor", parcel .readFloat());
        // Also files the object under the key read from the parcel for later back-references.
        identityMap .put(identity, massa);
        return massa;
    }

}
