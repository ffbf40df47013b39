/*
 * Covers the main-app half of a new profile photo. After login, a generated 1280x960 JPEG is
 * served under a content URI, and tapping Change picture must start the proxy with request code
 * "20505". The test then delivers the proxy's result intent and waits for the local backend to
 * receive an upload. The uploaded bytes must decode as an image narrower than the original that
 * keeps the 4:3 ratio.
 */
package com.garnovan.taxi.android.customer.ux1;

import static com.garnovan.taxi.android.customer.ux1.AppHost.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import javax.imageio.ImageIO;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

/**
 * J33: a new profile photo: My profile, Change picture; the proxy activity (process ":default") lets the user pick an
 * image (the host's gallery) and returns its address; the app scales it down and uploads it to the stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class ProfilePhotoTest {
	private static final String USER = "test@example.com";

	@Test
	public void pickedPictureIsUploaded() throws Exception {
		backend();
		deviceAt(42.6977, 23.3219);
		ActivityController<TaxiCustomerActivityMain> app = launchLoggedIn(USER, "secret");
		waitForText("ORDER");
		Uri picture = Uri.parse("content://media/external/images/media/7");
		byte[] jpeg = jpeg(1280, 960);
		// Registering a supplier lets the app open this URI through the content resolver; each
		// open gets a fresh stream over the same bytes.
		Shadows.shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStreamSupplier(picture, () -> new ByteArrayInputStream(jpeg));

		menu("Settings", "My profile");
		tap("Change picture");
		IntentForResult toProxy = Shadows.shadowOf(MainActivityTmp.instance).getNextStartedActivityForResult();
		assertEquals(TaxiCustomerActivityExternalProxy.class.getName(), toProxy.intent.getComponent().getClassName());
		assertEquals("20505", toProxy.intent.getStringExtra("_system_requestCode"));

		// the proxy's window covers the app; then what the proxy returns for the picked picture
		app.pause().stop();
		// The code is sent as text, built as "" + RESULT_OK, which gives "-1"; the picture address
		// goes as a string too.
		Intent picked = new Intent().putExtra("_system_resultCode", "" + Activity.RESULT_OK).putExtra("picture_url", picture.toString());
		Shadows.shadowOf(MainActivityTmp.instance).receiveResult(toProxy.intent, Activity.RESULT_OK, picked);
		// Restarting and resuming the main activity brings it back to the front after the result
		// has been delivered, so the app can go on to scale and upload.
		app.restart().resume();
		waitFor("the upload", () -> backend().getProfilePhoto(USER) != null, 20000);

		byte[] uploaded = backend().getProfilePhoto(USER);
		BufferedImage image = ImageIO.read(new ByteArrayInputStream(uploaded));
		assertNotNull(image);
		// Example: a 960x720 upload passes, since 960 < 1280 and 960*3 == 720*4 == 2880. The
		// message shows the actual size if it fails.
		assertTrue(image.getWidth() + "x" + image.getHeight(), image.getWidth() < 1280 && image.getWidth() * 3 == image.getHeight() * 4);
	}

	/**
	 * Draws a w x h RGB gradient and encodes it as JPEG. Red follows x and green follows y as
	 * value*255/size, so each stays within 0..254; blue is fixed at 120.
	 */
	private static byte[] jpeg(int w, int h) throws Exception {
		BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		for (int y = 0; y < h; y++) for (int x = 0; x < w; x++) img.setRGB(x, y, (x * 255 / w) << 16 | (y * 255 / h) << 8 | 120);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "jpg", out);
		return out.toByteArray();
	}
}
