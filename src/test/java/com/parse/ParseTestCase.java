package com.parse;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TabHost;

import com.android.vending.billing.InAppBilling;
import com.galvodex.constant.ConstantKey;
import com.lorleza.FastTubeAndroid.TabbedActivity;

import org.json.JSONArray;

import org.json.JSONObject;
import org.junit.After;
import org.robolectric.Robolectric;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.UUID;
import java.util.concurrent.Callable;

/**
 * The helper every test shares: Parse is started anew by each test's Application, so it is
 * destroyed after each test; until() runs the main looper until a Parse callback has done its
 * work; server() reads and writes rows of the backend stand-in with the master key.
 */
public abstract class ParseTestCase {

	static final String SERVER = "http://localhost:1337/parse/";

	@After
	public void destroyParse() {
		// statics of the app live as long as its process: one test's process ends here
		ConstantKey.objAppType = null;
		// Paid billing set by one test must not carry into the next.
		InAppBilling.setPaid(false);
		// Fresh lists, so gift rows of one test are not seen by the next.
		ConstantKey.arrFreeGiftAppList = new java.util.ArrayList<ParseObject>();
		ConstantKey.arrFreeGiftUserAppList = new java.util.ArrayList<ParseObject>();
		try {
			Parse.destroy();
		} catch (NullPointerException e) {
			// the offline queue has no connectivity notifier under Robolectric; it is dropped already
			ParseCorePlugins.getInstance().reset();
			ParsePlugins.reset();
		}
	}

	public static void until(Callable<Boolean> condition) throws Exception {
		// Wall-clock deadline of 20 s per wait.
		long end = System.currentTimeMillis() + 20000;
		while (!condition.call()) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out waiting");
			// Work posted to the main looper runs only when it is idled here.
			shadowOf(Looper.getMainLooper()).idle();
			// Gives background threads time between checks.
			Thread.sleep(20);
		}
	}

	/** A REST call to the stand-in with the master key; path is relative to /parse/. */
	public static JSONObject server(String method, String path, String body) throws Exception {
		return new JSONObject(http(method, SERVER + path, body));
	}

	static String http(String method, String url, String body) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		c.setRequestMethod(method);
		c.setRequestProperty("X-Parse-Application-Id", "FastTubeAndroid");
		c.setRequestProperty("X-Parse-Master-Key", "FastTubeMasterKey");
		// Parse calls send JSON; any other URL, such as the token request, sends a form.
		c.setRequestProperty("Content-Type", url.startsWith(SERVER) ? "application/json" : "application/x-www-form-urlencoded");
		if (body != null) {
			c.setDoOutput(true);
			OutputStream out = c.getOutputStream();
			out.write(body.getBytes("UTF-8"));
			out.close();
		}
		// Error replies are read from the error stream, so server() still returns the error's
		// JSON.
		InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
		ByteArrayOutputStream text = new ByteArrayOutputStream();
		for (int b; (b = in.read()) >= 0;)
			text.write(b);
		// Decoding after all bytes are read keeps multi-byte UTF-8 characters whole.
		return text.toString("UTF-8");
	}

	/** The first row of className matching the where JSON, or null. */
	public static JSONObject row(String className, String where) throws Exception {
		// Users live at the users path; newest first, so row() gives the latest match.
		String path = (className.equals("_User") ? "users" : "classes/" + className) + "?order=-createdAt&where=" + URLEncoder.encode(where, "UTF-8");
		return server("GET", path, null).getJSONArray("results").optJSONObject(0);
	}

	/** The user's AvailableCoins on the server. */
	public static int coins(String objectId) throws Exception {
		// An unknown id gives no row and fails here with NullPointerException.
		return row("_User", "{\"objectId\":\"" + objectId + "\"}").getInt("AvailableCoins");
	}

	/** Signs up and logs in a new user of a channel id made for this test, with the given fields. */
	public static ParseUser signIn(String fields) throws Exception {
		// "UCtest" plus the first 18 hex digits of a UUID is 24 characters; the same id is the
		// username and password.
		String id = "UCtest" + UUID.randomUUID().toString().replace("-", "").substring(0, 18);
		ParseUser user = new ParseUser();
		user.setUsername(id);
		user.setPassword(id);
		JSONObject values = new JSONObject("{UserId:'" + id + "', UserName:'" + id + "', FullName:'Test " + id
				+ "', AvtarUrl:'https://lh3.googleusercontent.com/avatar/test.png?sz=50', FeatureType:'NonPremium',"
				+ " AccessToken:'token', AvailableCoins:100, TotalCoins:100, UsedCoins:0, IsFirstTime:false}");
		// Given fields overwrite the defaults; for example, {IsBlock:true} adds one key and keeps
		// the rest.
		JSONObject extra = new JSONObject(fields);
		for (java.util.Iterator<String> k = extra.keys(); k.hasNext();) {
			String key = k.next();
			values.put(key, extra.get(key));
		}
		for (java.util.Iterator<String> k = values.keys(); k.hasNext();) {
			String key = k.next();
			user.put(key, values.get(key));
		}
		user.signUp();
		// Fetched after sign-up and cleared again after each test.
		ConstantKey.objAppType = ParseQuery.getQuery(ConstantKey.kLBAppTypeMasterClassKey)
				.whereEqualTo(ConstantKey.kLBAppTypeMasterBundleIdentifier, "com.lorleza.FastTubeAndroid").getFirst();
		return ParseUser.getCurrentUser();
	}

	/** An access token of the Google stand-in for its account alice. */
	public static String googleToken() throws Exception {
		return new JSONObject(http("POST", "https://accounts.google.com/o/oauth2/token", "code=alice&grant_type=authorization_code"
				+ "&client_id=fasttube-stand-in.apps.googleusercontent.com&client_secret=stand-in-secret")).getString("access_token");
	}

	/** Creates a row with the master key and returns its objectId. */
	public static String create(String className, String json) throws Exception {
		// Re-serialising turns the loose JSON (single quotes, bare keys) into strict JSON for the
		// server.
		return server("POST", className.equals("_User") ? "users" : "classes/" + className, new JSONObject(json).toString()).getString("objectId");
	}

	/** Ends the user's newest session on the server, as an expired login would: the app's next call fails. */
	public static void endSession(ParseUser user) throws Exception {
		String where = "{\"user\":" + pointer("_User", user.getObjectId()) + "}";
		// row() orders newest first, so the newest session is the one ended.
		server("DELETE", "sessions/" + row("_Session", where).getString("objectId"), null);
	}

	public static String pointer(String className, String id) {
		return "{\"__type\":\"Pointer\",\"className\":\"" + className + "\",\"objectId\":\"" + id + "\"}";
	}

	/** Deletes every row of the class, so a test sees only the rows it makes. */
	public static void clear(String className) throws Exception {
		// At most 1000 rows per call; keys=objectId keeps the reply small.
		JSONArray rows = server("GET", "classes/" + className + "?limit=1000&keys=objectId", null).getJSONArray("results");
		for (int i = 0; i < rows.length(); i++)
			server("DELETE", "classes/" + className + "/" + rows.getJSONObject(i).getString("objectId"), null);
	}

	/** Sets up TabbedActivity and starts the activity of its tab with that label, as the tab does. */
	public static <T extends Activity> T startTab(String label, Class<T> type) {
		TabbedActivity tabbed = Robolectric.buildActivity(TabbedActivity.class).setup().get();
		TabHost tabHost = tabbed.getTabHost();
		// Stops once the tab is current, trying at most tabs 0 to 4.
		for (int i = 0; i < 5 && !("tab" + label).equals(tabHost.getCurrentTabTag()); i++)
			tabHost.setCurrentTab(i);
		// The tab's content intent is started as its own activity.
		Intent intent = shadowOf(shadowOf(tabHost).getSpecByTag("tab" + label)).getContentAsIntent();
		return Robolectric.buildActivity(type, intent).setup().get();
	}
}
