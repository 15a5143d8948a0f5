// Stand-in for the camera QR scanner screen: there is no camera here, so it only says so.
package com.scan.shopapp.main;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

public class ScanCaptureActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView text = new TextView(this);
		text.setGravity(Gravity.CENTER);
		text.setText("No camera: scanning is not available");
		setContentView(text);
	}
}
