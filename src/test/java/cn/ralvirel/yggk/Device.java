/*
 * Drives the app under Robolectric the way a user on a device would and reads back what its
 * screens show. launch and start build activities through controllers kept in CONTROLLERS, so
 * follow can later tear down an activity that finished. runUntil and settle pump the main looper
 * while background threads run in real time, and holdTasks and finishTasks gate the serial
 * AsyncTask executor. text, dialog and png read the screen; every method idles the main looper or
 * touches views, so it belongs on the test's main thread.
 */
package cn.ralvirel.yggk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Test helper: drives the app the way a device would and reads what its screens show. */
public class Device {
	/**
	 * Keyed by object identity so each activity maps to the controller that built it; follow
	 * removes and destroys the entry of a finishing activity, and only activities built by start
	 * ever appear here.
	 */
	private static final Map<Activity, ActivityController<? extends Activity>> CONTROLLERS = new IdentityHashMap<>();

	/** Starts the activity that the manifest names as the launcher. */
	public static Activity launch() {
		Application app = RuntimeEnvironment.getApplication();
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		return start(intent);
	}

	/**
	 * Resolves the activity class from the intent's explicit component, so the intent must name
	 * one, then runs create through resume with setup and records the controller.
	 */
	public static Activity start(Intent intent) {
		try {
			Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName())
					.asSubclass(Activity.class);
			ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
			CONTROLLERS.put(controller.get(), controller);
			return controller.get();
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Runs the main looper, one simulated second at a time, while background tasks finish in
	 * real time, until done holds (false after 20 s of real time).
	 */
	public static boolean runUntil(BooleanSupplier done) {
		// The deadline is real time: each pass advances the simulated clock by one second but
		// sleeps only 100 ms, so a task posted with a 3 s delay runs on the third pass, after
		// about 0.3 s of real time.
		long end = System.currentTimeMillis() + 20000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean()) {
				return true;
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
			sleep(100);
		}
		return false;
	}

	/** Runs the main looper for about the given real time, so started tasks can finish. */
	public static void settle(long millis) {
		// With millis 0 the loop body never runs and only the final idle below happens, which is
		// how tests use settle(0) to flush posted work once.
		for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; ) {
			shadowOf(Looper.getMainLooper()).idle();
			sleep(50);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Scrolls the list to its top and pulls it down with a finger. */
	public static void pullDown(ListView list) {
		list.setSelection(0);
		runUntil(() -> list.getFirstVisiblePosition() <= 1);
		// The gesture goes to the list's parent rather than the list: one down, move and up at x
		// 100 from y 50 to y 200, a 150 px pull over 100 ms.
		View pull = (View) list.getParent();
		long now = SystemClock.uptimeMillis();
		pull.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 50, 0));
		pull.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, 100, 200, 0));
		pull.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, 100, 200, 0));
	}

	/** Holds the app's background tasks, which run one after another, until the latch is counted down. */
	public static CountDownLatch holdTasks() {
		CountDownLatch hold = new CountDownLatch(1);
		// Queued on the serial executor, this job blocks its one-at-a-time queue, so every
		// AsyncTask started later with execute waits behind it until the caller counts the latch
		// down; an interrupt ends the hold early.
		AsyncTask.SERIAL_EXECUTOR.execute(() -> {
			try {
				hold.await();
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		});
		return hold;
	}

	/** Waits for the background tasks started so far; with hand true their results then reach the screens. */
	public static void finishTasks(boolean hand) {
		CountDownLatch done = new CountDownLatch(1);
		// The serial executor runs jobs in order, so this countDown runs only after every job
		// queued before it has finished.
		AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
		try {
			if (!done.await(15, TimeUnit.SECONDS)) {
				throw new AssertionError("background tasks still running");
			}
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		}
		if (hand) {
			// AsyncTask results are posted to the main looper, so idling it runs their completion
			// callbacks on the screens.
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** Waits for from to start another activity, and starts that one; from is destroyed if it finished. */
	public static Activity follow(Activity from) {
		Intent[] next = new Intent[1];
		// The one-element array lets the lambda keep the intent it found; getNextStartedActivity
		// removes what it returns, so the intent is read only once.
		if (!runUntil(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null)) {
			throw new AssertionError(from.getClass().getSimpleName() + " started no activity");
		}
		// Ends the finishing activity's lifecycle through its recorded controller, which requires
		// from to have been started by start or launch.
		if (from.isFinishing()) {
			CONTROLLERS.remove(from).pause().stop().destroy();
		}
		return start(next[0]);
	}

	public static Dialog dialog() {
		// Only the most recently created dialog is checked; if it was dismissed the result is null
		// even when an older dialog still shows.
		Dialog dialog = ShadowDialog.getLatestDialog();
		return dialog != null && dialog.isShowing() ? dialog : null;
	}

	/** The text of every shown view, one a line; a WebView gives its URL. */
	public static String text(View view) {
		StringBuilder out = new StringBuilder();
		collect(view, out);
		return out.toString();
	}

	private static void collect(View view, StringBuilder out) {
		// isShown is false when the view or any ancestor is not visible, so a hidden subtree is
		// skipped whole.
		if (!view.isShown()) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			out.append(((TextView) view).getText()).append('\n');
		} else if (view instanceof WebView) {
			out.append("[web page ").append(((WebView) view).getUrl()).append("]\n");
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collect(group.getChildAt(i), out);
			}
		}
	}

	/** Saves what view shows as target/screens/name.png (real pixels only with NATIVE graphics). */
	public static File png(View view, String name) throws IOException {
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		File file = new File("target/screens", name + ".png");
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return file;
	}

	private static void sleep(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}
}
