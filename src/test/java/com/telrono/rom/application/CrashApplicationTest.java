/*
 * Checks under Robolectric that the started application installs the shared crash handler as the
 * JVM-wide default. It also checks that this handler passes each uncaught exception to whichever
 * default was set before it, even after the application starts a second time.
 */
package com.telrono.rom.application;

import static org.junit.Assert.*;

import com.telrono.rom.util.DefaultExceptionHandler;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CrashApplicationTest {

	@Test
	public void startInstallsTheCrashHandlerWhichHandsOnToThePreviousOne() {
		assertTrue(RuntimeEnvironment.getApplication() instanceof CrashApplication);
		assertNotNull(CrashApplication.getDownLoadItem());
		Thread.UncaughtExceptionHandler installed = Thread.getDefaultUncaughtExceptionHandler();
		assertSame(DefaultExceptionHandler.getInstance(), installed);

		// A recording handler is set first, so it is the previous default that onCreate finds and
		// chains to; the list then holds whatever the crash handler forwards.
		final List<Throwable> seen = new ArrayList<Throwable>();
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> seen.add(e));
		try {
			CrashApplication app = (CrashApplication) RuntimeEnvironment.getApplication();
			app.onCreate();
			app.onCreate(); // a second start must not make the handler its own previous one
			RuntimeException crash = new RuntimeException("crash");
			Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);
			assertSame(crash, seen.get(0));
		} finally {
			// Restores the handler captured on entry, so later tests in the same JVM see the
			// application's own handler again.
			Thread.setDefaultUncaughtExceptionHandler(installed);
		}
	}
}
