/*
 * Binder interface with a hand-written stub that turns incoming transactions into calls on its
 * three abstract methods. For each call code, onTransact checks the interface token, runs the
 * matching method and writes an exception-free reply. Unknown codes go to the Binder default
 * handling.
 */
package com.honeywell.his.ha.dc;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface StrongService extends IInterface {

    public void startPeerService() throws RemoteException;

    public void stopPeerService() throws RemoteException;

    public void basicTypes(int i, long l, boolean b, float v, double c, String s) throws RemoteException;

    public abstract class Stub extends Binder implements StrongService {

        /**
         * Attaching under the descriptor lets queryLocalInterface return this object to callers in
         * the same process.
         */
        public Stub() {
            this.attachInterface(this, "com.honeywell.his.ha.dc.StrongService");
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION:
                    reply.writeString("com.honeywell.his.ha.dc.StrongService");
                    return true;
                case TRANSACTION_startKeepAlive:
                    data.enforceInterface("com.honeywell.his.ha.dc.StrongService");
                    startPeerService();
                    reply.writeNoException();
                    return true;
                case TRANSACTION_stopKeepAlive:
                    data.enforceInterface("com.honeywell.his.ha.dc.StrongService");
                    stopPeerService();
                    reply.writeNoException();
                    return true;
                // Arguments are read in a fixed order: int, long, an int for the boolean (nonzero
                // means true), float, double, string. The caller must write them in exactly that
                // order.
                case TRANSACTION_doMixedCall:
                    data.enforceInterface("com.honeywell.his.ha.dc.StrongService");
                    int intValue = data.readInt();
                    long longValue = data.readLong();
                    boolean boolValue = data.readInt() != 0;
                    float floatValue = data.readFloat();
                    double doubleValue = data.readDouble();
                    String stringValue = data.readString();
                    basicTypes(intValue, longValue, boolValue, floatValue, doubleValue, stringValue);
                    reply.writeNoException();
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        /**
         * Codes start at FIRST_CALL_TRANSACTION: the mixed call is first, stop is next and start
         * is third, and any client must use these same values.
         */
        static final int TRANSACTION_doMixedCall = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_stopKeepAlive = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_startKeepAlive = IBinder.FIRST_CALL_TRANSACTION + 2;
    }

}
