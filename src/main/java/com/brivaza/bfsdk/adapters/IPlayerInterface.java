/*
 * Defines a Binder IPC contract that drives a player by integer id: choosing the player, disposing
 * it, and switching seeking on or off. Stub is the receiving side: a Binder that reads each
 * incoming transaction code and calls the matching abstract method on itself. Proxy is the sending
 * side: it packs each call into a Parcel and sends it through a remote IBinder. asInterface
 * chooses between them, returning the local object when caller and implementation share a process
 * and a Proxy otherwise. Both sides must agree on DESCRIPTOR and on the transaction code
 * numbering.
 */
package com.brivaza.bfsdk.adapters;

import android.os.RemoteException;

public interface IPlayerInterface extends android.os.IInterface {
    public void setPlayer(int id) throws RemoteException;
    public void dispose() throws RemoteException;
    public void enableSeeking() throws RemoteException;
    public void disableSeeking() throws RemoteException;

    public static abstract class Stub extends android.os.Binder implements IPlayerInterface {
        /**
         * Interface token written at the start of every Proxy call and checked by enforceInterface
         * on the Stub side; a mismatch makes the transaction fail.
         */
        private static final String DESCRIPTOR = "com.brivaza.bfsdk.adapters.IPlayerInterface";
        /**
         * Codes count up from FIRST_CALL_TRANSACTION in declaration order, so setPlayer is +0 and
         * disableSeeking is +3. Reordering them breaks any peer that was built against the old
         * numbering.
         */
        static final int TRANSACTION_setPlayer = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);
        static final int TRANSACTION_dispose = (android.os.IBinder.FIRST_CALL_TRANSACTION + 1);
        static final int TRANSACTION_enableSeeking = (android.os.IBinder.FIRST_CALL_TRANSACTION + 2);
        static final int TRANSACTION_disableSeeking = (android.os.IBinder.FIRST_CALL_TRANSACTION + 3);

        public Stub() {
            // Registers this object under DESCRIPTOR so that queryLocalInterface in asInterface
            // can find it in the same process without going through a proxy.
            this.attachInterface(this, DESCRIPTOR);
        }

        public static IPlayerInterface asInterface(android.os.IBinder obj) {
            if (obj == null) {
                return null;
            }
            // Non-null only when the binder lives in this process and was attached with the same
            // descriptor; the object is then used directly, with no parceling.
            android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin != null && iin instanceof IPlayerInterface) {
                return ((IPlayerInterface)iin);
            }
            // A binder from another process, or one attached with a different descriptor, is
            // wrapped so that each call is marshalled across.
            return new Proxy(obj);
        }

        @Override
        public android.os.IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException {
            switch (code) {
                // Answers the framework's descriptor query without an interface check.
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_setPlayer: {
                    // Throws SecurityException if the caller's token differs from DESCRIPTOR,
                    // before any argument is read.
                    data.enforceInterface(DESCRIPTOR);
                    int id = data.readInt();
                    this.setPlayer(id);
                    // Marks success in the reply; the Proxy's readException reads this marker and
                    // rethrows if an exception was written instead.
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_dispose: {
                    data.enforceInterface(DESCRIPTOR);
                    this.dispose();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_enableSeeking: {
                    data.enforceInterface(DESCRIPTOR);
                    this.enableSeeking();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_disableSeeking: {
                    data.enforceInterface(DESCRIPTOR);
                    this.disableSeeking();
                    reply.writeNoException();
                    return true;
                }
            }
            // Unknown codes fall through to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        /**
         * Client-side wrapper; every method follows the same sequence: obtain, write the token,
         * transact, readException, recycle.
         */
        private static class Proxy implements IPlayerInterface {
            private android.os.IBinder mRemote;

            Proxy(android.os.IBinder remote) {
                mRemote = remote;
            }

            @Override
            public android.os.IBinder asBinder() {
                return mRemote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public void setPlayer(int id) throws RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    // The token must come first, because the Stub checks it with enforceInterface
                    // before it reads the int argument.
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(id);
                    // Flags 0 makes this a synchronous call: it blocks until the Stub has run
                    // setPlayer and written the reply.
                    mRemote.transact(Stub.TRANSACTION_setPlayer, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    // Recycled in finally so that the pooled Parcels are returned even when
                    // transact or readException throws.
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void dispose() throws RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_dispose, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void enableSeeking() throws RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_enableSeeking, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void disableSeeking() throws RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_disableSeeking, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }
}
