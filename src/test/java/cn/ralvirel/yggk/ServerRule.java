/*
 * A JUnit rule that gives each test its own running StandInServer and routes the app to it through
 * system properties. before starts the server, saves each property's old value and sets the new
 * one. after lets the app's pooled background tasks finish, runs their main-looper callbacks,
 * stops the server and restores the properties.
 */
package cn.ralvirel.yggk;

import static org.robolectric.Shadows.shadowOf;

import android.os.AsyncTask;
import android.os.Looper;

import cn.ralvirel.yggk.server.StandInServer;

import java.util.concurrent.ThreadPoolExecutor;

import org.junit.rules.ExternalResource;

/**
 * Starts the stand-in server on a free loopback port and points the app at it: http.proxyHost /
 * http.proxyPort carry every http:// URL the code names to it, yggk.query.path the XML queries.
 * The previous values come back afterwards. Use: {@code @Rule public ServerRule server = new ServerRule();}
 */
public class ServerRule extends ExternalResource {
	private static final String[] KEYS = {"http.proxyHost", "http.proxyPort", "yggk.query.path"};
	private final String[] saved = new String[KEYS.length];
	private StandInServer server;

	@Override
	protected void before() throws Throwable {
		server = new StandInServer();
		int port = server.start();
		// Index-aligned with KEYS: host, port, then the query endpoint on the same port.
		String[] values = {"127.0.0.1", String.valueOf(port), "http://127.0.0.1:" + port + "/indexdo"};
		for (int i = 0; i < KEYS.length; i++) {
			saved[i] = System.getProperty(KEYS[i]);
			System.setProperty(KEYS[i], values[i]);
		}
	}

	@Override
	protected void after() {
		// The app's background tasks finish and hand on their results within this test, not the next.
		ThreadPoolExecutor tasks = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		try {
			// Waits at most 100 × 50 ms, about 5 s, for running pool threads; getActiveCount is
			// approximate and does not count queued tasks.
			for (int i = 0; i < 100 && tasks.getActiveCount() > 0; i++) {
				Thread.sleep(50);
			}
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		shadowOf(Looper.getMainLooper()).idle();
		server.stop();
		for (int i = 0; i < KEYS.length; i++) {
			// A property that was unset before is cleared, since System.setProperty rejects a null
			// value.
			if (saved[i] == null) {
				System.clearProperty(KEYS[i]);
			} else {
				System.setProperty(KEYS[i], saved[i]);
			}
		}
	}

	/** The running server: its data (changeable), the stored feedback and proposals, stop() for offline cases. */
	public StandInServer server() {
		return server;
	}
}
