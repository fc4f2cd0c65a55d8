/*
 * Binder interface for calling back into another component with three notifications: a step
 * number, a text, and a code. The Stub runs on the receiving side and decodes incoming
 * transactions into calls on its own implementation. The Proxy runs on the calling side and packs
 * each call into a Parcel sent through the remote binder. Both sides must agree on the descriptor,
 * the transaction codes 1 to 3 and the order in which each argument is written and read.
 */
package com.belvelia.snapbridge.cmruact.ui.background;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ILSBackgroundServiceCallback extends IInterface {
    void onCode(int i) throws RemoteException;

    void onStep(int i) throws RemoteException;

    void onText(String str) throws RemoteException;

    public static abstract class Stub extends Binder implements ILSBackgroundServiceCallback {
        /**
         * Every Proxy call writes this interface token and onTransact checks it, so both sides
         * must use the same string.
         */
        private static final String DESCRIPTOR = "com.belvelia.snapbridge.cmruact.ui.background.ILSBackgroundServiceCallback";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns the object itself when the binder is local, so no marshalling is needed;
         * otherwise wraps the binder in a Proxy. A null binder gives null.
         */
        public static ILSBackgroundServiceCallback asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            IInterface queryLocalInterface = iBinder.queryLocalInterface(DESCRIPTOR);
            if (queryLocalInterface == null || !(queryLocalInterface instanceof ILSBackgroundServiceCallback)) {
                return new Proxy(iBinder);
            }
            return (ILSBackgroundServiceCallback) queryLocalInterface;
        }

        public IBinder asBinder() {
            return this;
        }

        /**
         * Codes 1, 2 and 3 map to onStep, onText and onCode, matching the codes Proxy sends; each
         * case reads exactly what Proxy wrote.
         */
        public boolean onTransact(int i, Parcel parcel, Parcel parcel2, int i2) throws RemoteException {
            switch (i) {
                case 1:
                    // enforceInterface rejects a parcel whose interface token differs from
                    // DESCRIPTOR before the argument is read.
                    parcel.enforceInterface(DESCRIPTOR);
                    onStep(parcel.readInt());
                    parcel2.writeNoException();
                    return true;
                case 2:
                    parcel.enforceInterface(DESCRIPTOR);
                    onText(parcel.readString());
                    parcel2.writeNoException();
                    return true;
                case 3:
                    parcel.enforceInterface(DESCRIPTOR);
                    onCode(parcel.readInt());
                    parcel2.writeNoException();
                    return true;
                // INTERFACE_TRANSACTION answers a descriptor query with DESCRIPTOR; any unknown
                // code goes to Binder's default handling.
                case INTERFACE_TRANSACTION:
                    parcel2.writeString(DESCRIPTOR);
                    return true;
                default:
                    return super.onTransact(i, parcel, parcel2, i2);
            }
        }

        /**
         * Caller-side implementation: each method packs its argument, sends it to the remote
         * binder and rethrows any exception the Stub reported.
         */
        static class Proxy implements ILSBackgroundServiceCallback {
            private IBinder remote;

            Proxy(IBinder iBinder) {
                this.remote = iBinder;
            }

            public IBinder asBinder() {
                return this.remote;
            }

            public final void onStep(int i) throws RemoteException {
                Parcel obtain = Parcel.obtain();
                Parcel obtain2 = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken(Stub.DESCRIPTOR);
                    obtain.writeInt(i);
                    // Flags 0 make the call synchronous, so it blocks until the Stub has replied.
                    this.remote.transact(1, obtain, obtain2, 0);
                    // readException rethrows an exception that the remote side wrote into the
                    // reply, so a remote failure reaches the caller.
                    obtain2.readException();
                } finally {
                    // Parcels come from a shared pool and are recycled in finally, so they go back
                    // to the pool even when transact throws.
                    obtain2.recycle();
                    obtain.recycle();
                }
            }

            public final void onText(String str) throws RemoteException {
                Parcel obtain = Parcel.obtain();
                Parcel obtain2 = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken(Stub.DESCRIPTOR);
                    obtain.writeString(str);
                    this.remote.transact(2, obtain, obtain2, 0);
                    obtain2.readException();
                } finally {
                    obtain2.recycle();
                    obtain.recycle();
                }
            }

            public final void onCode(int i) throws RemoteException {
                Parcel obtain = Parcel.obtain();
                Parcel obtain2 = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken(Stub.DESCRIPTOR);
                    obtain.writeInt(i);
                    this.remote.transact(3, obtain, obtain2, 0);
                    obtain2.readException();
                } finally {
                    obtain2.recycle();
                    obtain.recycle();
                }
            }
        }
    }
}
