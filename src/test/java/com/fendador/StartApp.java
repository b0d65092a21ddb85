/*
 * Drives the app from the launcher to the main screen under Robolectric and reports each step on
 * standard output. The order matters: the backend starts first, then the splash runs for two
 * simulated seconds, then the main activity is built from the intent the splash started. After a
 * wait for data, the visible texts are printed and the window is drawn to a PNG.
 */
package com.fendador;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fendador.activity.AppStartActivity;
import com.fendador.activity.MainActivity;

import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start, not a test (surefire's default includes skip its name): runs the app in Robolectric against the
 * replacement server, from the launcher to the main screen, prints the texts on screen and saves
 * target/start.png. Run: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		// Must come first, because it sets baochun.api.host, which the app code reads.
		TestBackend.start();
		System.out.println("server: https://" + System.getProperty("baochun.api.host"));
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		Activity splash = Robolectric.buildActivity(AppStartActivity.class, launch).setup().get();
		// Advances the main looper's clock two seconds so the splash's delayed posts run and it
		// starts its next screen.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		// If the splash started nothing within those two seconds, this is null and getComponent
		// below throws.
		Intent next = shadowOf(splash).getNextStartedActivity();
		System.out.println("start screen -> " + next.getComponent().getShortClassName());
		Activity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
		// let the news tab load from the server
		long end = System.currentTimeMillis() + 3000;
		// waitFor idles the main looper between checks, so answers posted there are handled during
		// the three seconds.
		TestBackend.waitFor(() -> System.currentTimeMillis() > end);
		// A non-null intent means the main screen launched another activity; it is only reported.
		Intent asked = shadowOf(main).getNextStartedActivity();
		if (asked != null)
			System.out.println("main screen asks for " + asked.getComponent().getShortClassName());
		View root = main.getWindow().getDecorView().getRootView();
		System.out.println("texts on screen:");
		printTexts(root);
		// Draws the decor view at its laid-out size; NATIVE graphics mode makes the canvas render
		// real pixels.
		Bitmap b = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(b));
		try (FileOutputStream o = new FileOutputStream("target/start.png")) {
			b.compress(Bitmap.CompressFormat.PNG, 100, o);
		}
		System.out.println("screenshot: target/start.png");
	}

	private static void printTexts(View v) {
		// Hidden or zero-height views are skipped along with all their children, so only what is
		// on screen is printed.
		if (!v.isShown() || v.getHeight() == 0)
			return;
		if (v instanceof TextView && ((TextView) v).getText().length() > 0)
			System.out.println("  " + ((TextView) v).getText());
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				printTexts(((ViewGroup) v).getChildAt(i));
	}
}
