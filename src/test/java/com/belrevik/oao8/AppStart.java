/*
 * Follows the app's start-up chain under Robolectric. Each screen is built from the intent the
 * previous screen started, and the loop stops at the first screen that starts nothing. The guide
 * is handled by paging it and pressing its button. show idles the main looper before reading texts
 * or drawing, so pending updates appear in both.
 */
package com.belrevik.oao8;

import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belrevik.oao8.loading.LoadingActivity;
import com.belrevik.oao8.phpyun.R;

/**
 * Starts the app as a phone does, against the stand-in server: the launcher activity, then each
 * screen the app itself opens, through the guide (its button pressed once) to the home screen.
 * Prints each screen's visible texts and writes its picture to target/screens/.
 * Run: mvn -q test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {

	@BeforeClass
	public static void server() throws Exception {
		// Server.start returns the running server, whose root address is printed for reference.
		System.out.println("stand-in server at " + Server.start().root());
	}

	@Test
	public void start() throws Exception {
		Activity screen = Robolectric.buildActivity(LoadingActivity.class,
				new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
		while (screen != null) {
			final Activity shown = screen;
			// A screen whose simple name is Loading is held until its isskip preferences set
			// bCity, before it is shown or its next intent is read.
			if (shown.getClass().getSimpleName().equals("Loading")) {
				Server.until(() -> shown.getSharedPreferences("isskip", Context.MODE_PRIVATE).getBoolean("bCity", false));
			}
			show(shown);
			Intent next = shadowOf(shown).getNextStartedActivity();
			// A Loading screen that started nothing is showing the guide.
			if (next == null && shown.getClass().getSimpleName().equals("Loading")) {
				// the guide: page to its last page and press its button, as a person would
				((ViewPager) shown.findViewById(R.id.guide_activity_viewpager)).setCurrentItem(2);
				show(shown);
				shown.findViewById(R.id.guide_activity_btn).performClick();
				next = shadowOf(shown).getNextStartedActivity();
			}
			// Each screen is built fresh from the class named in the intent; the previous screen
			// is not finished or destroyed by this loop.
			screen = next == null ? null
					: Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
							.asSubclass(Activity.class), next).setup().get();
		}
	}

	private static void show(Activity activity) throws Exception {
		// Runs queued main-thread work first, so the texts and layout reflect pending updates.
		shadowOf(Looper.getMainLooper()).idle();
		View root = activity.getWindow().getDecorView().getRootView();
		StringBuilder texts = new StringBuilder();
		texts(root, texts);
		System.out.println("== " + activity.getClass().getName() + ":" + texts);
		File dir = new File("target/screens");
		dir.mkdirs();
		// Bitmap.createBitmap rejects zero sizes, so a window without a size is printed but not
		// drawn.
		if (root.getWidth() > 0 && root.getHeight() > 0) {
			Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
			root.draw(new Canvas(bitmap));
			File file = new File(dir, activity.getClass().getSimpleName() + ".png");
			// Screens of the same class, or files left by earlier runs, get -2, -3 and further
			// suffixes instead of being overwritten.
			for (int i = 2; file.exists(); i++) {
				file = new File(dir, activity.getClass().getSimpleName() + "-" + i + ".png");
			}
			FileOutputStream out = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
			System.out.println("   picture: " + file);
		}
	}

	private static void texts(View view, StringBuilder out) {
		// An invisible or gone view hides its whole subtree, so its children are skipped as well.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		// Empty texts are left out; the rest are appended depth-first in child order.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			out.append(" [").append(((TextView) view).getText()).append("]");
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				texts(((ViewGroup) view).getChildAt(i), out);
			}
		}
	}
}
