/*
 * Binder interface for delivering an int result code and an optional Bundle. ResultCallbackStub is
 * the receiving Binder, which decodes FIRST_CALL_TRANSACTION into onReceiveResult.
 * ResultCallbackProxy is the sending side, which encodes the same layout and issues a one-way
 * transact. asInterface picks between them: a binder living in this process yields its own stub,
 * and any other binder is wrapped in a proxy. Both sides must agree on the descriptor token and on
 * the layout, which is the result code, then a 0/1 flag, then the Bundle only when the flag is 1.
 */
package app.result;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ResultCallback extends IInterface {
    void onReceiveResult(int resultCode, Bundle resultData) throws RemoteException;

    public static abstract class ResultCallbackStub extends Binder implements ResultCallback {
        /**
         * Registering under the descriptor lets queryLocalInterface in asInterface find this stub
         * for same-process binders.
         */
        public ResultCallbackStub() {
            attachInterface(this, "android.support.v4.os.IResultReceiver");
        }

        /**
         * A null binder yields null; the instanceof check keeps a local interface of another type
         * under the same descriptor from being cast.
         */
        public static ResultCallback asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }else {
                IInterface iInterface = obj.queryLocalInterface("android.support.v4.os.IResultReceiver");
                if (iInterface != null && iInterface instanceof ResultCallback) {
                    return (ResultCallback) iInterface;
                } else {
                    return new ResultCallbackProxy(obj);
                }
            }
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                // Answers descriptor queries made on a remote binder, such as
                // getInterfaceDescriptor.
                case INTERFACE_TRANSACTION: {
                    reply.writeString("android.support.v4.os.IResultReceiver");
                    return true;
                }
                case FIRST_CALL_TRANSACTION: {
                    // Reads in the proxy's write order: token check, result code, presence flag,
                    // then the Bundle only when the flag is non-zero; no reply is written because
                    // the proxy sends one-way with a null reply.
                    data.enforceInterface("android.support.v4.os.IResultReceiver");
                    onReceiveResult(data.readInt(), data.readInt() != 0 ? Bundle.CREATOR.createFromParcel(data) : null);
                    return true;
                }
                default: {
                    return super.onTransact(code, data, reply, flags);
                }
            }
        }

        /**
         * Fallback the proxy uses when transact returns false; it stays null until
         * ResultCallbackProxy.defaultImpl is assigned.
         */
        public static ResultCallback getDefaultImpl() {
            return ResultCallbackProxy.defaultImpl;
        }

        private static class ResultCallbackProxy implements ResultCallback {
            private IBinder remote;

            public static ResultCallback defaultImpl;

            ResultCallbackProxy(IBinder binder) {
                remote = binder;
            }

            @Override
            public void onReceiveResult(int resultCode, Bundle resultData) throws RemoteException {
                // The pooled Parcel is recycled in finally even if writing or transact throws.
                Parcel parcel = Parcel.obtain();
                try {
                    parcel.writeInterfaceToken("android.support.v4.os.IResultReceiver");
                    parcel.writeInt(resultCode);
                    if (resultData != null) {
                        parcel.writeInt(1);
                        resultData.writeToParcel(parcel, 0);
                    } else {
                        parcel.writeInt(0);
                    }
                    // FLAG_ONEWAY returns without waiting for the receiver; if transact reports
                    // failure, the same call goes to defaultImpl when one exists.
                    if (!remote.transact(FIRST_CALL_TRANSACTION, parcel, null, FLAG_ONEWAY)
                            && ResultCallbackStub.getDefaultImpl() != null) {
                        ResultCallbackStub.getDefaultImpl().onReceiveResult(resultCode, resultData);
                    }
                } finally {
                    parcel.recycle();
                }
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }
        }
    }
}
