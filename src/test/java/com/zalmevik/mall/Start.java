package com.zalmevik.mall;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;

import com.zalmevik.JsCallback;
import com.zalmevik.hiclass.Backend;
import com.zalmevik.xtw.CustomPandoraEntry;

import io.dcloud.feature.uniapp.common.UniSDKInstance;
import io.dcloud.share_ali.ShareModule;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * The program's start with Robolectric as its host (README: "Start the program"). It launches the
 * manifest's launcher as the system would, answers the consent dialog with accept, follows each
 * Activity the program starts, and on the uni-app page (CustomPandoraEntry) does the uni-app host's
 * part: ShareModule.schoolLogin, with the stand-in backend started on stubs/server/data and the
 * client pointed at it. It draws every screen it reaches to target/screens/NN-name.png and prints
 * one line per screen. Not part of the test run: surefire's default includes skip it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Start {
	private final File screens = new File("target/screens");
	private int count;

	@Test
	public void start() throws IOException {
		screens.mkdirs();
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager()
				.queryIntentActivities(launcher, 0);
		Intent next = launcher.setClassName(launcher.getPackage(), found.get(0).activityInfo.name);
		StandInServer server = null;
		while (next != null) {
			Activity activity = launch(next);
			settle();
			Dialog dialog = ShadowDialog.getLatestDialog();
			boolean consent = dialog != null && dialog.isShowing()
					&& dialog.findViewById(R.id.policy_dialog_y) != null;
			draw(activity, dialog != null && dialog.isShowing() ? dialog : null);
			if (consent) {
				System.out.println("     accept the consent dialog");
				dialog.findViewById(R.id.policy_dialog_y).performClick();
				ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
			}
			next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			if (next == null && activity instanceof CustomPandoraEntry) {
				server = Backend.pointAt(new StandInServer(new File("stubs/server/data")).start());
				next = schoolLogin(activity);
			}
		}
		if (server != null) {
			server.stop();
		}
	}

	/** The uni-app host's part, as its JS does: ShareModule.schoolLogin on the page's Activity. */
	private static Intent schoolLogin(Activity page) {
		System.out.println("     uni-app: ShareModule.schoolLogin(\"7388629\", \"host-token\", \"{}\", callback)");
		ShareModule module = new ShareModule();
		module.mUniSDKInstance = new UniSDKInstance(page);
		module.schoolLogin("7388629", "host-token", "{}", new JsCallback());
		for (int i = 0; i < 100; i++) {
			settle();
			Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			if (next != null || ShadowToast.getTextOfLatestToast() != null) {
				if (next == null) {
					System.out.println("     toast: " + ShadowToast.getTextOfLatestToast());
				}
				return next;
			}
		}
		return null;
	}

	/** Lets the replies of the requests a screen sent arrive on the main thread. */
	private static void settle() {
		for (int i = 0; i < 10; i++) {
			ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
	}

	@SuppressWarnings("unchecked")
	private static Activity launch(Intent intent) {
		try {
			Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
			return Robolectric.buildActivity(type, intent).setup().get();
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	private void draw(Activity activity, Dialog dialog) throws IOException {
		View root = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		root.draw(canvas);
		if (dialog != null) {
			View window = dialog.getWindow().getDecorView();
			canvas.drawColor(Color.argb(0x99, 0, 0, 0));
			canvas.translate((root.getWidth() - window.getWidth()) / 2f, (root.getHeight() - window.getHeight()) / 2f);
			window.draw(canvas);
		}
		String name = String.format("%02d-%s%s", ++count, activity.getClass().getSimpleName(), dialog != null ? "-dialog" : "");
		File file = new File(screens, name + ".png");
		try (OutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("[screen] " + name + " -> " + file.getPath());
	}
}
