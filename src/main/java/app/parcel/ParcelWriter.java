package app.parcel;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * Writes fields into a parcel as one header-framed block, and reads them back.
 *
 * A block is its length (an int) and then its fields. Each field is its id, its length and its
 * value, so a reader can skip a field it does not know. A null value is left out, or, when
 * writeNull is set, written as a field of length 0, which reads back as null.
 */
public final class ParcelWriter {

	private ParcelWriter() {}

	/**
	 * Writes a placeholder for the block length and returns the position where the block's fields
	 * start; finishHeader needs it.
	 */
	public static int beginHeader(Parcel dest) {
		dest.writeInt(0);
		return dest.dataPosition();
	}

	public static void finishHeader(Parcel dest, int start) {
		patchLength(dest, start);
	}

	public static void writeInt(Parcel dest, int id, int value) {
		int start = beginField(dest, id);
		dest.writeInt(value);
		patchLength(dest, start);
	}

	public static void writeString(Parcel dest, int id, String value, boolean writeNull) {
		if (value == null) {
			writeNullField(dest, id, writeNull);
			return;
		}
		int start = beginField(dest, id);
		dest.writeString(value);
		patchLength(dest, start);
	}

	public static void writeBundle(Parcel dest, int id, Bundle value, boolean writeNull) {
		if (value == null) {
			writeNullField(dest, id, writeNull);
			return;
		}
		int start = beginField(dest, id);
		dest.writeBundle(value);
		patchLength(dest, start);
	}

	public static <T extends Parcelable> void writeTypedArray(Parcel dest, int id, T[] value, int flags,
			boolean writeNull) {
		if (value == null) {
			writeNullField(dest, id, writeNull);
			return;
		}
		int start = beginField(dest, id);
		dest.writeTypedArray(value, flags);
		patchLength(dest, start);
	}

	/**
	 * Writes the value's own fields only, not its class: the reader names the creator.
	 */
	public static void writeParcelable(Parcel dest, int id, Parcelable value, int flags, boolean writeNull) {
		if (value == null) {
			writeNullField(dest, id, writeNull);
			return;
		}
		int start = beginField(dest, id);
		value.writeToParcel(dest, flags);
		patchLength(dest, start);
	}

	/**
	 * Reads a block's length and returns the position where the block ends.
	 */
	public static int readHeader(Parcel in) {
		int length = in.readInt();
		return in.dataPosition() + length;
	}

	/**
	 * Reads the id of the next field; one of the reads below then reads its length and value.
	 */
	public static int readFieldId(Parcel in) {
		return in.readInt();
	}

	public static int readInt(Parcel in) {
		in.readInt();
		return in.readInt();
	}

	public static String readString(Parcel in) {
		return in.readInt() == 0 ? null : in.readString();
	}

	public static Bundle readBundle(Parcel in) {
		return in.readInt() == 0 ? null : in.readBundle(ParcelWriter.class.getClassLoader());
	}

	public static <T> T[] readTypedArray(Parcel in, Parcelable.Creator<T> creator) {
		return in.readInt() == 0 ? null : in.createTypedArray(creator);
	}

	public static <T> T readParcelable(Parcel in, Parcelable.Creator<T> creator) {
		return in.readInt() == 0 ? null : creator.createFromParcel(in);
	}

	public static void skipField(Parcel in) {
		int length = in.readInt();
		in.setDataPosition(in.dataPosition() + length);
	}

	private static int beginField(Parcel dest, int id) {
		dest.writeInt(id);
		dest.writeInt(0);
		return dest.dataPosition();
	}

	private static void writeNullField(Parcel dest, int id, boolean writeNull) {
		if (writeNull) {
			dest.writeInt(id);
			dest.writeInt(0);
		}
	}

	/**
	 * Fills in the length written just before start with the size of what followed it.
	 */
	private static void patchLength(Parcel dest, int start) {
		int end = dest.dataPosition();
		dest.setDataPosition(start - 4);
		dest.writeInt(end - start);
		dest.setDataPosition(end);
	}

}
