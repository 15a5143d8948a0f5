package com.ralnevio.shopapp;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralnevio.shopapp.base.WiseSiteApplication;
import com.ralnevio.shopapp.protocol.Calls;
import com.ralnevio.shopapp.protocol.action.HomeAction;
import com.ralnevio.shopapp.protocol.base.SoapAction;
import com.ralnevio.shopapp.protocol.result.HomeResult;
import com.android.sdksandbox.flags.FeatureFlags;
import com.android.sdksandbox.flags.Flags;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import static org.robolectric.Shadows.shadowOf;

/** Helpers for driving the app's screens under Robolectric. */
public final class Screens {
	private Screens() {
	}

	/**
	 * Lets ActivityGroup tabs (LocalActivityManager) start their activities under Robolectric: SDK 35's
	 * ActivityThread asks the system context, which Robolectric leaves null, whether the intent is an
	 * SDK sandbox activity; with that flag off it does not ask.
	 */
	public static void allowTabs() {
		final Object flags = ReflectionHelpers.getStaticField(Flags.class, "FEATURE_FLAGS");
		if (Proxy.isProxyClass(flags.getClass())) {
			return;
		}
		Object proxy = Proxy.newProxyInstance(FeatureFlags.class.getClassLoader(), new Class<?>[] { FeatureFlags.class },
				(p, m, a) -> "sandboxActivitySdkBasedContext".equals(m.getName()) ? Boolean.FALSE : m.invoke(flags, a));
		ReflectionHelpers.setStaticField(Flags.class, "FEATURE_FLAGS", proxy);
	}

	/** Runs the main looper (its clock too) until done says yes, 10 s at most. */
	public static boolean waitFor(java.util.function.BooleanSupplier done) {
		for (int i = 0; i < 500; i++) {
			ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
			if (done.getAsBoolean()) {
				return true;
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		return false;
	}

	/** Runs the main looper for half a second, for answers that change nothing a test can wait for. */
	public static void settle() throws InterruptedException {
		for (int i = 0; i < 10; i++) {
			ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
			Thread.sleep(50);
		}
	}

	/** As waitFor(done), failing the test with what when done never holds. */
	public static void waitFor(String what, Callable<Boolean> done) {
		if (!waitFor(() -> {
			try {
				return done.call();
			} catch (Exception e) {
				throw new AssertionError(what, e);
			}
		})) {
			throw new AssertionError("timed out: " + what);
		}
	}

	/** The next activity the app started, waiting for it (10 s at most); null if none. */
	public static Intent nextStarted() {
		final Intent[] next = new Intent[1];
		waitFor(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
		return next[0];
	}

	/** The texts of the shown text views under v, in layout order. */
	public static List<String> texts(View v) {
		List<String> out = new ArrayList<String>();
		collect(v, out);
		return out;
	}

	private static void collect(View v, List<String> out) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			out.add(((TextView) v).getText().toString());
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				collect(((ViewGroup) v).getChildAt(i), out);
			}
		}
	}

	/** Starts the replacement servers and gives the app the home data of gettype under theme 5 or 6. */
	public static HomeResult home(String theme) {
		TestServers.start();
		allowTabs();
		HomeResult home = Calls.call(new HomeAction(SoapAction.ACTION_TYPE.ACTION_COMMON, "gettype"));
		WiseSiteApplication.getContext().setWiseTheme(theme);
		WiseSiteApplication.getContext().setHomeResult(home);
		return home;
	}

	/** The last broadcast the app sent. */
	public static Intent lastBroadcast() {
		List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		return sent.isEmpty() ? null : sent.get(sent.size() - 1);
	}

	/** Starts screen with intent, created, started and resumed. */
	public static <T extends Activity> T start(Class<T> screen, Intent intent) {
		return Robolectric.buildActivity(screen, intent.setClass(RuntimeEnvironment.getApplication(), screen)).setup().get();
	}

	public static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Clicks view id of a and gives the activity the click started; null if none. */
	public static Intent click(Activity a, int id) {
		a.findViewById(id).performClick();
		return shadowOf(a).getNextStartedActivity();
	}
}
