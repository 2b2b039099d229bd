package app.parcel;

import android.os.Parcelable;

/**
 * Base of the project's parcelables: none of them carries a file descriptor.
 */
public abstract class ParcelableBase implements Parcelable {

	@Override
	public int describeContents() {
		return 0;
	}

}
