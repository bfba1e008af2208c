/*
 * Defines a Binder interface for sending frames to a remote service, exchanging a buffer with it,
 * and registering a listener for incoming data. Callers get an implementation through
 * Stub.asInterface. In the service's own process that is the Stub itself; elsewhere it is a Proxy
 * that writes each call into a Parcel, transacts it under a code and reads the reply.
 * Stub.onTransact decodes the same codes and fields in the same order and calls the concrete
 * implementation. Every request starts with the interface token, which onTransact checks before it
 * reads any argument.
 */
package android.talmeria.arqII;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IArqManager extends IInterface {

	public abstract static class Stub extends Binder implements IArqManager {
		private static final String DESCRIPTOR = "android.talmeria.arqII.IArqManager";

		/**
		 * Proxy and onTransact share these codes. Changing one side without the other routes calls
		 * to the wrong method.
		 */
		static final int TRANSACTION_arqSendReceive = 1;
		static final int TRANSACTION_arqSendFrame = 2;
		static final int TRANSACTION_registerListener = 3;
		static final int TRANSACTION_unregisterListener = 4;

		/**
		 * Construct the stub and attach it to the interface.
		 */
		public Stub() {

			this.attachInterface(this, DESCRIPTOR);

		}

		/**
		 * Cast an IBinder object into an IArqManager interface, generating
		 * a proxy if needed.
		 */
		public static IArqManager asInterface(IBinder obj) {

			if ((obj == null)) {
				return null;
			}

			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);

			// A non-null local interface means the binder lives in this process, so calls reach
			// the object directly without marshalling.
			if (((iin != null) && (iin instanceof IArqManager))) {

				return ((IArqManager) iin);

			}

			return new Proxy(obj);

		}

		@Override
		public IBinder asBinder() {

			return this;

		}

		@Override
		public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {

			switch (code) {
			// INTERFACE_TRANSACTION is the framework's query for the descriptor; the reply lets a
			// client check which interface the binder implements.
			case INTERFACE_TRANSACTION: {
				reply.writeString(DESCRIPTOR);
				return true;
			}

			case TRANSACTION_arqSendReceive: {
				data.enforceInterface(DESCRIPTOR);
				byte[] buf;
				int result = 0, sendLen, rptTimes;

				// The buffer goes both ways. The implementation may fill buf, and buf is written
				// back after the result so the Proxy can read it into the caller's array.
				buf = data.createByteArray();
				sendLen = data.readInt();
				rptTimes = data.readInt();
				result = arqSendReceive(buf, sendLen, rptTimes);
				reply.writeNoException();
				reply.writeInt(result);
				reply.writeByteArray(buf);
				break;
			}
			case TRANSACTION_arqSendFrame: {
				data.enforceInterface(DESCRIPTOR);
				int ret = arqSendFrame(data.createByteArray());
				reply.writeNoException();
				reply.writeInt(ret);
				break;
			}
			case TRANSACTION_registerListener: {
				data.enforceInterface(DESCRIPTOR);
				ArqReceiverListener listener;
				listener = ArqReceiverListener.Stub.asInterface(data.readStrongBinder());
				// The binder is read before the timeout int, matching the order in which
				// Proxy.registerListener writes them.
				registerListener(listener, data.readInt());
				reply.writeNoException();
				break;
			}
			case TRANSACTION_unregisterListener: {
				data.enforceInterface(DESCRIPTOR);
				ArqReceiverListener listener;
				listener = ArqReceiverListener.Stub.asInterface(data.readStrongBinder());
				unregisterListener(listener);
				reply.writeNoException();
				break;
			}
			default:
				// Codes not listed here fall through to Binder's own handling.
				return super.onTransact(code, data, reply, flags);
			}
			return true;
		}

		static class Proxy implements IArqManager {
			private IBinder mRemote;

			Proxy(IBinder remote) {

				mRemote = remote;

			}

			@Override
			public IBinder asBinder() {
				return mRemote;
			}

			public String getInterfaceDescriptor() {
				return DESCRIPTOR;
			}

			/**
			 * Send, Receive and Progress results.
			 * 
			 * @param inBuf
			 *            Input Frame, and with output Data
			 * @return Execute result.
			 */
			@Override
			public int arqSendReceive(byte[] inBuf, int sendTimeOut, int rptTimes) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				int _result = 0;

				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeByteArray(inBuf);
					_data.writeInt(sendTimeOut);
					_data.writeInt(rptTimes);
					mRemote.transact(Stub.TRANSACTION_arqSendReceive, _data, _reply, 0);
					// readException rethrows on the caller's side any exception the service
					// reported, before the result is read.
					_reply.readException();
					_result = _reply.readInt();
					// Copies the returned buffer into inBuf in place, so the reply array must be
					// the same length as inBuf or the read fails.
					_reply.readByteArray(inBuf);

				} finally {

					// Both parcels come from a pool. They are recycled in finally so they go back
					// to the pool even when transact or readException throws.
					_reply.recycle();
					_data.recycle();

				}
				return _result;
			}

			@Override
			public int arqSendFrame(byte[] data) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				int ret;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeByteArray(data);
					mRemote.transact(Stub.TRANSACTION_arqSendFrame, _data, _reply, 0);
					_reply.readException();
					ret = _reply.readInt();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
				return ret;
			}

			@Override
			public void registerListener(ArqReceiverListener mListener, int timeout) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					// A null listener is sent as a null binder, which onTransact turns back into
					// null through asInterface.
					_data.writeStrongBinder((mListener != null) ? mListener.asBinder() : null);
					_data.writeInt(timeout);
					mRemote.transact(Stub.TRANSACTION_registerListener, _data, _reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public void unregisterListener(ArqReceiverListener mListener) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeStrongBinder((mListener != null) ? mListener.asBinder() : null);
					mRemote.transact(Stub.TRANSACTION_unregisterListener, _data, _reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

		}
	}

	public int arqSendReceive(byte[] inBuf, int sendTimeOut, int rptTimes) throws RemoteException;

	public int arqSendFrame(byte[] data) throws RemoteException;

	public void registerListener(ArqReceiverListener mListener, int timeout) throws RemoteException;

	public void unregisterListener(ArqReceiverListener mListener) throws RemoteException;

}
