/*
 * Defines a Binder callback interface for playback events, with a Stub that receives transactions
 * and a Proxy that sends them. asInterface returns the local object when the binder lives in this
 * process and otherwise wraps it in a Proxy. The Proxy writes the descriptor token and the
 * arguments into a Parcel. Stub.onTransact checks the token, reads the arguments back in the same
 * order and calls the matching method. Every Proxy call is sent one-way, so the caller gets no
 * reply and does not wait for the callee.
 */
package com.lge.music.playback;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IMediaPlaybackServiceCallback extends IInterface {

    void onPlaybackChanged(int state) throws RemoteException;
    void onQueueChanged() throws RemoteException;
    void onError(int type) throws RemoteException;

    public static abstract class Stub extends Binder implements IMediaPlaybackServiceCallback {

        /**
         * Written as the interface token by every Proxy call and checked by enforceInterface on
         * receipt, so both ends must use the same string.
         */
        private static final String DESCRIPTOR = "com.lge.music.playback.IMediaPlaybackServiceCallback";

        /**
         * These codes form the contract between Proxy and Stub; a peer built with different
         * numbers would dispatch calls to the wrong method.
         */
        static final int TRANSACTION_onPlaybackChanged = (IBinder.FIRST_CALL_TRANSACTION + 0);
        static final int TRANSACTION_onQueueChanged = (IBinder.FIRST_CALL_TRANSACTION + 1);
        static final int TRANSACTION_onError = (IBinder.FIRST_CALL_TRANSACTION + 2);

        public Stub() {
            // Registering under DESCRIPTOR lets queryLocalInterface find this object, which is how
            // asInterface skips the Proxy inside one process.
            attachInterface(this, DESCRIPTOR);
        }

        public static IMediaPlaybackServiceCallback asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }

            IInterface iBinder2 = iBinder.queryLocalInterface(DESCRIPTOR);
            // Anything other than a same-process implementation of this interface is treated as
            // remote and wrapped.
            if (iBinder2 == null || !(iBinder2 instanceof IMediaPlaybackServiceCallback)) {
                return new Proxy(iBinder);
            } else {
                return (IMediaPlaybackServiceCallback)iBinder2;
            }
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
        throws RemoteException {
            // Holds the single int sent with onPlaybackChanged, which the interface declares as
            // state.
            int trackPosition = 0;

            switch (code) {
                case INTERFACE_TRANSACTION:
                    // Answers a descriptor query without enforceInterface, since such a query
                    // carries no token.
                    reply.writeString(DESCRIPTOR);
                    return true;

                case TRANSACTION_onPlaybackChanged:
                    data.enforceInterface(DESCRIPTOR);

                    // Arguments must be read in the exact order the Proxy wrote them.
                    trackPosition = data.readInt();

                    onPlaybackChanged(trackPosition);
                    return true;

                case TRANSACTION_onQueueChanged:
                    data.enforceInterface(DESCRIPTOR);
                    onQueueChanged();
                    return true;

                case TRANSACTION_onError:
                    data.enforceInterface(DESCRIPTOR);

                    int type = data.readInt();
                    onError(type);

                    return true;

                default:
                    // Unknown codes fall through to the default Binder handling.
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements IMediaPlaybackServiceCallback {
            private IBinder mRemote;

            Proxy(IBinder iBinder) {
                mRemote = iBinder;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public void onPlaybackChanged(int trackPosition) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);

                    data.writeInt(trackPosition);

                    // FLAG_ONEWAY with a null reply means transact returns without waiting, and
                    // exceptions thrown in the remote method do not come back here.
                    mRemote.transact(Stub.TRANSACTION_onPlaybackChanged, data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    // recycle in finally returns the Parcel to the pool even when transact throws.
                    data.recycle();
                }
            }

            @Override
            public void onQueueChanged() throws RemoteException {
                Parcel data = Parcel.obtain();

                try {
                    data.writeInterfaceToken(DESCRIPTOR);

                    mRemote.transact(Stub.TRANSACTION_onQueueChanged, data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }

            @Override
            public void onError(int type) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(type);

                    mRemote.transact(Stub.TRANSACTION_onError, data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }
        }
    }
}
