/*
 * Lets a PizzaSabor travel inside an Android Parcel by copying its seven private fields by name
 * through InjectionUtil. writeToParcel starts the static write with a new IdentityCollection, and
 * CREATOR.createFromParcel starts the static read with another new one. Because write and read
 * take the collection as an argument, a caller serializing a larger object graph can pass one
 * shared map. Each flavor goes out as an int identity and, the first time only, its fields, so an
 * object seen twice in one pass is stored once and rebuilt as a single shared instance.
 */
package br.com.syrotix.gourmet.pizza.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.InjectionUtil;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

@SuppressWarnings("unused")
public class PizzaSabor$$Parcelable implements Parcelable, ParcelWrapper<br.com.syrotix.gourmet.pizza.model.PizzaSabor> {

    /**
     * The wrapped flavor, set only by the constructor; getParcel hands back this same reference.
     */
    private br.com.syrotix.gourmet.pizza.model.PizzaSabor pizzaSabor$$0;

    public PizzaSabor$$Parcelable(br.com.syrotix.gourmet.pizza.model.PizzaSabor pizzaSabor$$2) {
        pizzaSabor$$0 = pizzaSabor$$2;
    }

    @Override
    public int describeContents() {
        // Returns 0 because the parcel carries only strings, ints and a float, with no file
        // descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel$$2, int flags) {
        // A fresh collection for each top-level write restarts identity numbering, matching the
        // fresh collection createFromParcel gives read.
        write(pizzaSabor$$0, parcel$$2, flags, new IdentityCollection());
    }

    public static void write(br.com.syrotix.gourmet.pizza.model.PizzaSabor pizzaSabor$$1, Parcel parcel$$3, int flags, IdentityCollection identityMap$$3) {
        // getKey returns -1 for an instance not yet written in this pass; otherwise only its
        // identity is written and the fields are skipped, which read relies on to return the
        // earlier object.
        int identity$$3 = identityMap$$3.getKey(pizzaSabor$$1);
        if (identity$$3 != -1) {
            parcel$$3.writeInt(identity$$3);
        } else {
            // Field order here is mCodigo, mDescricao, mTamanhoId, mFlags, mId, mGradeId, mValor,
            // and read must consume the same types in the same order, or every later value shifts.
            // For example, swapping mId and mGradeId on one side alone would silently exchange the
            // two ids.
            int identity$$4 = identityMap$$3.put(pizzaSabor$$1);
            parcel$$3.writeInt(identity$$4);
            parcel$$3.writeString(InjectionUtil.<String>getField(String.class, br.com.syrotix.gourmet.pizza.model.PizzaSabor.class, pizzaSabor$$1, "mCodigo"));
            parcel$$3.writeString(InjectionUtil.<String>getField(String.class, br.com.syrotix.gourmet.pizza.model.PizzaSabor.class, pizzaSabor$$1, "mDescricao"));
            parcel$$3.writeInt(InjectionUtil.<Integer>getField(int.class, br.com.syrotix.gourmet.pizza.model.PizzaSabor.class, pizzaSabor$$1, "mTamanhoId"));
            parcel$$3.writeInt(InjectionUtil.<Integer>getField(int.class, br.com.syrotix.gourmet.pizza.model.PizzaSabor.class, pizzaSabor$$1, "mFlags"));
            parcel$$3.writeInt(InjectionUtil.<Integer>getField(int.class, br.com.syrotix.gourmet.pizza.model.PizzaSabor.class, pizzaSabor$$1, "mId"));
            parcel$$3.writeInt(InjectionUtil.<Integer>getField(int.class, br.com.syrotix.gourmet.pizza.model.PizzaSabor.class, pizzaSabor$$1, "mGradeId"));
            parcel$$3.writeFloat(InjectionUtil.<Float>getField(float.class, br.com.syrotix.gourmet.pizza.model.PizzaSabor.class, pizzaSabor$$1, "mValor"));
        }
    }

    @Override
    public br.com.syrotix.gourmet.pizza.model.PizzaSabor getParcel() {
        return pizzaSabor$$0;
    }

    /**
     * Android looks up this static field to rebuild the wrapper; createFromParcel reads the flavor
     * and wraps it, and newArray only allocates.
     */
    public static final Parcelable.Creator<br.com.syrotix.gourmet.pizza.model.PizzaSabor$$Parcelable> CREATOR = new Creator<br.com.syrotix.gourmet.pizza.model.PizzaSabor$$Parcelable>() {
        @Override
        public br.com.syrotix.gourmet.pizza.model.PizzaSabor$$Parcelable createFromParcel(Parcel parcel$$0) {
            return new br.com.syrotix.gourmet.pizza.model.PizzaSabor$$Parcelable(read(parcel$$0, new IdentityCollection()));
        }

        @Override
        public br.com.syrotix.gourmet.pizza.model.PizzaSabor$$Parcelable[] newArray(int size) {
            return new br.com.syrotix.gourmet.pizza.model.PizzaSabor$$Parcelable[size];
        }
    };

    public static br.com.syrotix.gourmet.pizza.model.PizzaSabor read(Parcel parcel$$1, IdentityCollection identityMap$$1) {
        // This int is the identity that write put first.
        int identity$$1 = parcel$$1.readInt();
        // A known identity means this flavor was already rebuilt in this pass, so the stored
        // object is returned and no fields are read, mirroring write.
        if (identityMap$$1.containsKey(identity$$1)) {
            // A reserved slot with no finished object marks an instance loop; reading stops with
            // an exception rather than return a half-built value.
            if (identityMap$$1.isReserved(identity$$1)) {
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            }
            return (br.com.syrotix.gourmet.pizza.model.PizzaSabor)identityMap$$1.get(identity$$1);
        } else {
            // A slot is reserved and the empty object registered before any field is read, so a
            // nested reference to it during those reads would resolve to this same instance.
            int identity$$2 = identityMap$$1.reserve();
            br.com.syrotix.gourmet.pizza.model.PizzaSabor pizzaSabor$$4 = new br.com.syrotix.gourmet.pizza.model.PizzaSabor();
            identityMap$$1.put(identity$$2, pizzaSabor$$4);
            InjectionUtil.setField(br.com.syrotix.gourmet.pizza.model.PizzaSabor.class, pizzaSabor$$4, "mCodigo", parcel$$1.readString());
            InjectionUtil.setField(br.com.syrotix.gourmet.pizza.model.PizzaSabor.class, pizzaSabor$$4, "mDescricao", parcel$$1.readString());
            InjectionUtil.setField(br.com.syrotix.gourmet.pizza.model.PizzaSabor.class, pizzaSabor$$4, "mTamanhoId", parcel$$1.readInt());
            InjectionUtil.setField(br.com.syrotix.gourmet.pizza.model.PizzaSabor.class, pizzaSabor$$4, "mFlags", parcel$$1.readInt());
            InjectionUtil.setField(br.com.syrotix.gourmet.pizza.model.PizzaSabor.class, pizzaSabor$$4, "mId", parcel$$1.readInt());
            InjectionUtil.setField(br.com.syrotix.gourmet.pizza.model.PizzaSabor.class, pizzaSabor$$4, "mGradeId", parcel$$1.readInt());
            InjectionUtil.setField(br.com.syrotix.gourmet.pizza.model.PizzaSabor.class, pizzaSabor$$4, "mValor", parcel$$1.readFloat());
            br.com.syrotix.gourmet.pizza.model.PizzaSabor pizzaSabor$$3 = pizzaSabor$$4;
            // Storing the object under the identity read from the parcel means a later occurrence
            // of that number in this pass returns this instance. For example, if the same flavor
            // was written twice, the second copy is only that number and comes back as the same
            // object.
            identityMap$$1.put(identity$$1, pizzaSabor$$3);
            return pizzaSabor$$3;
        }
    }

}
