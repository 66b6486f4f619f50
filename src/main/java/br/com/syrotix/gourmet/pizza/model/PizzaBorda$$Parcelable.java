/*
 * Converts a PizzaBorda to and from an Android Parcel by reading and setting its private fields by
 * name. An IdentityCollection keys every instance so one reached twice is written once and read
 * back as the same object. CREATOR and writeToParcel start fresh tables, while the static write
 * and read let a caller such as the pizza serializer pass its shared table.
 */
package br.com.syrotix.gourmet.pizza.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.InjectionUtil;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class PizzaBorda$$Parcelable
    implements Parcelable, ParcelWrapper<br.com.syrotix.gourmet.pizza.model.PizzaBorda>
{

    private br.com.syrotix.gourmet.pizza.model.PizzaBorda borda;
    /**
     * Each createFromParcel starts with an empty identity table, so references are matched only
     * within that one parcel.
     */
    public final static Creator<PizzaBorda$$Parcelable> CREATOR = new Creator<PizzaBorda$$Parcelable>() {


        public PizzaBorda$$Parcelable createFromParcel(Parcel parcel) {
            return new PizzaBorda$$Parcelable(read(parcel, new IdentityCollection()));
        }

        public PizzaBorda$$Parcelable[] newArray(int size) {
            return new PizzaBorda$$Parcelable[size] ;
        }

    }
    ;

    public PizzaBorda$$Parcelable(br.com.syrotix.gourmet.pizza.model.PizzaBorda borda) {
        this.borda = borda;
    }

    public int describeContents() {
        return  0;
    }

    public void writeToParcel(Parcel parcel, int flags) {
        write(borda, parcel, flags, new IdentityCollection());
    }

    /**
     * A known instance gets only its key, and a new one gets a fresh key plus codigo, descricao,
     * flags, id and valor. Reading relies on this exact order.
     */
    public static void write(br.com.syrotix.gourmet.pizza.model.PizzaBorda borda, Parcel parcel, int flags, IdentityCollection identityMap) {
        int identity = (identityMap .getKey(borda));
        if ((identity != -1)) {
            parcel .writeInt(identity);
            return ;
        }
        parcel .writeInt(identityMap .put(borda));
        parcel .writeString(((String) InjectionUtil.getField(String.class, PizzaBorda.class, borda, "mCodigo")));
        parcel .writeString(((String) InjectionUtil.getField(String.class, PizzaBorda.class, borda, "mDescricao")));
        parcel .writeInt(((int) InjectionUtil.getField(Integer.TYPE, PizzaBorda.class, borda, "mFlags")));
        parcel .writeInt(((int) InjectionUtil.getField(Integer.TYPE, PizzaBorda.class, borda, "mId")));
        parcel .writeFloat(((float) InjectionUtil.getField(Float.TYPE, PizzaBorda.class, borda, "mValor")));
    }

    public br.com.syrotix.gourmet.pizza.model.PizzaBorda getParcel() {
        return borda;
    }

    /**
     * Mirrors write: a known key returns the stored object, a reserved key throws because that
     * object is still being built, and a new key creates and fills a PizzaBorda.
     */
    public static br.com.syrotix.gourmet.pizza.model.PizzaBorda read(Parcel parcel, IdentityCollection identityMap) {
        int identity = parcel .readInt();
        if (identityMap .containsKey(identity)) {
            if (identityMap .isReserved(identity)) {
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            }
            return ((PizzaBorda) identityMap .get(identity));
        }
        int realIdentity = identityMap .reserve();
        br.com.syrotix.gourmet.pizza.model.PizzaBorda borda = new PizzaBorda(
        );
        // Registering before the fields are read lets any nested reference to this key resolve to
        // this object.
        identityMap .put(realIdentity, borda);
        InjectionUtil.setField(PizzaBorda.class, borda, "mCodigo", parcel .readString());
        InjectionUtil.setField(PizzaBorda.class, borda, "mDescricao", parcel .readString());
        InjectionUtil.setField(PizzaBorda.class, borda, "mFlags", parcel .readInt());
        InjectionUtil.setField(PizzaBorda.class, borda, "mId", parcel .readInt());
        InjectionUtil.setField(PizzaBorda.class, borda, "mValor", parcel .readFloat());
        // Also files the object under the key read from the parcel for later back-references.
        identityMap .put(identity, borda);
        return borda;
    }

}
