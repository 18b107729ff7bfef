/*
 * Drives BQTwitterHelper through OAuth sign-in and posting the way native code would, against a
 * local TwitterApiServer that twitter4j is pointed at. Each result is read from the NativeGame
 * callback it produces. The browser step is played by fetching the authorize URL without following
 * redirects, then handing the callback URL back to the activity as a VIEW intent.
 */
package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import jp.co.zenledex.bisque.lib.BQTwitterHelper;
import libgame.NativeGame;

import org.junit.Before;
import org.junit.Test;
import twitterapi.TwitterApiServer;

/** Twitter sign-in and posting as the native side drives it, against the stand-in server. */
public class TwitterTest extends GameTest {
	// one server for the process: twitter4j keeps its first configuration for authorize URLs
	private static TwitterApiServer server;

	@Before
	public void twitterServer() throws Exception {
		// The server outlives each test, so only its recorded statuses are cleared.
		if (server == null) {
			server = new TwitterApiServer("game-key", "game-secret");
			server.pointTwitter4jHere();
		}
		server.statuses.clear();
	}

	/** The browser opens the authorize URL, the user allows, and the callback URL comes back. */
	private String userAllows(String authUrl) throws Exception {
		HttpURLConnection browser = (HttpURLConnection) new URL(authUrl).openConnection();
		// Redirects stay off so the 302's Location header can be returned instead of being
		// fetched.
		browser.setInstanceFollowRedirects(false);
		assertEquals(302, browser.getResponseCode());
		return browser.getHeaderField("Location");
	}

	private void callback(String url) {
		// Delivers the URL to the running activity as a new intent, as a redirect to the app's
		// scheme would.
		controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
	}

	@Test
	public void signInAndPost() throws Exception {
		assertFalse(BQTwitterHelper.initialize());
		start();
		assertTrue(BQTwitterHelper.initialize());
		BQTwitterHelper.setConsumerKey("game-key", "game-secret");

		BQTwitterHelper.getOAuthRequestToken("zenledexcolor://twitter");
		// The arguments are the authorize URL, then the request token and its secret, which are
		// needed again for the access token.
		List<Object> requestToken = awaitNative("nativegotOAuthRequestToken").args;
		String authUrl = (String) requestToken.get(0);
		BQTwitterHelper.openAuthorizeURL(authUrl);
		idle();
		assertEquals(authUrl, shadowOf(activity).getNextStartedActivity().getDataString());
		assertTrue(BQTwitterHelper.isExecutingBrowser());

		callback(userAllows(authUrl));
		// The verifier arrives through the callback intent and ends the browser state.
		String verifier = (String) awaitNative("nativegotOAuthVerifier").args.get(0);
		assertEquals(verifier, BQTwitterHelper.getVerifier());
		assertFalse(BQTwitterHelper.isExecutingBrowser());

		BQTwitterHelper.getOAuthAccessToken(verifier, (String) requestToken.get(1), (String) requestToken.get(2));
		List<Object> access = awaitNative("nativegotOAuthAccessToken").args;
		BQTwitterHelper.setAccessToken((String) access.get(0), (String) access.get(1));
		BQTwitterHelper.updateStatus("Cleared stage 3!");
		awaitNative("nativeupdatedStatus");
		File picture = File.createTempFile("shot", ".png");
		try (FileOutputStream out = new FileOutputStream(picture)) {
			out.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', 1, 2, 3, 4});
		}
		BQTwitterHelper.updateStatusWithMedia("Look!", picture.getPath());
		awaitNative("nativeupdatedStatusWithMedia");
		assertEquals("Cleared stage 3!", server.statuses.get(0).text);
		// mediaBytes is -1 for a text-only status and 8 for the 8-byte file.
		assertEquals(-1, server.statuses.get(0).mediaBytes);
		assertEquals("Look!", server.statuses.get(1).text);
		assertEquals(8, server.statuses.get(1).mediaBytes);

		// After access is revoked, both posting calls fail through nativeonException with the
		// action name, 401 and 89.
		server.revokeAccess();
		BQTwitterHelper.updateStatusWithMedia("again", picture.getPath());
		List<Object> refused = awaitNative("nativeonException").args;
		assertEquals("UPDATE_STATUS_WITH_MEDIA", refused.get(0));
		assertEquals(401, refused.get(1));
		assertEquals(89, refused.get(2));
		BQTwitterHelper.updateStatus("again");
		assertEquals("UPDATE_STATUS", NativeGame.await("nativeonException", 2, 5000).args.get(0));
	}

	@Test
	public void wrongConsumerAndUnknownVerifierAreRefused() throws Exception {
		start();
		BQTwitterHelper.initialize();
		// A wrong consumer secret fails the request-token step with 401.
		BQTwitterHelper.setConsumerKey("game-key", "not-the-secret");
		BQTwitterHelper.getOAuthRequestToken("zenledexcolor://twitter");
		List<Object> refused = awaitNative("nativeonException").args;
		assertEquals("OAUTH_REQUEST_TOKEN", refused.get(0));
		assertEquals(401, refused.get(1));

		// An unknown token and verifier fail the access-token step.
		BQTwitterHelper.getOAuthAccessToken("guess", "no-such-token", "x");
		assertEquals("OAUTH_ACCESS_TOKEN", NativeGame.await("nativeonException", 2, 5000).args.get(0));
	}

	@Test
	public void callbackWithoutVerifierAndBrowserClosedOnResume() throws Exception {
		start();
		// A callback without a verifier still reports one, as an empty string.
		callback("zenledexcolor://twitter?denied=abc");
		assertEquals("", awaitNative("nativegotOAuthVerifier").args.get(0));

		BQTwitterHelper.openAuthorizeURL("http://127.0.0.1/oauth/authenticate");
		idle();
		// With the browser marked open, a pause and resume sends nativecloseAuthorizeURL and
		// clears the state.
		controller.pause().resume();
		awaitNative("nativecloseAuthorizeURL");
		assertFalse(BQTwitterHelper.isExecutingBrowser());
	}
}
