/*
 * Camera view that decodes QR codes from preview frames and turns a valid connection code into a
 * server registration. Each frame is rotated for portrait screens, cropped to the framing
 * rectangle and given to a ZXing reader, first as it is and then inverted. With no result it asks
 * the camera for one more frame. With a result it clears resultHandler and, on the main thread,
 * either parses the text into ServerSettings and starts a RegistrationTask or restarts the camera.
 */
package org.welrivel.sport.scoring.settings.server.reg;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.InvertedLuminanceSource;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import config.ServerSettings;
import me.dm7.barcodescanner.core.BarcodeScannerView;
import me.dm7.barcodescanner.core.DisplayUtils;
import qrcode.QrCodeParser;

import registration.RegistrationTask;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumMap;
import java.util.List;
import java.util.regex.Matcher;

public class QrScannerView extends BarcodeScannerView {


	public static final List<BarcodeFormat> DEFAULT_FORMATS = new ArrayList<BarcodeFormat>();

    static {
        DEFAULT_FORMATS.add(BarcodeFormat.QR_CODE);
    }

	public MultiFormatReader reader;

	/**
	 * Null means DEFAULT_FORMATS. Change it through setFormats so the reader is rebuilt.
	 */
	public List<BarcodeFormat> formats;

	/**
	 * Null makes onPreviewFrame return at once, which is how scanning stops after a result.
	 */
	public ResultHandler resultHandler;


	public QrScannerView(Context context) {
		super(context);
		initReader();
	}


	public final void initReader() {
		EnumMap<DecodeHintType, Object> hint = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
		// The reader only tries the formats listed here.
		hint.put(DecodeHintType.POSSIBLE_FORMATS, getFormats());
		reader = new MultiFormatReader();
		reader.setHints(hint);
	}


	public Collection<BarcodeFormat> getFormats() {
		return formats != null ? this.formats : DEFAULT_FORMATS;
	}

	@Override
	public void onPreviewFrame(byte[] data, final Camera camera) { 
		// With no handler, no next frame is requested either.
		if(resultHandler == null) return;

		try
		{
			Camera.Parameters parameters = camera.getParameters();
			Camera.Size size = parameters.getPreviewSize();
			
			int width = size.width;
			int height = size.height;

			// Rotate the preview frame in portrait orientation:
			if(DisplayUtils.getScreenOrientation(getContext()) == Configuration.ORIENTATION_PORTRAIT)
			{
				int rotationCount = getRotationCount();
				// One or three quarter turns swap the axes, so the size passed to the cropper is
				// swapped too. For 0 or 2 turns it stays as it is.
				if(rotationCount == 1 || rotationCount == 3)
				{ 
					int temp = width;
					width = height;
					height = temp;
				}
				// Reads the size again because width and height may have been swapped above.
				Camera.Size rotatedSize = camera.getParameters().getPreviewSize();
				int rotatedWidth = rotatedSize.width;
				int rotatedHeight = rotatedSize.height;
				if(rotationCount == 1 || rotationCount == 3)
				{
					// Rotate the image data by 90 degrees per step
					for (int step = 0; step < rotationCount; step++) {
						// Each pass turns the luminance plane 90 degrees clockwise. Pixel (x, y)
						// lands at row x, column rotatedHeight - y - 1. For a 4x2 frame, pixel (3,
						// 0) goes to 3*2 + 2 - 0 - 1 = 7, the last cell of the 2x4 result. Bytes
						// past the plane stay zero.
						byte[] rotatedData = new byte[data.length];
						for (int y = 0; y < rotatedHeight; y++) {
							for (int x = 0; x < rotatedWidth; x++) {
								rotatedData[x * rotatedHeight + rotatedHeight - y - 1] = data[y * rotatedWidth + x];
							}
						}
						data = rotatedData;
						// Swaps the dimensions so the next pass reads the image just produced.
						// Three passes therefore end with swapped dimensions, which matches width
						// and height.
						int temp = rotatedWidth;
						rotatedWidth = rotatedHeight;
						rotatedHeight = temp;
					}
				}
			}

			// Null when there is no framing rectangle or the crop does not fit. In that case no
			// decode runs and the next frame is requested.
			PlanarYUVLuminanceSource source = buildLuminanceSource(data, width, height);

			Result rawResult = null;

			if (source != null) {
				BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(source));
				try {
					// A frame without a readable code throws, which is caught here and leaves
					// rawResult null.
					rawResult = reader.decodeWithState(bitmap);
				} catch (ReaderException | NullPointerException | ArrayIndexOutOfBoundsException e) {
					// no code found in this frame
				} finally {
					// Resets after each attempt so state from this try does not carry into the
					// inverted try or later frames.
					reader.reset();
				}

				if (rawResult == null) {
					// Retry with the inverted image
					InvertedLuminanceSource invertedSource = new InvertedLuminanceSource(source);
					// Inverting swaps light and dark, so codes printed light on dark can also be
					// read.
					bitmap = new BinaryBitmap(new HybridBinarizer(invertedSource));
					try {
						rawResult = reader.decodeWithState(bitmap);
					} catch (ReaderException | NullPointerException | ArrayIndexOutOfBoundsException e) {
						// no code found in this frame
					} finally {
						reader.reset();
					}
				}
			}

			if (rawResult != null) {
				final Result result = rawResult;
				// Set the result handler to null to discard subsequent calls to
				// onPreviewFrame.                
				Handler handler = new Handler(Looper.getMainLooper());
				// The toast, camera and activity work below runs on the main looper.
				handler.post(new Runnable() {
					@Override
					public void run() {
						ResultHandler tmpResultHandler = resultHandler;
						// Clearing the field first makes later frames return early. Results
						// already posted from earlier frames find null here and do nothing.
						resultHandler = null;

						stopCameraPreview();
						if (tmpResultHandler != null) {
							// The handler must be a SimpleScannerActivity; any other ResultHandler
							// makes this cast throw.
							SimpleScannerActivity scannerActivity = (SimpleScannerActivity)tmpResultHandler; 
							
							ServerSettings server = null;
							String text = result.getText();
							// Strip a leading byte order mark
							if (text.startsWith("\ufeff")) {
								text = text.substring(1);
							}
							Matcher matcher = QrCodeParser.HEADER_PATTERN.matcher(text);
							// The header must start at position 0; a match further into the text
							// is rejected.
							if (matcher.find() && matcher.start() == 0) {
								String name = QrCodeParser.matchSingleField("NAME:", text, '\n', false);
								if (name != null && !name.isEmpty()) {
									String organization = QrCodeParser.matchSingleField("ORG:", text, '\n', false);
									String token = QrCodeParser.matchSingleField("TOKEN:", text, '\n', false);
									// A missing TOKEN field becomes "notauth".
									String authToken = token == null ? "notauth" : token;
									// Collects every field whose key starts with HOST_ADDRESS_.
									String[] addresses = QrCodeParser.matchFields("HOST_ADDRESS_", text, '\n', true);
									String port = QrCodeParser.matchSingleField("HOST_PORT:", text, '\n', true);
									// Without HOST_PORT no server is built, and the code counts as
									// invalid.
									if (port != null && !name.isEmpty()) {
										server = new ServerSettings(name, organization, authToken, addresses, port);
									}
								}
							}
							if (server != null) {
								Toast.makeText(scannerActivity, "Server Name: " + server.serverName +
										", Server IP addresses:" + server.servers.length, Toast.LENGTH_SHORT).show();
								// Passes the static serverPreferenceActivity, which must be set
								// before scanning.
								new RegistrationTask(scannerActivity, server, scannerActivity.serverPreferenceActivity).execute();

							} else {
								// resultHandler was cleared above, so the handler is attached
								// again and the camera restarted for scanning to go on.
								scannerActivity.scannerView.stopCamera();
								scannerActivity.scannerView.setResultHandler(scannerActivity);
								scannerActivity.scannerView.startCamera();
								
								Toast.makeText(scannerActivity, "Invalid QR code. Please scan the 'Connection Code'.",  Toast.LENGTH_SHORT).show();
							}
						}
					}
				});
			} else {
				// No code was found, so it asks for exactly one more frame and decoding runs one
				// frame at a time.
				camera.setOneShotPreviewCallback(this);
			}
		} catch(RuntimeException e) {
			Log.e("ZXingScannerView", e.toString(), e);
		}
	}

	/**
	 * Crops the frame to the viewfinder's framing rectangle, scaled from view coordinates to
	 * preview coordinates. Null when no framing rectangle or view size is available yet.
	 */
	public PlanarYUVLuminanceSource buildLuminanceSource(byte[] data, int width, int height) {
		// The framing rectangle scaled to preview coordinates, computed once and cached
		Rect rect = getFramingRectInPreview(width, height);
		if (rect == null) {
			return null;
		}
		PlanarYUVLuminanceSource source = null;

		try {
			// A crop that does not fit inside width by height throws. The exception is swallowed,
			// so null comes back.
			source = new PlanarYUVLuminanceSource(data, width, height, rect.left, rect.top,
					rect.width(), rect.height(), false);
		} catch(Exception e) {}

		return source; 
	}

	public void setFormats(List<BarcodeFormat> formats) {
		this.formats = formats;
		// Rebuilds the reader so its hints use the new list.
		initReader();
	}

	public void setResultHandler(ResultHandler resultHandler) {
		this.resultHandler = resultHandler;
	}

	/**
	 * Empty marker. onPreviewFrame casts the handler to SimpleScannerActivity.
	 */
	public interface ResultHandler {
	}
}
