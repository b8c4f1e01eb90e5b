/*
 * Binder interface with one call that sends four strings to another process and returns a
 * yes-or-no answer. Stub is the receiving side: asInterface picks a local object or a Proxy, and
 * onTransact unpacks a call and runs verify. Proxy writes the four strings in the order onTransact
 * reads them, so the two sides must change together.
 */
package com.xiaomi.ipc.validator;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.naga.support.ConfigStringDecoder;

public interface IRemoteValidator extends IInterface {
   boolean verify(String appId, String appToken, String miuiVersion, String firmwareVersion) throws RemoteException;

   public abstract class Stub extends Binder implements IRemoteValidator {
      public static IRemoteValidator asInterface(IBinder obj) {
         if(obj == null) {
            return null;
         }
         IInterface iin = obj.queryLocalInterface(ConfigStringDecoder.decode(""));
         // An object that lives in this process is returned as is, which skips the parcel round
         // trip; anything else is wrapped in a Proxy.
         return iin != null && iin instanceof IRemoteValidator?(IRemoteValidator)iin:new Stub.Proxy(obj);
      }

      public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
         String descriptor = ConfigStringDecoder.decode("");
         switch(code) {
         case FIRST_CALL_TRANSACTION:
            // Fails the call unless the caller wrote the matching interface token first, as Proxy
            // does.
            data.enforceInterface(descriptor);
            String _arg0 = data.readString();
            String _arg1 = data.readString();
            String _arg2 = data.readString();
            String _arg3 = data.readString();
            boolean _result = this.verify(_arg0, _arg1, _arg2, _arg3);
            reply.writeNoException();
            // The boolean travels as an int, 1 or 0, after the no-exception marker that
            // readException expects on the other side.
            reply.writeInt(_result?1:0);
            return true;
         case INTERFACE_TRANSACTION:
            reply.writeString(descriptor);
            return true;
         default:
            return super.onTransact(code, data, reply, flags);
         }
      }

       static final class Proxy implements IRemoteValidator {
         private IBinder remote;

         Proxy(IBinder remote) {
            this.remote = remote;
         }

         public IBinder asBinder() {
            return this.remote;
         }

         public boolean verify(String appId, String appToken, String miuiVersion, String firmwareVersion) throws RemoteException {
            Parcel _data = Parcel.obtain();
            Parcel _reply = Parcel.obtain();

            boolean _result;
            try {
               _data.writeInterfaceToken(ConfigStringDecoder.decode(""));
               _data.writeString(appId);
               _data.writeString(appToken);
               _data.writeString(miuiVersion);
               _data.writeString(firmwareVersion);
               // Flag 0 makes the call synchronous, so the thread waits for the reply before
               // readInt runs.
               this.remote.transact(IBinder.FIRST_CALL_TRANSACTION, _data, _reply, 0);
               _reply.readException();
                 _result = _reply.readInt() != 0;
            } finally {
               _reply.recycle();
               _data.recycle();
            }

            return _result;
         }
      }
   }
}
