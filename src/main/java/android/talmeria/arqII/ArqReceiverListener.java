/*
 * Defines a one-method callback that can be called across processes through Android's Binder. The
 * Stub runs on the receiving side: onTransact checks the interface token, rebuilds the ArqMessage
 * from the parcel and calls actionPerformed. The Proxy runs on the calling side and writes the
 * message into a parcel for transact. Both sides mark a null message with an int 0 and a present
 * one with an int 1 followed by the message's parcel data, so the two must keep this order in
 * step.
 */
package android.talmeria.arqII;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ArqReceiverListener extends IInterface {
	public abstract void actionPerformed(ArqMessage paramArqMessage) throws RemoteException;	

	abstract class Stub extends Binder implements ArqReceiverListener {
		private static final String DESCRIPTOR = "android.talmeria.arqII.ArqReceiverListener";
		static final int TRANSACTION_actionPerformed = 1;

		public Stub() {
			attachInterface(this, DESCRIPTOR);
		}

		/**
		 * Returns the local object when the binder lives in this process, otherwise wraps it in a
		 * Proxy; a null binder gives null.
		 */
		public static ArqReceiverListener asInterface(IBinder obj) {
			ArqReceiverListener arqListener;

			if (obj == null) {
				arqListener = null;
			} else {
				IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
				if ((iin == null) || !(iin instanceof ArqReceiverListener)) {
					arqListener = new Proxy(obj);
				} else {
					arqListener = (ArqReceiverListener) iin;
				}
			}

			return arqListener;
		}

		@Override
		public IBinder asBinder() {
			return this;
		}

		@Override
		public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
			boolean res = false;
			switch(code) {
			case TRANSACTION_actionPerformed :
				data.enforceInterface(DESCRIPTOR);
				ArqMessage msg = null;
				// Reads the presence flag that the Proxy writes before the message.
				if (0 != data.readInt()) {
					msg = ArqMessage.CREATOR.createFromParcel(data);
				}
				actionPerformed(msg);
				// Records that no exception occurred; the Proxy's readException consumes this
				// marker.
				reply.writeNoException();
				res = true;
				break;
			case INTERFACE_TRANSACTION :
				reply.writeString(DESCRIPTOR);
				res = true;
				break;
			default:
				res = super.onTransact(code, data, reply, flags);
			}
			return res;
		}

		static class Proxy implements ArqReceiverListener {
			private IBinder mRemote;

			Proxy(IBinder remote) {
				mRemote = remote;
			}

			public IBinder asBinder() {
				return mRemote;
			}

			public String getInterfaceDescriptor() {
				return DESCRIPTOR;
			}

			@Override
			public void actionPerformed(ArqMessage msg) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					if (null == msg) {
						data.writeInt(0);
					} else {
						data.writeInt(1);
						msg.writeToParcel(data, 0);
					}

					// Flags 0 makes this a blocking call that returns once the remote onTransact
					// has finished.
					mRemote.transact(TRANSACTION_actionPerformed, data, reply, 0);
					reply.readException();
				} finally {
					// Both parcels go back to the pool even when transact or readException throws.
					reply.recycle();
					data.recycle();
				}
			}
		}
	}
}
