package com.garnovan.taxi.android.customer.ux1;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (README "Start"): the backend stand-in on 127.0.0.1, then the launcher activity of the
 * manifest (through the manifest's Application) until its first screen is up; prints the visible texts and
 * saves the window as target/app-start.png. Not a *Test: the normal test run leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-hdpi")
public class AppStart {

	@Test
	public void start() throws IOException {
		System.out.println("backend: " + AppHost.backend().getHttpsBaseUrl() + ", S2DM port " + AppHost.backend().getS2dmPort());
		AppHost.launch();
		ViewGroup screens = MainActivityTmp.getInstance().findViewById(R.id.hostPanelScreens);
		AppHost.waitFor("the first screen", () -> screens.getChildCount() > 0 && !AppHost.texts(MainActivityTmp.getInstance()).isEmpty(), 30000);
		AppHost.pump(500);

		View window = MainActivityTmp.getInstance().getWindow().getDecorView();
		System.out.println("screen: " + AppHost.texts(MainActivityTmp.getInstance()));
		Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
		window.draw(new Canvas(bitmap));
		File png = new File("target/app-start.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("window " + window.getWidth() + "x" + window.getHeight() + " saved as " + png.getAbsolutePath());
	}
}
