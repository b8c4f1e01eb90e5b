// Stand-in for the binder interface of the system's analytics service (outside code, not to be had here):
// only the calls that this SDK makes, in the usual AIDL shape.
package com.miui.analytics;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ICore extends IInterface {

    void trackEvent(String event) throws RemoteException;

    void trackEvents(String[] events) throws RemoteException;

    String getVersionName() throws RemoteException;

    void setDebugOn(boolean debugOn) throws RemoteException;

    abstract class Stub extends Binder implements ICore {
        static final String DESCRIPTOR = "com.miui.analytics.ICore";
        static final int TRACK_EVENT = FIRST_CALL_TRANSACTION;
        static final int TRACK_EVENTS = FIRST_CALL_TRANSACTION + 1;
        static final int GET_VERSION_NAME = FIRST_CALL_TRANSACTION + 2;
        static final int SET_DEBUG_ON = FIRST_CALL_TRANSACTION + 3;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static ICore asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof ICore) {
                return (ICore) local;
            }
            return new Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code < TRACK_EVENT || code > SET_DEBUG_ON) {
                return super.onTransact(code, data, reply, flags);
            }
            data.enforceInterface(DESCRIPTOR);
            if (code == TRACK_EVENT) {
                trackEvent(data.readString());
            } else if (code == TRACK_EVENTS) {
                trackEvents(data.createStringArray());
            } else if (code == GET_VERSION_NAME) {
                String version = getVersionName();
                reply.writeNoException();
                reply.writeString(version);
                return true;
            } else {
                setDebugOn(data.readInt() != 0);
            }
            reply.writeNoException();
            return true;
        }

        private static class Proxy implements ICore {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            private Parcel call(int code, Parcel data) throws RemoteException {
                Parcel reply = Parcel.obtain();
                try {
                    remote.transact(code, data, reply, 0);
                    reply.readException();
                    return reply;
                } catch (RuntimeException | RemoteException e) {
                    reply.recycle();
                    throw e;
                } finally {
                    data.recycle();
                }
            }

            private static Parcel request() {
                Parcel data = Parcel.obtain();
                data.writeInterfaceToken(DESCRIPTOR);
                return data;
            }

            @Override
            public void trackEvent(String event) throws RemoteException {
                Parcel data = request();
                data.writeString(event);
                call(TRACK_EVENT, data).recycle();
            }

            @Override
            public void trackEvents(String[] events) throws RemoteException {
                Parcel data = request();
                data.writeStringArray(events);
                call(TRACK_EVENTS, data).recycle();
            }

            @Override
            public String getVersionName() throws RemoteException {
                Parcel reply = call(GET_VERSION_NAME, request());
                try {
                    return reply.readString();
                } finally {
                    reply.recycle();
                }
            }

            @Override
            public void setDebugOn(boolean debugOn) throws RemoteException {
                Parcel data = request();
                data.writeInt(debugOn ? 1 : 0);
                call(SET_DEBUG_ON, data).recycle();
            }
        }
    }
}
