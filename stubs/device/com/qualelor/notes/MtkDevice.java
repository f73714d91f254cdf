/*
 * Stand-in for a MediaTek dual-SIM phone, so that NoteAlertService runs under Robolectric.
 * Android's own TelephonyManager and ITelephony lack the MediaTek calls getCallStateGemini,
 * listenGemini and getPreciseCallState; Runner rewrites those calls in the app's classes to the
 * static methods here. The device keeps one call state for both SIMs: a test sets it with
 * setCallState, which also tells the listeners that listenGemini took.
 */
package com.qualelor.notes;

import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.android.internal.telephony.ITelephony;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;
import org.robolectric.internal.bytecode.Interceptor;
import org.robolectric.internal.bytecode.MethodRef;
import org.robolectric.internal.bytecode.MethodSignature;
import org.robolectric.util.Function;

import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class MtkDevice {

	private static int sCallState = TelephonyManager.CALL_STATE_IDLE;
	private static final List<PhoneStateListener> sListeners = new ArrayList<PhoneStateListener>();

	public static void setCallState(int state) {
		sCallState = state;
		for (PhoneStateListener listener : new ArrayList<PhoneStateListener>(sListeners)) {
			listener.onCallStateChanged(state, null);
		}
	}

	public static int getCallStateGemini(TelephonyManager manager, int simId) {
		return sCallState;
	}

	public static int getPreciseCallState(ITelephony telephony) {
		return sCallState;
	}

	public static void listenGemini(TelephonyManager manager, PhoneStateListener listener,
			int events, int simId) {
		// Each call replaces the listener's earlier registration, and events other than
		// LISTEN_CALL_STATE are dropped; unlike Android's listen, no current call state is sent
		// when a listener registers.
		sListeners.remove(listener);
		if ((events & PhoneStateListener.LISTEN_CALL_STATE) != 0) {
			sListeners.add(listener);
		}
	}

	/**
	 * Runs a test with the MediaTek calls of package com.qualelor.notes answered by MtkDevice.
	 */
	public static class Runner extends RobolectricTestRunner {

		public Runner(Class<?> testClass) throws InitializationError {
			super(testClass);
		}

		@Override
		protected Collection<Interceptor> findInterceptors() {
			List<Interceptor> all = new ArrayList<Interceptor>(super.findInterceptors());
			all.add(new GeminiInterceptor());
			return all;
		}

		@Override
		protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
			// Call sites are rewritten only in instrumented classes.
			return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
					.addInstrumentedPackage("com.qualelor.notes")
					.build();
		}
	}

	public static class GeminiInterceptor extends Interceptor {

		public GeminiInterceptor() {
			super(new MethodRef("android.telephony.TelephonyManager", "listenGemini"),
					new MethodRef("android.telephony.TelephonyManager", "getCallStateGemini"),
					new MethodRef("com.android.internal.telephony.ITelephony", "getPreciseCallState"));
		}

		@Override
		public Function<Object, Object> handle(MethodSignature signature) {
			throw new UnsupportedOperationException("Robolectric binds call sites through getMethodHandle");
		}

		@Override
		public MethodHandle getMethodHandle(String methodName, MethodType type)
				throws NoSuchMethodException, IllegalAccessException {
			// Robolectric makes this interceptor inside the sandbox, so MtkDevice here is the
			// sandbox's class, the one that the tests see.
			return MethodHandles.lookup().findStatic(MtkDevice.class, methodName, type);
		}
	}
}
