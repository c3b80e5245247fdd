/*
 * Stores the server as registered and starts a scoring screen, then opens one of the web screens.
 * Each test takes the URL that the screen's WebView last loaded, fetches it from the
 * ScoringServer's HTTP port and checks the start of the reply.
 */
package web;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static testapp.TestApp.*;

import android.webkit.WebView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.welrivel.sport.scoring.referee.R;
import org.welrivel.sport.scoring.settings.server.ui.FormsRefereeWebView;
import org.welrivel.sport.scoring.settings.server.ui.ServerHelp;
import org.welrivel.sport.scoring.settings.server.ui.ServerPatterns;
import testapp.TestApp;

@RunWith(RobolectricTestRunner.class)
public class BaseWebViewTest {

	@Rule
	public TestApp app = new TestApp(true);

	/**
	 * The page the screen's WebView loaded, as the stand-in serves it.
	 */
	static String page(Class<? extends BaseWebView> screen, int viewId) throws Exception {
		// The server is stored and a scoring screen has run before the web screen is built.
		storeServer(CODE);
		startScoring("Ann");
		BaseWebView activity = Robolectric.buildActivity(screen).setup().get();
		// Robolectric's WebView loads nothing and only records the URL, so the test fetches the
		// page over HTTP itself.
		String url = shadowOf((WebView) activity.findViewById(viewId)).getLastLoadedUrl();
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		try (InputStream in = connection.getInputStream()) {
			// The URL and body are joined with a space, so one startsWith checks both the address
			// and the served page.
			return url + " " + new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	@Test
	public void serverHelpShowsTheServersHelpPage() throws Exception {
		assertTrue(page(ServerHelp.class, R.id.server_help).startsWith("http://127.0.0.1:8000/help <html><head><title>Help"));
	}

	@Test
	public void serverPatternsShowsTheServersForms() throws Exception {
		assertTrue(page(ServerPatterns.class, R.id.server_patterns).startsWith("http://127.0.0.1:8000/forms <html><head><title>Forms"));
	}

	@Test
	public void formsRefereeWebViewShowsTheFormsOfTheSession() throws Exception {
		String page = page(FormsRefereeWebView.class, R.id.formsView);
		assertTrue(page, page.startsWith("http://127.0.0.1:8000/forms/index.html?session=-1 "));
		assertTrue(page.contains("Referee forms of session session=-1"));
	}
}
