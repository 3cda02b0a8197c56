/*
 * Defines the upload service's binder contract and both of its ends. A caller gets an
 * IUploadService from Stub.asInterface. In the service's own process that is the Stub object
 * itself, so calls are plain Java calls. In another process it is a Proxy, which writes the
 * arguments into a Parcel, sends them under a transaction code and reads back an exception status
 * and any result. On the service side, Stub.onTransact checks the interface token, reads the
 * arguments in the order the Proxy wrote them, calls the matching abstract method and writes the
 * status and result. Proxy and onTransact must stay in step on argument order, the 1/0 presence
 * flags and the transaction codes.
 */
package com.zaldavan.orm.lib.cibase.upload.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * The upload service's binder interface, as the AIDL compiler writes it.
 */
public interface IUploadService extends IInterface {
    /**
     * A null info is allowed: the Proxy sends a 0 flag in its place and the Stub passes null on to
     * the implementation.
     */
    void addTask(UploadInfo info) throws RemoteException;

    void startTask(String uploadId) throws RemoteException;

    /**
     * The boolean result crosses the binder as an int, 1 for true and 0 for false.
     */
    boolean containsTask(String uploadId) throws RemoteException;

    void setTaskShowNotify(String uploadId, boolean show) throws RemoteException;

    void setAllPaused(boolean paused) throws RemoteException;

    boolean isUploading() throws RemoteException;

    void removeTask(String uploadId) throws RemoteException;

    void cancelAll() throws RemoteException;

    /**
     * May return null; the reply then carries only a 0 flag and the Proxy returns null.
     */
    UploadInfo getTask(String uploadId) throws RemoteException;

    /**
     * Through a Proxy, the caller gets a list rebuilt from the reply; on the local Stub, it gets
     * whatever the implementation returns.
     */
    java.util.List<UploadInfo> getAllTasks() throws RemoteException;

    void stopAll() throws RemoteException;

    /**
     * Base class the service extends. It is itself the Binder handed to clients.
     */
    abstract class Stub extends Binder implements IUploadService {
        /**
         * Interface token, written first in every request and checked by onTransact. It is also
         * the key queryLocalInterface looks up, so both ends must use the same string.
         */
        private static final String DESCRIPTOR = "com.zaldavan.orm.lib.cibase.upload.aidl.IUploadService";
        /**
         * The codes run consecutively from FIRST_CALL_TRANSACTION, so getAllTasks, for example, is
         * FIRST_CALL_TRANSACTION + 9. These offsets identify each method on the wire: inserting a
         * method in the middle renumbers all later ones, and a client built against the old
         * numbers would call the wrong method.
         */
        static final int TRANSACTION_addTask = IBinder.FIRST_CALL_TRANSACTION + 0;
        static final int TRANSACTION_startTask = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_containsTask = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_setTaskShowNotify = IBinder.FIRST_CALL_TRANSACTION + 3;
        static final int TRANSACTION_setAllPaused = IBinder.FIRST_CALL_TRANSACTION + 4;
        static final int TRANSACTION_isUploading = IBinder.FIRST_CALL_TRANSACTION + 5;
        static final int TRANSACTION_removeTask = IBinder.FIRST_CALL_TRANSACTION + 6;
        static final int TRANSACTION_cancelAll = IBinder.FIRST_CALL_TRANSACTION + 7;
        static final int TRANSACTION_getTask = IBinder.FIRST_CALL_TRANSACTION + 8;
        static final int TRANSACTION_getAllTasks = IBinder.FIRST_CALL_TRANSACTION + 9;
        static final int TRANSACTION_stopAll = IBinder.FIRST_CALL_TRANSACTION + 10;

        public Stub() {
            // Registers this object under DESCRIPTOR, so queryLocalInterface on it returns the
            // object itself and asInterface can skip the Proxy.
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns null for a null binder. Otherwise it returns the local implementation or a new
         * Proxy.
         */
        public static IUploadService asInterface(IBinder obj) {
            if (obj == null) return null;
            // Finds an object only when the binder lives in this process.
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            if (local instanceof IUploadService) return (IUploadService) local;
            // The binder is remote, so it is wrapped; each call to asInterface builds a new Proxy.
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // The framework's request for the interface name carries no token, so it is answered
            // before the token check.
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            // Reads the token that writeInterfaceToken wrote and throws SecurityException if it
            // differs. It also moves the read position past the token, so the reads below start at
            // the first argument.
            data.enforceInterface(DESCRIPTOR);
            switch (code) {
                case TRANSACTION_addTask: {
                    // Reads the presence int first, then the UploadInfo fields only when it is
                    // non-zero, mirroring Proxy.addTask.
                    addTask(data.readInt() != 0 ? UploadInfo.CREATOR.createFromParcel(data) : null);
                    // The status goes before any result because every Proxy method calls
                    // readException before reading a result.
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_startTask: {
                    startTask(data.readString());
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_containsTask: {
                    boolean result = containsTask(data.readString());
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_setTaskShowNotify: {
                    // Reads in the order written: the id string, then the show flag as an int.
                    setTaskShowNotify(data.readString(), data.readInt() != 0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_setAllPaused: {
                    setAllPaused(data.readInt() != 0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_isUploading: {
                    boolean result = isUploading();
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_removeTask: {
                    removeTask(data.readString());
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_cancelAll: {
                    cancelAll();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_getTask: {
                    UploadInfo result = getTask(data.readString());
                    reply.writeNoException();
                    // A null result is sent as a single 0. Otherwise a 1 is followed by the
                    // fields. UploadInfo.writeToParcel ignores the PARCELABLE_WRITE_RETURN_VALUE
                    // flag.
                    if (result != null) {
                        reply.writeInt(1);
                        result.writeToParcel(reply, android.os.Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                }
                case TRANSACTION_getAllTasks: {
                    java.util.List<UploadInfo> result = getAllTasks();
                    reply.writeNoException();
                    // Writes the element count and then each element, the layout
                    // createTypedArrayList reads on the Proxy side.
                    reply.writeTypedList(result);
                    return true;
                }
                case TRANSACTION_stopAll: {
                    stopAll();
                    reply.writeNoException();
                    return true;
                }
                default:
                    // Codes outside this interface go to Binder.onTransact.
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements IUploadService {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                // Returns the wrapped remote binder, not the Proxy object.
                return remote;
            }

            @Override
            public void addTask(UploadInfo info) throws RemoteException {
                // Each call takes two Parcels from the pool and returns both in finally, even when
                // transact or readException throws.
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    // The token must come first because onTransact checks it before reading any
                    // argument.
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if (info != null) {
                        _data.writeInt(1);
                        info.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    // Flags 0 makes a blocking call: this thread waits until the service's
                    // onTransact has filled the reply.
                    remote.transact(Stub.TRANSACTION_addTask, _data, _reply, 0);
                    // Rethrows here an exception the service reported in its reply. Otherwise it
                    // consumes the no-exception status, so any result read starts at the right
                    // position.
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void startTask(String uploadId) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(uploadId);
                    remote.transact(Stub.TRANSACTION_startTask, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public boolean containsTask(String uploadId) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(uploadId);
                    remote.transact(Stub.TRANSACTION_containsTask, _data, _reply, 0);
                    _reply.readException();
                    // Any non-zero value counts as true, matching the 1 the Stub writes for true.
                    return _reply.readInt() != 0;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void setTaskShowNotify(String uploadId, boolean show) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(uploadId);
                    // The boolean is sent as 1 or 0; the Stub treats any non-zero value as true.
                    _data.writeInt(show ? 1 : 0);
                    remote.transact(Stub.TRANSACTION_setTaskShowNotify, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void setAllPaused(boolean paused) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(paused ? 1 : 0);
                    remote.transact(Stub.TRANSACTION_setAllPaused, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public boolean isUploading() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(Stub.TRANSACTION_isUploading, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt() != 0;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void removeTask(String uploadId) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(uploadId);
                    remote.transact(Stub.TRANSACTION_removeTask, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void cancelAll() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(Stub.TRANSACTION_cancelAll, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public UploadInfo getTask(String uploadId) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(uploadId);
                    remote.transact(Stub.TRANSACTION_getTask, _data, _reply, 0);
                    _reply.readException();
                    // A 0 flag means the service returned null, and no fields follow.
                    return _reply.readInt() != 0 ? UploadInfo.CREATOR.createFromParcel(_reply) : null;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public java.util.List<UploadInfo> getAllTasks() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(Stub.TRANSACTION_getAllTasks, _data, _reply, 0);
                    _reply.readException();
                    // Reads back the count and elements that writeTypedList wrote.
                    return _reply.createTypedArrayList(UploadInfo.CREATOR);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void stopAll() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Only the token is sent; stopAll has no arguments and no result besides the
                    // exception status.
                    remote.transact(Stub.TRANSACTION_stopAll, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }
}
