/*
 * Carries visualizer data across Binder: waveform bytes, FFT bytes, and an energy triple of two
 * longs and a float. A Stub on the receiving side decodes incoming transactions, and a Proxy on
 * the sending side encodes calls. asInterface picks between them, returning the local object in
 * the same process and a Proxy otherwise. Each Proxy method writes the descriptor token and then
 * its arguments, and sends them one-way with no reply parcel. The matching Stub case checks that
 * token, reads the values back in the same order and dispatches to the abstract method.
 */
package com.lge.music.playback;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IMediaVisualizerCallback extends IInterface {

    void onReceiveWaveForm(byte[] wave) throws RemoteException;
    void onReceiveFFT(byte[] fft) throws RemoteException;
    /**
     * The argument order is curEnergy, avgEnergy, deviation; the Stub and Proxy must read and
     * write the two longs in the same order.
     */
    void onReceiveEnergy(long curEnergy, long avgEnergy, float deviation) throws RemoteException;

    public static abstract class Stub extends Binder implements IMediaVisualizerCallback {

        /**
         * Must equal the token the Proxy writes; enforceInterface rejects any transaction carrying
         * a different one.
         */
        private static final String DESCRIPTOR = "com.lge.music.playback.IMediaVisualizerCallback";

        /**
         * The three codes are offsets 0, 1 and 2 from FIRST_CALL_TRANSACTION, and sender and
         * receiver must agree on them.
         */
        static final int TRANSACTION_onReceiveWaveForm = (IBinder.FIRST_CALL_TRANSACTION + 0);
        static final int TRANSACTION_onReceiveFFT = (IBinder.FIRST_CALL_TRANSACTION + 1);
        static final int TRANSACTION_onReceiveEnergy = (IBinder.FIRST_CALL_TRANSACTION + 2);

        /**
         * Makes this object discoverable through queryLocalInterface, so in-process callers get it
         * back directly from asInterface.
         */
        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IMediaVisualizerCallback asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }

            IInterface iBinder2 = iBinder.queryLocalInterface(DESCRIPTOR);
            // The instanceof check guards the cast below; a binder that answers with some other
            // interface type is still reached through a Proxy.
            if (iBinder2 == null || !(iBinder2 instanceof IMediaVisualizerCallback)) {
                return new Proxy(iBinder);
            } else {
                return (IMediaVisualizerCallback)iBinder2;
            }
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
        throws RemoteException {

            switch (code) {
                case INTERFACE_TRANSACTION:
                    // The descriptor query needs no token check and is answered in the reply
                    // parcel.
                    reply.writeString(DESCRIPTOR);
                    return true;

                case TRANSACTION_onReceiveWaveForm:
                    data.enforceInterface(DESCRIPTOR);

                    // createByteArray returns a fresh array of the length the sender wrote, or
                    // null when the sender wrote a null array, so onReceiveWaveForm may receive
                    // null.
                    byte[] wave = data.createByteArray();

                    onReceiveWaveForm(wave);

                    return true;

                case TRANSACTION_onReceiveFFT:
                    data.enforceInterface(DESCRIPTOR);

                    byte[] fft = data.createByteArray();

                    onReceiveFFT(fft);

                    return true;

                case TRANSACTION_onReceiveEnergy:
                    data.enforceInterface(DESCRIPTOR);

                    long curEnergy = data.readLong();
                    long avgEnergy = data.readLong();
                    // The float is read last because the Proxy writes it after both longs.
                    float deviation = data.readFloat();

                    onReceiveEnergy(curEnergy, avgEnergy, deviation);
                    return true;

                default:
                    // Codes this interface does not define go to the Binder default handling.
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements IMediaVisualizerCallback {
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
            public void onReceiveWaveForm(byte[] wave) throws RemoteException {

                // Each call takes its own pooled Parcel and releases it in finally.
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);

                    // writeByteArray records the length before the bytes, which is what lets
                    // createByteArray rebuild the array on the other side.
                    data.writeByteArray(wave);

                    // One-way transact queues the data and returns at once, so a slow receiver
                    // does not stall the code producing visualizer frames.
                    mRemote.transact(Stub.TRANSACTION_onReceiveWaveForm, data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }

            @Override
            public void onReceiveFFT(byte[] fft) throws RemoteException {
                Parcel data = Parcel.obtain();

                try {
                    data.writeInterfaceToken(DESCRIPTOR);

                    data.writeByteArray(fft);

                    mRemote.transact(Stub.TRANSACTION_onReceiveFFT, data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }

            @Override
            public void onReceiveEnergy(long curEnergy, long avgEnergy, float deviation) throws RemoteException {

                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);

                    data.writeLong(curEnergy);
                    data.writeLong(avgEnergy);
                    // Writing order here must stay curEnergy, avgEnergy, then deviation to match
                    // the reads in onTransact.
                    data.writeFloat(deviation);

                    mRemote.transact(Stub.TRANSACTION_onReceiveEnergy, data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }
        }
    }
}
