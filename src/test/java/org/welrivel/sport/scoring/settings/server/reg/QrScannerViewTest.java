/*
 * Feeds hand-built camera preview frames to the scanner started from the server settings and
 * checks what each frame leads to. A connection code registers ref-1 and shows the success dialog;
 * any other QR text gives a toast; a blank or unreadable frame lets the next camera frame be read;
 * each server refusal shows its error dialog. openScanner has to run first, because frame needs
 * the scanner view's framing rectangle and show needs the opened camera.
 */
package org.welrivel.sport.scoring.settings.server.reg;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static testapp.TestApp.*;

import android.Manifest;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.hardware.Camera;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import app.scoring.client.ScoringClient;
import org.welrivel.sport.scoring.referee.R;
import org.welrivel.sport.scoring.settings.server.ui.ServerPreferenceActivity;
import org.welrivel.sport.scoring.ui.ScoringActivity;
import referee.server.ServerRepository;
import testapp.TestApp;

@RunWith(RobolectricTestRunner.class)
public class QrScannerViewTest {

	@Rule
	public TestApp app = new TestApp(true);

	ScoringActivity scoring;
	ServerPreferenceActivity settings;
	SimpleScannerActivity scanner;
	Camera camera;

	/**
	 * Opens the scanner from the server settings' scan button, the camera facing back and turned
	 * by orientation degrees.
	 */
	void openScanner(int orientation) throws Exception {
		// Added as camera 0 before the scanner starts, so the scanner finds a back camera with
		// this orientation.
		Camera.CameraInfo info = new Camera.CameraInfo();
		info.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
		info.orientation = orientation;
		ShadowCamera.addCameraInfo(0, info);
		settings = openSettings();
		scoring = (ScoringActivity) ScoringClient.instance.activity;
		// Granted up front, so startScanner goes straight to the scanner activity; the last test
		// covers the path where permission is asked for.
		shadowOf(context()).grantPermissions(Manifest.permission.CAMERA);
		settings.startScanner();
		scanner = startNext(settings, SimpleScannerActivity.class);
		// Waits up to 40 rounds of 50 ms, 2 s in all, for the scanner view's first child, idling
		// the main looper each round so work posted there runs.
		for (int i = 0; i < 40 && scanner.scannerView.getChildCount() == 0; i++) {
			Thread.sleep(50);
			idle();
		}
		// Opened here so that show and the preview callback have a camera to pass along with each
		// frame.
		camera = Camera.open(0);
	}

	/**
	 * A preview frame (640x480, luminance first) showing text as a QR code inside the framing
	 * rectangle; rotated frames are what a camera turned by 90 degrees delivers.
	 */
	byte[] frame(String text, boolean inverted, boolean rotated) throws Exception {
		// 640 x 480 luminance bytes followed by half as many again, 460800 bytes in all; 255 gives
		// a white frame, 0 a dark one when inverted.
		byte[] data = new byte[640 * 480 * 3 / 2];
		Arrays.fill(data, (byte) (inverted ? 0 : 255));
		if (text == null) {
			return data;
		}
		// For a rotated frame, the rectangle is asked for at 480 x 640, the size of the picture
		// the turned camera presents.
		Rect rect = scanner.scannerView.getFramingRectInPreview(rotated ? 480 : 640, rotated ? 640 : 480);
		// The 160 x 160 code is drawn centred on the rectangle: x and y from 0 to 159 map to the
		// centre minus 80 through the centre plus 79.
		BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 160, 160);
		for (int y = 0; y < 160; y++) {
			for (int x = 0; x < 160; x++) {
				int col = rect.centerX() - 80 + x;
				int row = rect.centerY() - 80 + y;
				// a quarter turn clockwise moves frame pixel (col, row) to (479 - row, col)
				int index = rotated ? (479 - col) * 640 + row : row * 640 + col;
				// A set module is dark (0) on a normal frame and a clear one is light; inverted
				// flips both, which gives a code printed light on dark.
				data[index] = (byte) (code.get(x, y) != inverted ? 0 : 255);
			}
		}
		return data;
	}

	void show(byte[] frame) {
		// Set before every frame, so each frame shown reports its result to the scanner activity.
		scanner.scannerView.setResultHandler(scanner);
		scanner.scannerView.onPreviewFrame(frame, camera);
		idle();
	}

	@Test
	@Config(qualifiers = "land")
	public void aConnectionCodeRegistersWithTheFirstAddressThatAnswers() throws Exception {
		openScanner(0);
		String code = app.server.connectionCode().replace("HOST_ADDRESS_1:", "HOST_ADDRESS_1:127.0.0.2\nHOST_ADDRESS_2:");
		show(frame(code, false, false));
		assertEquals("Ann", app.server.referees.get("ref-1"));
		androidx.appcompat.app.AlertDialog connected = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
		// The success message names the server, where the manual dialog's names the address.
		assertEquals("Successfully connected with server Stand-in",
				((TextView) connected.findViewById(android.R.id.message)).getText().toString());
		assertTrue(scanner.isFinishing());

		// Done finishes the settings, and the scoring screen starts ScoringActivity again.
		connected.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(settings.isFinishing());
		assertEquals(ScoringActivity.class.getName(),
				shadowOf(scoring).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void codesPrintedLightOnDarkAndTurnedInPortraitAreRead() throws Exception {
		// A camera turned by 90 degrees, in the default portrait configuration, gets a frame that
		// is both inverted and rotated.
		openScanner(90);
		show(frame(app.server.connectionCode(), true, true));
		assertEquals("Ann", app.server.referees.get("ref-1"));
	}

	@Test
	public void otherCodesAreRefusedAndEmptyFramesAskForTheNext() throws Exception {
		openScanner(0);
		// "hello" is a readable QR code but not a connection code; the scanner stays the view's
		// result handler, so scanning goes on.
		show(frame("hello", false, false));
		assertEquals("Invalid QR code. Please scan the 'Connection Code'.", ShadowToast.getTextOfLatestToast());
		assertSame(scanner, scanner.scannerView.resultHandler);

		// A blank frame holds no code; the next frame then arrives through the camera's preview
		// callback and is read.
		show(frame(null, false, false));
		shadowOf(camera).invokePreviewCallback(frame(app.server.connectionCode(), false, false));
		idle();
		assertEquals("Ann", app.server.referees.get("ref-1"));

		// so does a frame that the reader fails on with a runtime error, such as a short one
		app.server.referees.clear();
		// A fresh camera is opened for this second round.
		camera = Camera.open(0);
		// Sixteen bytes are far fewer than a 640 x 480 frame needs.
		show(new byte[16]);
		shadowOf(camera).invokePreviewCallback(frame(app.server.connectionCode(), false, false));
		idle();
		assertEquals("Ann", app.server.referees.get("ref-1"));
	}

	@Test
	public void aRefusingServerShowsItsErrorDialog() throws Exception {
		// A server is stored first, so the last case can check that failed scans leave it in
		// place.
		storeServer(CODE);
		openScanner(0);
		// A code whose TOKEN is "0000" instead of the server's code gets the generic connection
		// error.
		show(frame(app.server.connectionCode().replace("TOKEN:" + CODE, "TOKEN:0000"), false, false));
		assertEquals(settings.getString(R.string.server_connection_generic_error), errorMessage());

		app.server.operate("registration off");
		show(frame(app.server.connectionCode(), false, false));
		assertEquals(settings.getString(R.string.server_not_in_reg_mode), errorMessage());

		// A minimum client major version of 2 refuses this client; it is put back to 1 for the
		// last case.
		app.server.minClientMajor = 2;
		show(frame(app.server.connectionCode(), false, false));
		assertEquals(settings.getString(R.string.usupported_client_version_error), errorMessage());
		app.server.minClientMajor = 1;

		// no address answers: the server stored before stays
		show(frame(app.server.connectionCode().replace("127.0.0.1", "127.0.0.2"), false, false));
		assertEquals(settings.getString(R.string.server_connection_generic_error), errorMessage());
		assertEquals(CODE, ServerRepository.loadServers(settings).get(0).bssid);
	}

	@Test
	public void withoutTheCameraPermissionTheScannerWaitsForIt() throws Exception {
		settings = openSettings();
		settings.startScanner();
		assertArrayEquals(new String[] {Manifest.permission.CAMERA},
				shadowOf(settings).getLastRequestedPermission().requestedPermissions);
		shadowOf(settings).getNextStartedActivity();
		settings.onRequestPermissionsResult(1, new String[] {Manifest.permission.CAMERA},
				new int[] {PackageManager.PERMISSION_DENIED});
		assertEquals("Please grant camera permission to use the QR Scanner", ShadowToast.getTextOfLatestToast());
		settings.onRequestPermissionsResult(1, new String[] {Manifest.permission.CAMERA},
				new int[] {PackageManager.PERMISSION_GRANTED});
		assertEquals(SimpleScannerActivity.class.getName(),
				shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
	}
}
