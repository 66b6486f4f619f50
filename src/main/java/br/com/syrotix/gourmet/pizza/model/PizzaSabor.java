/*
 * Holds one pizza flavor: two ids, a size id, a description, a code, a float price and an int of
 * flags, each with a plain getter and setter. The @Parcel annotation pairs it with
 * PizzaSabor$$Parcelable, which reads and writes these private fields by their exact names, so
 * renaming a field breaks that wrapper. Equality and hashing depend only on mId. The nested
 * converter writes each list element as a separately wrapped Parcelable.
 */
package br.com.syrotix.gourmet.pizza.model;

import org.parceler.Parcel;
import org.parceler.Parcels;
import org.parceler.converter.ArrayListParcelConverter;

@Parcel
public class PizzaSabor {

	/**
	 * Sole key for equals and hashCode.
	 */
	private int mId;
	private int mGradeId;
	private int mTamanhoId;
	private String mDescricao;
	private String mCodigo;
	private float mValor;
	private int mFlags;

	public int getId() {
		return mId;
	}

	public void setId(int id) {
		this.mId = id;
	}

	public int getGradeId() {
		return mGradeId;
	}

	public void setGradeId(int gradeId) {
		this.mGradeId = gradeId;
	}

	public int getTamanhoId() {
		return mTamanhoId;
	}

	public void setTamanhoId(int tamanhoId) {
		this.mTamanhoId = tamanhoId;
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

	public int getFlags() {
		return mFlags;
	}

	public void setFlags(int campos) {
		this.mFlags = campos;
	}

	@Override
	public boolean equals(Object obj) {
		// instanceof also rejects null, so equals(null) is false. Two flavors with the same mId
		// are equal even when their price or description differ.
		if (!(obj instanceof PizzaSabor)) return false;
		return ((PizzaSabor)obj).mId == this.mId;
	}

	/** Follows equals: flavors with the same id hash alike. */
	@Override
	public int hashCode() {
		return mId;
	}

	@Override
	public String toString() {
		// Returns mDescricao as is, so it is null when no description was set.
		return getDescricao();
	}

	/**
	 * Serializes a list of flavors one element at a time. Each item is wrapped with Parcels.wrap
	 * and written with flags 0, then read back with this class's class loader and unwrapped, so
	 * the two methods must stay symmetric.
	 */
	public static class PizzaSaborArrayListParcelConverter extends ArrayListParcelConverter<PizzaSabor> {

		@Override
		public void itemToParcel(PizzaSabor sabor, android.os.Parcel parcel) {
			parcel.writeParcelable(Parcels.wrap(sabor), 0);
		}

		@Override
		public PizzaSabor itemFromParcel(android.os.Parcel parcel) {
			return Parcels.unwrap(parcel.readParcelable(PizzaSabor.class.getClassLoader()));
		}

	}

}
