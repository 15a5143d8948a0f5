package com.ralnevio.shopapp.main;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ListAdapter;

import com.ralnevio.shopapp.Screens;
import com.ralnevio.shopapp.TestServers;
import com.ralnevio.shopapp.view.ecommerce.ECMainContainerActivity;
import com.ralnevio.shopapp.view.ecommerce.HomeActivity;
import com.chanceapp.guangjiewang.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (README, "Start"): starts the replacement servers, launches the manifest's
 * launcher activity, follows it to the home tab, prints the texts the screen shows and writes
 * target/home.png. Its name does not end in Test, so the default test run skips it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		// the app's own debug prints would bury the report: they go nowhere while it runs
		PrintStream console = System.out;
		System.setOut(new PrintStream(OutputStream.nullOutputStream(), true, "UTF-8"));
		try {
			run(console);
		} finally {
			System.setOut(console);
		}
	}

	private void run(PrintStream console) throws Exception {
		// Robolectric's native graphics set up their JNI constants (java.nio buffer classes) on first
		// use; set up on a picture or network thread they abort the JVM, so they are set up here
		Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888).copyPixelsToBuffer(java.nio.ByteBuffer.allocate(16));
		TestServers.start();
		Screens.allowTabs();
		Application app = RuntimeEnvironment.getApplication();
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		console.println("launcher: " + launch.getComponent().getClassName());
		Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup();
		Intent next = Screens.nextStarted();
		if (next == null) {
			throw new AssertionError("the launcher opened no screen");
		}
		console.println("then: " + next.getComponent().getClassName());
		final ECMainContainerActivity main = Robolectric.buildActivity(ECMainContainerActivity.class, next).setup().get();
		Screens.waitFor(() -> {
			Activity home = main.getLocalActivityManager().getCurrentActivity();
			ListAdapter banners = home instanceof HomeActivity ? ((android.widget.AbsListView) home.findViewById(R.id.viewflow_1)).getAdapter() : null;
			return banners != null && banners.getCount() > 0;
		});
		// the pictures come on other threads, and the small ad's first turn after 5 s
		final long picturesBy = System.currentTimeMillis() + 6000;
		Screens.waitFor(() -> System.currentTimeMillis() > picturesBy);
		View root = main.getWindow().getDecorView();
		console.println("home tab of " + main.getLocalActivityManager().getCurrentActivity().getClass().getName() + ":");
		for (String text : Screens.texts(root)) {
			console.println("  " + text);
		}
		Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(shot));
		File png = new File("target/home.png");
		FileOutputStream out = new FileOutputStream(png);
		shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		console.println("screenshot: " + png.getAbsolutePath());
	}
}
