/*
 * Carries a service response's error code and message across a Parcel as one header-framed block
 * of numbered fields, which createFromParcel reads back by id into a new instance.
 */
package app.service;

import android.os.Parcel;
import android.os.Parcelable;
import app.parcel.ParcelWriter;
import app.parcel.ParcelableBase;

/**
 * An error a service response carries: its code and message. Parcelled as a header-framed block,
 * code under id 1 and message under id 2.
 */
public final class ConnectionError extends ParcelableBase {

	public static final Parcelable.Creator<ConnectionError> CREATOR = new Parcelable.Creator<ConnectionError>() {

		@Override
		public ConnectionError createFromParcel(Parcel in) {
			// Defaults kept when the parcel holds no field 1 or 2: code stays 0 and message null.
			int code = 0;
			String message = null;
			// readHeader returns the position where this block ends, and the loop reads field ids
			// until it reaches it. Fields are therefore taken in any order, and an unknown id is
			// passed over with skipField so the fields after it are still read.
			int end = ParcelWriter.readHeader(in);
			while (in.dataPosition() < end) {
				switch (ParcelWriter.readFieldId(in)) {
				case 1:
					code = ParcelWriter.readInt(in);
					break;
				case 2:
					message = ParcelWriter.readString(in);
					break;
				default:
					ParcelWriter.skipField(in);
				}
			}
			return new ConnectionError(code, message);
		}

		@Override
		public ConnectionError[] newArray(int size) {
			return new ConnectionError[size];
		}
	};

	final int code;
	final String message;

	public ConnectionError(int code, String message) {
		this.code = code;
		this.message = message;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Both fields are written between beginHeader and finishHeader, under the same ids 1 and 2
		// that createFromParcel switches on.
		int header = ParcelWriter.beginHeader(dest);
		ParcelWriter.writeInt(dest, 1, this.code);
		ParcelWriter.writeString(dest, 2, this.message, false);
		ParcelWriter.finishHeader(dest, header);
	}

}
