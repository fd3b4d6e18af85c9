/*
 * Wraps a result callback so it can be passed in a Parcel as a binder. writeToParcel lazily
 * creates a local CallbackStub and writes its binder, and the Parcel constructor on the receiving
 * side turns that binder back into a ResultCallback through asInterface. Calls arriving on the
 * stub go to onReceiveResult, posted through handler when one is set and otherwise run on the
 * calling thread.
 */
package app.result;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcel;
import android.os.Parcelable;

@SuppressLint("BanParcelableUsage")
public class ParcelableResultReceiver implements Parcelable {

    final Handler handler;
    ResultCallback stub;

    /**
     * Empty hook that subclasses override to handle results delivered through the stub.
     */
    protected void onReceiveResult(int resultCode, Bundle resultData) {
    }

    /**
     * Receiving side: handler is null and stub is whatever asInterface returns for the written
     * binder, so a later writeToParcel writes that same binder again instead of making a new stub.
     */
    ParcelableResultReceiver(Parcel in) {
        handler = null;
        stub = ResultCallback.ResultCallbackStub.asInterface(in.readStrongBinder());
    }

    public static final Creator<ParcelableResultReceiver> CREATOR = new Creator<ParcelableResultReceiver>() {
        @Override
        public ParcelableResultReceiver createFromParcel(Parcel in) {
            return new ParcelableResultReceiver(in);
        }

        @Override
        public ParcelableResultReceiver[] newArray(int size) {
            return new ParcelableResultReceiver[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Synchronized so that concurrent writes create only one CallbackStub, and every parcel of
        // this object carries the same binder.
        synchronized (this) {
            if (stub == null) {
                stub = new CallbackStub();
            }
            dest.writeStrongBinder(stub.asBinder());
        }
    }

    class CallbackStub extends ResultCallback.ResultCallbackStub {
        @Override
        public void onReceiveResult(int resultCode, Bundle resultData) {
            if (handler != null) {
                handler.post(new ResultRunnable(resultCode, resultData));
            } else {
                ParcelableResultReceiver.this.onReceiveResult(resultCode, resultData);
            }
        }
    }

    class ResultRunnable implements Runnable {
        final int resultCode;
        final Bundle resultData;

         ResultRunnable(int resultCode, Bundle resultData) {
            this.resultCode = resultCode;
            this.resultData = resultData;
        }

        @Override
        public void run() {
            ParcelableResultReceiver.this.onReceiveResult(resultCode, resultData);
        }
    }
}
