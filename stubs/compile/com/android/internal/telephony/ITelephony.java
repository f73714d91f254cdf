/*
 * Stand-in for the MediaTek ITelephony binder interface: a compile-time declaration of the
 * members NoteAlertService uses. At run time Android's own ITelephony is loaded, and
 * getPreciseCallState is answered by the device stand-in in stubs/device.
 */
package com.android.internal.telephony;

import android.os.IBinder;
import android.os.RemoteException;

public interface ITelephony {

	int getPreciseCallState() throws RemoteException;

	abstract class Stub implements ITelephony {
		public static ITelephony asInterface(IBinder binder) {
			// Always null here, unlike a generated AIDL Stub, which returns a proxy for a non-null
			// binder.
			return null;
		}
	}
}
