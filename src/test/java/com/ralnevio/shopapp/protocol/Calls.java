/*
 * Test helpers that submit a SoapAction through the ProtocolManager singleton and block the test
 * thread until the action's listener reports back. While waiting, they run the Robolectric main
 * looper and sleep in 20 ms steps, for at most 500 rounds. call returns the parsed result and
 * fails on an error or no reply. error returns the error code and fails on success or no reply.
 * Each helper replaces the listener already set on the action, so the same action can be reused
 * for several calls.
 */
package com.ralnevio.shopapp.protocol;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ralnevio.shopapp.protocol.base.ProtocolManager;
import com.ralnevio.shopapp.protocol.base.SoapAction;

import org.robolectric.shadows.ShadowLooper;

/** Submits an action through ProtocolManager and waits (10 s at most) for its listener. */
public final class Calls {
	private Calls() {
	}

	public static <T> T call(SoapAction<T> action) {
		// Slot 0 holds the result and slot 1 the outcome; a null outcome means no callback has
		// come yet, which is what the wait loop tests.
		final Object[] box = new Object[2];
		action.setActionListener(new SoapAction.ActionListener<T>() {
			@Override
			public void onSucceed(T result) {
				box[0] = result;
				box[1] = "ok";
			}

			@Override
			public void onError(int resultCode) {
				box[1] = "error " + resultCode;
			}
		});
		assertTrue(ProtocolManager.getProtocolManager().submitAction(action));
		// 500 rounds of 20 ms give the 10 s limit; idleMainLooper runs what is queued on the main
		// looper, so a callback posted there gets its turn between sleeps.
		for (int i = 0; i < 500 && box[1] == null; i++) {
			ShadowLooper.idleMainLooper();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		// The message is null after a timeout and "error N" after onError, so the failure text
		// tells the two apart.
		if (!"ok".equals(box[1])) {
			fail("no reply: " + box[1]);
		}
		@SuppressWarnings("unchecked")
		T result = (T) box[0];
		return result;
	}

	/** The listener's error code, or fails when the call succeeds or nothing comes. */
	public static int error(SoapAction<?> action) {
		// One-element arrays let the anonymous listener write values the waiting method can read.
		final int[] code = { 0 };
		final boolean[] done = { false };
		setErrorListener(action, code, done);
		assertTrue(ProtocolManager.getProtocolManager().submitAction(action));
		for (int i = 0; i < 500 && !done[0]; i++) {
			ShadowLooper.idleMainLooper();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		assertTrue("no onError", done[0]);
		return code[0];
	}

	private static <T> void setErrorListener(SoapAction<T> action, final int[] code, final boolean[] done) {
		action.setActionListener(new SoapAction.ActionListener<T>() {
			@Override
			public void onSucceed(T result) {
				// fail throws on whichever thread runs the listener, so a success surfaces as an
				// assertion error rather than a code.
				fail("expected onError, got " + result);
			}

			@Override
			public void onError(int resultCode) {
				code[0] = resultCode;
				done[0] = true;
			}
		});
	}
}
