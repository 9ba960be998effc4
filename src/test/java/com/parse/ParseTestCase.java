package com.parse;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.After;

import java.util.concurrent.Callable;

/**
 * The helper every test shares: Parse is started anew by each test's Application, so it is
 * destroyed after each test; until() runs the main looper until a Parse callback has done its work.
 */
public abstract class ParseTestCase {

	@After
	public void destroyParse() {
		try {
			Parse.destroy();
		} catch (NullPointerException e) {
			// the offline queue has no connectivity notifier under Robolectric; it is dropped already
			ParseCorePlugins.getInstance().reset();
			ParsePlugins.reset();
		}
	}

	public static void until(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 20000;
		while (!condition.call()) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out waiting");
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
	}
}
