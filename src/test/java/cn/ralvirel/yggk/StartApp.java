package cn.ralvirel.yggk;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.view.View;

import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/**
 * The start command (README): launches the app from its launcher under Robolectric against the
 * stand-in server, lets the splash time pass and shows the main screen. Each screen's text is
 * printed and its picture saved under target/screens.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws IOException {
		Activity launcher = Device.launch();
		Device.settle(2000);
		show(launcher.getWindow().getDecorView(), "1-launcher");
		Device.runUntil(() -> Device.dialog() != null || launcher.isFinishing());
		Dialog dialog = Device.dialog();
		if (dialog != null) {
			// a newer version: the user declines the update and goes on
			show(dialog.getWindow().getDecorView(), "1-update-dialog");
			((AlertDialog) dialog).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		}
		Activity main = Device.follow(launcher);
		Device.settle(3000);
		show(main.getWindow().getDecorView(), "2-" + main.getClass().getSimpleName());
		assertTrue(main instanceof MainActivity);
	}

	private static void show(View view, String name) throws IOException {
		System.out.println("==== " + name + " (" + Device.png(view, name) + ")");
		System.out.print(Device.text(view));
		if (ShadowToast.getTextOfLatestToast() != null) {
			System.out.println("[toast] " + ShadowToast.getTextOfLatestToast());
		}
	}
}
