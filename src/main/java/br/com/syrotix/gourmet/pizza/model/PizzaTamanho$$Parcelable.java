/*
 * Writes a PizzaTamanho into an Android Parcel and rebuilds it, going through Parceler's
 * IdentityCollection so an instance already handled in the same pass is sent as just its identity
 * number. The fields are read and set by name with InjectionUtil, so renaming a field in
 * PizzaTamanho breaks this class silently. Android calls CREATOR to rebuild the wrapper, and each
 * top-level writeToParcel or createFromParcel starts with a fresh IdentityCollection.
 */
package br.com.syrotix.gourmet.pizza.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.InjectionUtil;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

/**
 * Parceler wrapper for PizzaTamanho, in the form of its siblings. Read order mirrors write order:
 * descricao, id, quantidadeSabores.
 */
public class PizzaTamanho$$Parcelable implements Parcelable, ParcelWrapper<PizzaTamanho> {

    private PizzaTamanho tamanho;

    public final static Creator<PizzaTamanho$$Parcelable> CREATOR = new Creator<PizzaTamanho$$Parcelable>() {

        public PizzaTamanho$$Parcelable createFromParcel(Parcel parcel) {
            return new PizzaTamanho$$Parcelable(read(parcel, new IdentityCollection()));
        }

        public PizzaTamanho$$Parcelable[] newArray(int size) {
            return new PizzaTamanho$$Parcelable[size];
        }
    };

    public PizzaTamanho$$Parcelable(PizzaTamanho tamanho) {
        this.tamanho = tamanho;
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel parcel, int flags) {
        write(tamanho, parcel, flags, new IdentityCollection());
    }

    public static void write(PizzaTamanho tamanho, Parcel parcel, int flags, IdentityCollection identityMap) {
        // getKey gives -1 for an object not yet written in this pass. Any other value means it was
        // written already, so only its number goes out and read returns the same instance.
        int identity = identityMap.getKey(tamanho);
        if (identity != -1) {
            parcel.writeInt(identity);
            return;
        }
        // The new identity is written before the fields so that read can tell a first occurrence
        // from a back-reference.
        parcel.writeInt(identityMap.put(tamanho));
        parcel.writeString(InjectionUtil.getField(String.class, PizzaTamanho.class, tamanho, "mDescricao"));
        parcel.writeInt(InjectionUtil.getField(Integer.TYPE, PizzaTamanho.class, tamanho, "mId"));
        parcel.writeInt(InjectionUtil.getField(Integer.TYPE, PizzaTamanho.class, tamanho, "mQuantidadeSabores"));
    }

    public PizzaTamanho getParcel() {
        return tamanho;
    }

    public static PizzaTamanho read(Parcel parcel, IdentityCollection identityMap) {
        int identity = parcel.readInt();
        // A known identity either points to a finished instance, which is returned as is, or to a
        // reserved slot still being filled, which is a loop.
        if (identityMap.containsKey(identity)) {
            if (identityMap.isReserved(identity)) {
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            }
            return identityMap.get(identity);
        }
        // The slot is reserved before the object exists, then filled at once with the no-arg
        // instance, so it never stays reserved while the fields are read.
        int realIdentity = identityMap.reserve();
        PizzaTamanho tamanho = new PizzaTamanho();
        identityMap.put(realIdentity, tamanho);
        InjectionUtil.setField(PizzaTamanho.class, tamanho, "mDescricao", parcel.readString());
        InjectionUtil.setField(PizzaTamanho.class, tamanho, "mId", parcel.readInt());
        InjectionUtil.setField(PizzaTamanho.class, tamanho, "mQuantidadeSabores", parcel.readInt());
        // The instance is also stored under the number taken from the parcel, so later
        // back-references carrying that number resolve to it.
        identityMap.put(identity, tamanho);
        return tamanho;
    }
}
