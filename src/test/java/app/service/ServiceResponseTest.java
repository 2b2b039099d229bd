/*
 * Round-trips a ServiceResponse through a Parcel under Robolectric. It writes the response, reads
 * a copy back through CREATOR and writes the copy again, then expects identical bytes and the same
 * version, extra and error message.
 */
package app.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.os.Bundle;
import android.os.Parcel;
import app.common.FeatureInfo;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ServiceResponseTest {

	@Test
	public void responseComesBackEqualThroughItsParcel() {
		Bundle extras = new Bundle();
		extras.putString("account", "ghost");
		ServiceResponse response = new ServiceResponse(extras,
				new FeatureInfo[] { new FeatureInfo("recorder", 1), new FeatureInfo("analyser", 2) }, 7,
				new ConnectionError(16, "service unavailable"));

		Parcel parcel = Parcel.obtain();
		response.writeToParcel(parcel, 0);
		// Rewinds so that createFromParcel reads from the first byte written.
		parcel.setDataPosition(0);
		ServiceResponse copy = ServiceResponse.CREATOR.createFromParcel(parcel);
		Parcel again = Parcel.obtain();
		copy.writeToParcel(again, 0);

		// Reading must consume exactly the bytes written, so a field skipped or read differently
		// leaves the position off dataSize.
		assertEquals(parcel.dataSize(), parcel.dataPosition());
		assertArrayEquals(parcel.marshall(), again.marshall());
		assertEquals(7, copy.version);
		assertEquals("ghost", copy.extras.getString("account"));
		assertEquals("service unavailable", copy.error.message);
	}

}
