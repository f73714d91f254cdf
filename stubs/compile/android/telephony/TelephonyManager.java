/*
 * Stand-in for the MediaTek dual-SIM ("Gemini") TelephonyManager: a compile-time declaration of
 * the members NoteAlertService uses. At run time Android's own TelephonyManager is loaded, and
 * the MediaTek-only calls are answered by the device stand-in in stubs/device.
 */
package android.telephony;

import android.content.Context;

public class TelephonyManager {

	public static final int CALL_STATE_IDLE = 0;

	public TelephonyManager(Context context) {
	}

	public int getCallStateGemini(int simId) {
		// Always idle in this stub, whatever the SIM; on a MediaTek phone this call reports that
		// SIM's call state.
		return CALL_STATE_IDLE;
	}

	public void listenGemini(PhoneStateListener listener, int events, int simId) {
	}
}
