/*
 * A Parcelable reply from a service that holds extras, a feature array, a version and an optional
 * error. writeToParcel writes each of these as a numbered field inside a block bounded by a
 * header. ResponseCreator reads the fields back by number until the block ends, so field order
 * does not matter when reading.
 */
package app.service;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import app.common.FeatureInfo;
import app.parcel.ParcelWriter;
import app.parcel.ParcelableBase;

public final class ServiceResponse extends ParcelableBase {

	/**
	 * Android finds the reader for this type through this static CREATOR field.
	 */
	public static final Parcelable.Creator<ServiceResponse> CREATOR = new ResponseCreator();
	Bundle extras;
	FeatureInfo[] features;
	int version;
	ConnectionError error;

	/**
	 * The public no-argument constructor leaves every field null, or 0 for version.
	 */
	public ServiceResponse() {}

	ServiceResponse(Bundle extras, FeatureInfo[] features, int version, ConnectionError error) {
		this.extras = extras;
		this.features = features;
		this.version = version;
		this.error = error;
	}

	public final void writeToParcel(Parcel dest, int flags) {
		// The value returned by beginHeader is what finishHeader needs to close the block, so
		// every field write must sit between the two calls.
		int header = ParcelWriter.beginHeader(dest);
		// Field ids 1 to 4 written here must match the case labels in createFromParcel.
		ParcelWriter.writeBundle(dest, 1, this.extras, false);
		ParcelWriter.writeTypedArray(dest, 2, this.features, flags, false);
		ParcelWriter.writeInt(dest, 3, this.version);
		ParcelWriter.writeParcelable(dest, 4, this.error, flags, false);
		ParcelWriter.finishHeader(dest, header);
	}

	/**
	 * Reads the block that writeToParcel writes, field by field; a field id it does not know is
	 * skipped.
	 */
	static final class ResponseCreator implements Parcelable.Creator<ServiceResponse> {

		@Override
		public ServiceResponse createFromParcel(Parcel in) {
			Bundle extras = null;
			FeatureInfo[] features = null;
			// Fields missing from the parcel keep these defaults: null, or 0 for version.
			int version = 0;
			ConnectionError error = null;
			int end = ParcelWriter.readHeader(in);
			// The loop stops at the end position read from the header, not at the end of the
			// parcel.
			while (in.dataPosition() < end) {
				switch (ParcelWriter.readFieldId(in)) {
				case 1:
					extras = ParcelWriter.readBundle(in);
					break;
				case 2:
					features = ParcelWriter.readTypedArray(in, FeatureInfo.CREATOR);
					break;
				case 3:
					version = ParcelWriter.readInt(in);
					break;
				case 4:
					error = ParcelWriter.readParcelable(in, ConnectionError.CREATOR);
					break;
				default:
					ParcelWriter.skipField(in);
				}
			}
			return new ServiceResponse(extras, features, version, error);
		}

		@Override
		public ServiceResponse[] newArray(int size) {
			return new ServiceResponse[size];
		}

	}

}
