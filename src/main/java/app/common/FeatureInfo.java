/*
 * Carries a service feature's name and version across a Parcel in ParcelWriter's block format:
 * writeToParcel frames both fields inside one length header, and CREATOR reads fields by id until
 * that block ends.
 */
package app.common;

import android.os.Parcel;
import android.os.Parcelable;
import app.parcel.ParcelWriter;
import app.parcel.ParcelableBase;

/**
 * One feature a service offers: its name and version. Parcelled as a header-framed block, name
 * under id 1 and version under id 2.
 */
public final class FeatureInfo extends ParcelableBase {

	public static final Parcelable.Creator<FeatureInfo> CREATOR = new Parcelable.Creator<FeatureInfo>() {

		@Override
		public FeatureInfo createFromParcel(Parcel in) {
			// Fields missing from the parcel keep these defaults, null and 0.
			String name = null;
			int version = 0;
			int end = ParcelWriter.readHeader(in);
			while (in.dataPosition() < end) {
				switch (ParcelWriter.readFieldId(in)) {
				case 1:
					name = ParcelWriter.readString(in);
					break;
				case 2:
					version = ParcelWriter.readInt(in);
					break;
				default:
					// An unknown id is skipped by its length, so a block with extra fields still
					// reads.
					ParcelWriter.skipField(in);
				}
			}
			return new FeatureInfo(name, version);
		}

		@Override
		public FeatureInfo[] newArray(int size) {
			return new FeatureInfo[size];
		}
	};

	final String name;
	final int version;

	public FeatureInfo(String name, int version) {
		this.name = name;
		this.version = version;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		int header = ParcelWriter.beginHeader(dest);
		ParcelWriter.writeString(dest, 1, this.name, false);
		ParcelWriter.writeInt(dest, 2, this.version);
		ParcelWriter.finishHeader(dest, header);
	}

}
