package com.evvolia.dragonseal;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.lang.reflect.Method;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Every test runs with App as its application; Parse keeps its state across tests in one JVM, so
 * it is reset after each.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppSandbox {

	@After
	public void resetParse() throws Exception {
		callStatic("com.parse.ParsePlugins", "reset");
	}

	/**
	 * Calls a static no-argument method by name, even a non-public one.
	 */
	public static Object callStatic(String className, String method) throws Exception {
		Method m = Class.forName(className).getDeclaredMethod(method);
		m.setAccessible(true);
		return m.invoke(null);
	}

	/** Runs the main looper until the condition holds, for at most ten seconds. */
	public static boolean await(BooleanSupplier condition) throws InterruptedException {
		// 500 rounds × 20 ms = 10 s. Returns false on timeout, so the caller must assert the
		// result.
		for (int i = 0; i < 500; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return true;
			}
			Thread.sleep(20);
		}
		return false;
	}
}
