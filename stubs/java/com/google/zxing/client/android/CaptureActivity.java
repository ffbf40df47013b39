// Stand-in for the barcode scanner's CaptureActivity that the proxy activity loads by this name (the 2.x scanners that had it are not served): it hands on to the served scanner of zxing-android-embedded (com.journeyapps.barcodescanner.CaptureActivity) and gives the text that scanner returns (SCAN_RESULT) back as PARSED_URI.
package com.google.zxing.client.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class CaptureActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState == null) startActivityForResult(new Intent(this, com.journeyapps.barcodescanner.CaptureActivity.class), 1);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		setResult(resultCode, data == null ? null : new Intent().putExtra("PARSED_URI", data.getStringExtra(Intents.Scan.RESULT)));
		finish();
	}
}
