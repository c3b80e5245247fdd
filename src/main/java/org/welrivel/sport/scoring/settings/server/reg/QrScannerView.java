package org.welrivel.sport.scoring.settings.server.reg;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import b5.a_2;
import b5.g_2;
import b5.i_2;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.InvertedLuminanceSource;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;

import g3.l_2;

import qrcode.QrCodeParser;
import qrcode.ServerInfo;

import registration.RegistrationTask;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumMap;
import java.util.List;
import java.util.regex.Matcher;

/**
 * Decodes QR codes from camera preview frames. A valid connection code starts server registration.
 */
public class QrScannerView extends a_2 {


	/**
	 * Shared, and used whenever setFormats has not supplied a list.
	 */
	public static final List<BarcodeFormat> DEFAULT_FORMATS = new ArrayList<BarcodeFormat>();

    static {
        DEFAULT_FORMATS.add(BarcodeFormat.QR_CODE);
    }

	public MultiFormatReader reader;

	public List<BarcodeFormat> formats;

	public ResultHandler resultHandler;


	public QrScannerView(Context context) {
		super(context);
		initReader();
	}


	/**
	 * setFormats calls this again, so a format change builds a new reader with the new hints.
	 */
	public final void initReader() {
		EnumMap<DecodeHintType, Object> hint = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
		hint.put(DecodeHintType.POSSIBLE_FORMATS, getFormats());
		reader = new MultiFormatReader();
		reader.d(hint);
	}


	public Collection<BarcodeFormat> getFormats() {
		return formats != null ? this.formats : DEFAULT_FORMATS;
	}

	@Override
	public void onPreviewFrame(byte[] data, final Camera camera) { 
		if(resultHandler == null) return;

		try
		{
			Camera.Parameters parameters = camera.getParameters();
			Camera.Size size = parameters.getPreviewSize();
			
			int width = size.width;
			int height = size.height;

			// Rotate the preview frame in portrait orientation:
			if(g_2.a(getContext()) == Configuration.ORIENTATION_PORTRAIT)
			{
				// A quarter turn (count 1 or 3) swaps width and height, so a 640x480 preview
				// becomes 480x640.
				int rotationCount = getRotationCount();
				if(rotationCount == 1 || rotationCount == 3)
				{ 
					int temp = width;
					width = height;
					height = temp;
				}
				Camera.Size rotatedSize = camera.getParameters().getPreviewSize();
				int rotatedWidth = rotatedSize.width;
				int rotatedHeight = rotatedSize.height;
				int rotations = getRotationCount();
				if(rotations == 1 || rotations == 3)
				{
					// Rotate the image data by 90 degrees per step
					for (int step = 0; step < rotations; step++) {
						byte[] rotatedData = new byte[data.length];
						for (int y = 0; y < rotatedHeight; y++) {
							for (int x = 0; x < rotatedWidth; x++) {
								// Each pass turns the luminance plane 90 degrees clockwise: pixel
								// (x, y) moves to row x, column rotatedHeight - 1 - y. Only the
								// first width*height bytes are written; any bytes after them stay
								// zero.
								rotatedData[x * rotatedHeight + rotatedHeight - y - 1] = data[y * rotatedWidth + x];
							}
						}
						data = rotatedData;
						int temp = rotatedWidth;
						rotatedWidth = rotatedHeight;
						rotatedHeight = temp;
					}
				}
			}

			// Null when no framing rectangle or view size is available yet; the frame is then
			// skipped.
			PlanarYUVLuminanceSource source = buildLuminanceSource(data, width, height);

			Result rawResult = null;

			if (source != null) {
				BinaryBitmap bitmap = new BinaryBitmap(new l3.h_2(source));
				try {
					if (reader.b == null) {
						reader.d(null);
					}
					rawResult = reader.c(bitmap);
				} catch (l_2 | NullPointerException | ArrayIndexOutOfBoundsException e) {
					// no code found in this frame
				} finally {
					reader.b();
				}

				// A second attempt on the inverted image finds codes printed light on dark.
				if (rawResult == null) {
					// Retry with the inverted image
					InvertedLuminanceSource invertedSource = new InvertedLuminanceSource(source);
					bitmap = new BinaryBitmap(new l3.h_2(invertedSource));
					try {
						if (reader.b == null) {
							reader.d(null);
						}
						rawResult = reader.c(bitmap);
					} catch (g3.i_2 e) {
						// no code found in this frame
					} finally {
						reader.b();
					}
				}
			}

			Result finalRawResult = rawResult;
			if (finalRawResult != null) {
				final Result result = finalRawResult;
				// Set the result handler to null to discard subsequent calls to
				// onPreviewFrame.                
				Handler handler = new Handler(Looper.getMainLooper());
				handler.post(new Runnable() {
					@Override
					public void run() {
						// The handler is read and cleared on the main thread, so only one decoded
						// result is processed even if several frames were posted.
						ResultHandler tmpResultHandler = resultHandler;
						resultHandler = null;

						if(g != null) g.e();
						if (tmpResultHandler != null) {
							SimpleScannerActivity handler2 = (SimpleScannerActivity)tmpResultHandler; 
							
							ServerInfo server = null;
							String text = result.a;
							// Strip a leading byte order mark
							if (text.startsWith("\ufeff")) {
								text = text.substring(1);
							}
							Matcher matcher = QrCodeParser.HEADER_PATTERN.matcher(text);
							// The header must start at the very first character, not merely appear
							// somewhere in the text.
							if (matcher.find() && matcher.start() == 0) {
								String name = QrCodeParser.matchSingleField("NAME:", text, '\n', false);
								if (name != null && !name.isEmpty()) {
									String organization = QrCodeParser.matchSingleField("ORG:", text, '\n', false);
									String token = QrCodeParser.matchSingleField("TOKEN:", text, '\n', false);
									// When the TOKEN field is missing, the literal "notauth" is
									// used instead.
									String authToken = token == null ? "notauth" : token;
									String[] addresses = QrCodeParser.matchFields("HOST_ADDRESS_", text, '\n', true);
									String port = QrCodeParser.matchSingleField("HOST_PORT:", text, '\n', true);
									if (port != null && !name.isEmpty()) {
										server = new ServerInfo(name, organization, authToken, addresses, port);
									}
								}
							}
							if (server != null) {
								Toast.makeText(handler2, "Server Name: " + server.name +
										", Server IP addresses:" + server.addresses.length, Toast.LENGTH_SHORT).show();
								new RegistrationTask(handler2, server, handler2.serverPreferenceActivity).execute();

							} else {
								// Restarts the preview with the same handler so scanning goes on
								// after an unrecognised code.
								handler2.scannerView.b();
								handler2.scannerView.setResultHandler(handler2);
								handler2.scannerView.a();
								
								Toast.makeText(handler2, "Invalid QR code. Please scan the 'Connection Code'.",  Toast.LENGTH_SHORT).show();
							}
						}
					}
				});
			} else {
				// A one-shot callback delivers a single frame, so every miss must ask for the next
				// one.
				camera.setOneShotPreviewCallback(this);
			}
		} catch(RuntimeException e) {
			// After a runtime error this method asks for no further frame.
			Log.e("ZXingScannerView", e.toString(), e);
		}
	}

	/**
	 * Crops the frame to the viewfinder's framing rectangle, scaled from view coordinates to
	 * preview coordinates.
	 */
	public PlanarYUVLuminanceSource buildLuminanceSource(byte[] data, int width, int height) {
		Rect rect;
		// The framing rectangle scaled to preview coordinates is computed once and cached
		synchronized (this) {
			if (i == null) {
				Rect framingRect = ((i_2) h).getFramingRect();
				int viewFinderWidth = h.getWidth();
				int viewFinderHeight = h.getHeight();
				if (framingRect == null || viewFinderWidth == 0 || viewFinderHeight == 0) {
					return null;
				}
				Rect scaledRect = new Rect(framingRect);
				// Scales only when the frame is smaller than the view. For example, left 200 in a
				// 1080-wide view with a 720-wide frame becomes 200 * 720 / 1080 = 133.
				if (width < viewFinderWidth) {
					scaledRect.left = scaledRect.left * width / viewFinderWidth;
					scaledRect.right = scaledRect.right * width / viewFinderWidth;
				}
				if (height < viewFinderHeight) {
					scaledRect.top = scaledRect.top * height / viewFinderHeight;
					scaledRect.bottom = scaledRect.bottom * height / viewFinderHeight;
				}
				i = scaledRect;
			}
			rect = i;
		}
		if (rect == null) {
			return null;
		}
		PlanarYUVLuminanceSource source = null;

		try {
			// A crop outside the frame makes the constructor throw. The exception is swallowed and
			// null is returned, so that frame is skipped.
			source = new PlanarYUVLuminanceSource(data, width, height, rect.left, rect.top,
					rect.width(), rect.height(), false);
		} catch(Exception e) {}

		return source; 
	}

	/**
	 * Rebuilds the reader so the new formats take effect. Null falls back to DEFAULT_FORMATS.
	 */
	public void setFormats(List<BarcodeFormat> formats) {
		this.formats = formats;
		initReader();
	}

	public void setResultHandler(ResultHandler resultHandler) {
		this.resultHandler = resultHandler;
	}

	/**
	 * Has no methods. The result callback casts the handler to SimpleScannerActivity, so any
	 * handler set here must be one.
	 */
	public interface ResultHandler {
	}
}
