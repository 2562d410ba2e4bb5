/*
 * Opens the app's launcher activity under Robolectric with native graphics, renders its window at
 * a fixed 480x800 size and saves the rendering as a PNG, so drawing must follow measure and
 * layout.
 */
package com.evsadex.weizhuan;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * 启动示例（宿主的那一步）：按清单里的启动 intent 打开界面，截图到 target/start.png。
 * mvn test -Dtest=Start -Dweizhuan.host=http://127.0.0.1:PORT
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	@Test
	public void start() throws Exception {
		// If the manifest declares no launcher activity for the package, this intent is null and
		// the next step throws.
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.evsadex.weizhuan");
		// setup() drives the activity through create, start and resume.
		Activity activity = Robolectric.buildActivity(
				Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch)
				.setup().get();
		View decor = activity.getWindow().getDecorView();
		// EXACTLY forces 480x800 whatever the content asks for.
		decor.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		decor.layout(0, 0, 480, 800);
		// The bitmap matches the layout size, so the whole decor view fits.
		Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		// The path is relative to the working directory.
		FileOutputStream out = new FileOutputStream("target/start.png");
		// PNG is lossless.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("started " + activity.getClass().getSimpleName());
	}
}
