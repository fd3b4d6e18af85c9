/*
 * Checks that a receiver read back from a parcel forwards results to the instance that wrote it. A
 * result sent through the copy's stub must land in the writer's onReceiveResult override, which
 * stores it in this test's fields.
 */
package app.result;

import static org.junit.Assert.assertEquals;

import android.os.Bundle;
import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ParcelableResultReceiverTest {
    private int code;
    private Bundle data;

    @Test
    public void aCopyReadFromAParcelDeliversToTheWriter() throws Exception {
        // The constructor reads from a parcel, so this parcel is built to hold a single null
        // binder, rewound to position 0.
        Parcel empty = Parcel.obtain();
        empty.writeStrongBinder(null);
        empty.setDataPosition(0);
        ParcelableResultReceiver writer = new ParcelableResultReceiver(empty) {
            @Override
            protected void onReceiveResult(int resultCode, Bundle resultData) {
                code = resultCode;
                data = resultData;
            }
        };

        Parcel parcel = Parcel.obtain();
        writer.writeToParcel(parcel, 0);
        // The parcel must be rewound before reading; otherwise createFromParcel would start at the
        // end of the written data.
        parcel.setDataPosition(0);
        ParcelableResultReceiver copy = ParcelableResultReceiver.CREATOR.createFromParcel(parcel);
        Bundle result = new Bundle();
        result.putString("place", "Home");
        copy.stub.onReceiveResult(7, result);

        assertEquals(7, code);
        assertEquals("Home", data.getString("place"));
    }
}
