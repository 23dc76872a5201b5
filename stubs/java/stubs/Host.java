package stubs;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import java.io.File;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static org.robolectric.Shadows.shadowOf;

/**
 * Stand-in for the TV box that hosts the launcher, on Robolectric: it starts the stub server,
 * points the app at it, starts the launcher's activity as the home key does, and lets the main
 * thread run while replies come in.
 */
public class Host {

	public static StubServer startServer() throws Exception {
		StubServer server = new StubServer(new File(System.getProperty("stubs.dir", "stubs")), 0);
		server.pointApp();
		return server;
	}

	/**
	 * The activity that the package's launcher intent names, created, started and resumed.
	 */
	public static <T extends Activity> ActivityController<T> launch() throws Exception {
		return start(RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName()));
	}

	/**
	 * The activity that the intent names, created, started and resumed.
	 */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> ActivityController<T> start(Intent intent) throws Exception {
		Class<T> activityClass = (Class<T>) Class.forName(intent.getComponent().getClassName());
		return Robolectric.buildActivity(activityClass, intent).setup();
	}

	/**
	 * Runs the main thread's due tasks until done holds, for 10 s at most; false if it never did.
	 */
	public static boolean runUntil(BooleanSupplier done) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean()) {
				return true;
			}
			Thread.sleep(20);
		}
		return false;
	}

	/**
	 * Moves the main thread's clock on, running what falls due.
	 */
	public static void advance(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}
}
