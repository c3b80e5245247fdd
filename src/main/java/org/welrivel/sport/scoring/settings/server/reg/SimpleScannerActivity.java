/*
 * Screen that hosts a QrScannerView below a toolbar with an up button. The camera runs only while
 * the activity is in the foreground.
 */
package org.welrivel.sport.scoring.settings.server.reg;

import android.os.Bundle;
import android.view.ViewGroup;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import org.welrivel.sport.scoring.referee.R;
import org.welrivel.sport.scoring.settings.server.ui.ServerPreferenceActivity;

import qrcode.QrCodeParser;

public class SimpleScannerActivity extends AppCompatActivity implements QrScannerView.ResultHandler {

	public QrScannerView scannerView;
	public QrCodeParser qrParser;

	/**
	 * Static, and read by QrScannerView when it starts a RegistrationTask, so it must be set
	 * before a code is scanned.
	 */
	public static ServerPreferenceActivity serverPreferenceActivity;

	@Override
	public void onCreate(Bundle state) {
		super.onCreate(state);
		setContentView(R.layout.activity_simple_scanner);
		Toolbar toolbar = findViewById(R.id.qr_toolbar);
		setSupportActionBar(toolbar);
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(true);
		}
		this.qrParser = new QrCodeParser();

		ViewGroup contentFrame = findViewById(R.id.content_frame);
		scannerView = new QrScannerView(this);
		contentFrame.addView(scannerView);
	}

	@Override
	public void onPause() {
		super.onPause();
		// Stops the camera so it is not held while the activity is paused.
		scannerView.stopCamera();
	}

	@Override
	public void onResume() {
		super.onResume();        
		// Set again on each resume because a decoded frame clears it. Setting it before
		// startCamera lets the first frames be handled.
		scannerView.setResultHandler(this);
		scannerView.startCamera();
	}

}
