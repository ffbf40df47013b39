/*
 * Checks that when the backend offers a required locator module that this host cannot load, the
 * app stops at the update-required error instead of reaching home. The test builds an in-memory
 * jar, registers it with the module offer, places the device, logs in and waits for both texts of
 * that error.
 */
package com.garnovan.taxi.android.customer.ux1;

import static com.garnovan.taxi.android.customer.ux1.AppHost.*;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ExModuleNotLoadableTest {

	@Test
	public void requiredLocatorModuleThatCannotBeLoadedEndsInTheUpdateError() throws IOException {
		// the server requires locator module 15 (the app has 14); its jar holds Android dex code, which this host cannot load
		ByteArrayOutputStream jar = new ByteArrayOutputStream();
		// The try-with-resources closes the zip stream, which writes the archive's central
		// directory before jar.toByteArray() is read.
		try (ZipOutputStream z = new ZipOutputStream(jar)) {
			z.putNextEntry(new ZipEntry("classes.dex"));
			z.write(new byte[] { 'd', 'e', 'x', '\n', '0', '3', '5', 0 });
		}
		backend().offerExModule("com.garnovan.taxi.android.lib.locator_v2.ILocSourceProvider", 15, 15,
				"com.garnovan.taxi.android.lib.locator_v2.ex.LocSourceProviderEx", jar.toByteArray());
		deviceAt(42.6977, 23.3219);
		launchLoggedIn("test@example.com", "secret");
		waitForText("Update required");
		waitForText("This version of the app is too old (code 7022). Please update it.");
	}
}
