/*
 * Runs the sign-in screen, which either resumes a saved backend session or signs in through a
 * browser-based OAuth flow. With a current user, onCreate refreshes it and checks its block flags,
 * then getMasterData loads the app-type record and opens TabbedActivity. Otherwise the add-account
 * button fetches the client id and secret from a cloud function and opens the authorization page
 * in a WebView dialog. MyBrowser catches the localhost redirect, exchanges the code for tokens and
 * a profile off the UI thread, and stores an AccountObject. It then calls getMasterData, which
 * hands off to getUserData to log in or sign up using the profile id as both username and
 * password. State is shared through static ConstantKey fields (client_id, client_secret,
 * objAppType) and the verifier field.
 */
package com.lorleza.FastTubeAndroid;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.parse.FindCallback;
import com.parse.FunctionCallback;
import com.parse.GetCallback;
import com.parse.LogInCallback;
import com.parse.ParseACL;
import com.parse.ParseCloud;
import com.parse.ParseException;
import com.parse.ParseInstallation;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.parse.SignUpCallback;
import com.galvodex.adapter.AccountObject;
import com.galvodex.constant.ConnectionDetector;
import com.galvodex.constant.ConstantKey;
import com.galvodex.constant.ConstantValue;
import com.galvodex.constant.SVProgressHUD;
import com.galvodex.constant.ServiceHandler;
import com.galvodex.sharedprf.SharedPreference;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends Activity {

	/**
	 * Made visible only where no session is being resumed: no current user, no network, a failed
	 * master-data query, or a return with isLogout set.
	 */
	Button btnLogin;

	Activity activity;

	ImageView imgRefrsh;

	/**
	 * HTTP helper used by the token-exchange background task; the local Handler declared in
	 * onCreate is a different type that shadows this name.
	 */
	ServiceHandler handler = new ServiceHandler();

	private SharedPreference sharedPreference;

	/************************************************** Login and Add Usring COde*****************************************/
	Dialog dlgAddUser;

	/**
	 * WebView inside dlgAddUser; replaced on each showAddDialog call and destroyed whenever the
	 * dialog is closed or the redirect is handled.
	 */
	private WebView browser;

	/**
	 * Static so the flag outlives this instance; onResume consumes it once, showing the button and
	 * resetting it to false.
	 */
	static boolean isLogout = false;

	/**
	 * Authorization code parsed from the redirect on the UI thread and then read by
	 * doInBackground; reset to "" before each parse so an old code is never reused.
	 */
	String verifier = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Any exception during setup restarts this activity in a cleared new task.
		try {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.activity_main);
			activity = this;
			sharedPreference = new SharedPreference();

			btnLogin = (Button) findViewById(R.id.btnAddAccount);
			btnLogin.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (ConnectionDetector.isNetAvaliable(getApplicationContext())) {
						SVProgressHUD.showInView(getApplicationContext(), "Loading...", true);
						HashMap<String, Object> map = new HashMap<String, Object>();
						// The cloud function's result map carries a ParseObject under "getResult";
						// its clientId and clientSecret are stored statically because both the
						// authorization URL and the later token exchange need them.
						ParseCloud.callFunctionInBackground(ConstantKey.kLBFunctionGetYouTubeAppID, map, new FunctionCallback<HashMap<String, Object>>() {
							public void done(final HashMap<String, Object> returnMap, ParseException e) {
								if (e == null) {
									Log.e("Error G: ",returnMap.toString());
									ParseObject objApp = (ParseObject) returnMap.get("getResult");
									ConstantKey.client_id = objApp.getString("clientId");
									ConstantKey.client_secret = objApp.getString("clientSecret");
									// Building the URL and the dialog is posted to the UI thread
									// because showAddDialog creates and shows views.
									runOnUiThread(new Runnable() {
										
										@Override
										public void run() {
											// response_type=code makes the redirect carry an
											// authorization code, and access_type=offline asks for
											// a refresh token, which getUserData later stores on
											// the user.
											final String callbackurl = "https://accounts.google.com/o/oauth2/auth?response_type=code&access_type=offline&client_id="+  ConstantKey.client_id + "&redirect_uri="+ ConstantKey.redirect_uri + "&scope="+ ConstantKey.scope + "&data-requestvisibleactions="+ ConstantKey.visibleactions;
											Log.e("Error G: ",callbackurl);
											showAddDialog(callbackurl);
										}
									});
								} else {
									ConstantValue.ShowErrorDialog(activity, "Error", "Please try again later...");
								}
								// Reached on both success and failure, so the HUD never stays up
								// after the cloud call.
								SVProgressHUD.dismiss(getApplicationContext());
							}
						});
					}else {
						ConstantValue.ShowErrorDialog(activity,"Network Error", "Please check internet connection");
					}
				}
			});
			
			if (ConnectionDetector.isNetAvaliable(getApplicationContext())) {
				if (ParseUser.getCurrentUser() != null) {
					// Refreshing first makes the block flags below reflect the server rather than
					// the cached user.
					ParseUser.getCurrentUser().fetchInBackground( new GetCallback<ParseObject>() {
						
						@Override
						public void done(ParseObject arg0, ParseException arg1) {
							// The reported-as-spam flag is checked before the general block flag;
							// either one shows an alert and leaves the user on this screen with
							// the button still hidden.
							if (ParseUser.getCurrentUser().getBoolean(ConstantKey.kLBUserisReportedBlocked)) {
								ConstantValue.ShowAlertDialog(MainActivity.this,getResources().getString(R.string.app_name),"You've been reported as SPAM by other users and is BLOCKED from our service.  Please email us at " + ConstantKey.kSupportEmail + " to resolve.", null,AlertDialog.THEME_DEVICE_DEFAULT_DARK);
							}else if(ParseUser.getCurrentUser().getBoolean(ConstantKey.kLBUserIsBlock)){
								ConstantValue.ShowAlertDialog(MainActivity.this,getResources().getString(R.string.app_name),"You are blocked from the app because of your recent activity. Your actions have been marked as spam. (Please email support at "+ ConstantKey.kSupportEmail + " to resolve the issue.)", null,AlertDialog.THEME_DEVICE_DEFAULT_DARK);
							}else {
								ConstantValue.isFirstTimeLogin = true;
								Log.e("Direct : ", " Enter ");
								// Passing a null AccountObject is fine here because a current user
								// exists, so getMasterData takes its fetch-and-open branch and
								// never reaches getUserData.
								getMasterData(ParseUser.getCurrentUser().getString(ConstantKey.kLBUserUserId),null);
							}
						}
					});
				}else {
					// Local android Handler; after 1000 ms it dismisses the HUD and reveals the
					// add-account button.
					Handler handler = new Handler();
					Runnable r = new Runnable() {
					  public void run() {
						  SVProgressHUD.dismiss(getApplicationContext());
						  btnLogin.setVisibility(View.VISIBLE);
					  }
					};
					 handler.postDelayed(r, 1000);
				}
			}else {
				btnLogin.setVisibility(View.VISIBLE);
				ConstantValue.ShowErrorDialog(activity,"Network Error", "Please check internet connection");
			}
		} catch (Exception e) {
			Intent i = new Intent(getApplicationContext(), MainActivity.class);
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			startActivity(i);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		if (isLogout) {
			btnLogin.setVisibility(View.VISIBLE);
			isLogout = false;
		}
	}

	/**
	 * Loads every master app-type row from the network only and keeps the first row whose bundle
	 * identifier equals this package name in ConstantKey.objAppType; if none matches, the previous
	 * value stays. It then opens the tabs for an existing session or passes strId and object on to
	 * getUserData for a new sign-in.
	 */
	private void getMasterData(final String strId, final AccountObject object) {
		
		ParseQuery<ParseObject> query = new ParseQuery<ParseObject>(ConstantKey.kLBAppTypeMasterClassKey);
		// NETWORK_ONLY skips the local cache, so coin settings come straight from the server.
		query.setCachePolicy(ParseQuery.CachePolicy.NETWORK_ONLY);
		query.findInBackground(new FindCallback<ParseObject>() {
			
			@Override
			public void done(List<ParseObject> arrApps, ParseException e) {
				if (e == null) {
					if (arrApps.size() > 0) {
						for (int i = 0; i < arrApps.size(); i++) {
							ParseObject objApp = arrApps.get(i);
							if (objApp.get(ConstantKey.kLBAppTypeMasterBundleIdentifier).equals(getApplication().getPackageName())) {
								ConstantKey.objAppType = objApp;
								break;
							}
						}
						
					}
					
					// Existing session: strId and object are unused on this branch.
					if (ParseUser.getCurrentUser() != null) {
						System.out.println("First Enter");
						ParseUser.getCurrentUser().fetchInBackground(new GetCallback<ParseUser>() {

							@Override
							public void done(ParseUser arg0,ParseException arg1) {
								// The fetch error is not checked, so TabbedActivity opens whether
								// or not the refresh succeeded.
								SVProgressHUD.dismiss(getApplicationContext());
								Intent intent = new Intent(getApplicationContext(), TabbedActivity.class);
								startActivity(intent);
							}
						});
					}else {
						System.out.println("Second Enter");
						getUserData(strId,object);
					}
					
					Log.e("Result", arrApps.toString());
				}else {
					Log.e("Error", e.toString());
					// On a failed query the button is shown so the user can start the sign-in
					// again.
					btnLogin.setVisibility(View.VISIBLE);
					SVProgressHUD.dismiss(getApplicationContext());
				}
				
				
			}
		});
		
	}

	/**
	 * Logs in with strId as both username and password, so for id "123" the credentials are
	 * "123"/"123". Any login error leads to a sign-up that copies the profile, tokens and starting
	 * coins into a new user, followed by a second login. A successful login instead overwrites the
	 * profile and token fields on the current user. Both routes finish in SavePermissions and open
	 * TabbedActivity.
	 */
	private void getUserData(final String strId, final AccountObject object) {

		if (!strId.equals("")) {
			ParseUser.logInInBackground(strId, strId, new LogInCallback() {
				public void done(ParseUser user, ParseException e) {
					try {
						// Any login error, not only an unknown username, sends the flow down the
						// sign-up route.
						if (e != null) {
							Log.e("my log 1 : " + strId, e.toString());

							ParseUser user1 = new ParseUser();
							user1.setUsername(strId);
							user1.setPassword(strId);
							user1.put(ConstantKey.kLBUserUserName, strId);
							user1.put(ConstantKey.kLBUserUserId, strId);
							// object must be non-null from here on; a null object or a missing
							// token key throws, and the catch below turns that into the generic
							// error dialog.
							user1.put(ConstantKey.kLBUserAvtarUrl, object.getImage());

							user1.put(ConstantKey.kLBUserFeatureType, "NonPremium");

							user1.put(ConstantKey.kLBUserAccessToken, object.getJson().getString("access_token"));
							user1.put(ConstantKey.kLBUserRefreshToken,object.getJson().getString("refresh_token"));
							user1.put(ConstantKey.kLBUserYouTubeClientId,object.getClientId());
							user1.put(ConstantKey.kLBUserYouTubeClientSecret,object.getSecret());
							user1.put(ConstantKey.kLBUserFullName,object.getName());

							// A new account starts with 0 used coins, and both total and available
							// coins equal the free-coin count from the matched master record;
							// objAppType must already be set by getMasterData.
							user1.put(ConstantKey.kLBUserUsedCoins, 0);
							user1.put(ConstantKey.kLBUserTotalCoins, ConstantKey.objAppType.getNumber(ConstantKey.kLBAppTypeMasterFreeCoins));
							user1.put(ConstantKey.kLBUserAvailableCoins, ConstantKey.objAppType.getNumber(ConstantKey.kLBAppTypeMasterFreeCoins));
							user1.put(ConstantKey.kLBUserIsPromotionActive,true);
							user1.put(ConstantKey.kLBUserIsFirstTime, true);
							user1.put(ConstantKey.kLBUserIsBlock, false);
							user1.put(ConstantKey.kLBUserInviteCount, 0);
							user1.signUpInBackground(new SignUpCallback() {
								public void done(ParseException e) {
									// The sign-up error is not checked; the follow-up login
									// decides the outcome, and its failure is only logged.
									ParseUser.logInInBackground(strId,strId, new LogInCallback() {
										public void done(ParseUser user,ParseException e) {
											if (e == null) {
												Log.e("my log 2","SignUp SuccsessFully");
												SavePermissions(strId);
												Intent intent = new Intent(getApplicationContext(),TabbedActivity.class);
												startActivity(intent);
											} else {
												Log.e("my log 2", e.toString());
											}
										}
									});
								}
							});
						} else {
							Log.e("my log 1","Login SuccsessFully");
							// These puts change only the local user object until SavePermissions
							// calls saveInBackground.
							ParseUser.getCurrentUser().put(ConstantKey.kLBUserUserName, strId);
							ParseUser.getCurrentUser().put(ConstantKey.kLBUserUserId, strId);
							ParseUser.getCurrentUser().put(ConstantKey.kLBUserAvtarUrl, object.getImage());

							ParseUser.getCurrentUser().put(ConstantKey.kLBUserAccessToken,object.getJson().getString("access_token"));
							ParseUser.getCurrentUser().put(ConstantKey.kLBUserRefreshToken,object.getJson().getString("refresh_token"));
							ParseUser.getCurrentUser().put(ConstantKey.kLBUserYouTubeClientId,object.getClientId());
							ParseUser.getCurrentUser().put(ConstantKey.kLBUserYouTubeClientSecret,object.getSecret());
							ParseUser.getCurrentUser().put(ConstantKey.kLBUserFullName,object.getName());
							SavePermissions(strId);

							Intent intent = new Intent(getApplicationContext(),TabbedActivity.class);
							startActivity(intent);
						}
					} catch (Exception ex) {
						ConstantValue.ShowErrorDialog(MainActivity.this, "Error", "Please try again later...");
					}
				}
			});
		} else {
			ConstantValue.ShowErrorDialog(MainActivity.this,"Error", "Invalid Username or password");
		}
	}

	/**
	 * Expects a logged-in current user. It copies the user's available-coin count, as a string
	 * under "avilable_coin", into the stored AccountObject JSON and restricts the user's ACL to
	 * that user alone. It then saves the user in the background, links this device's installation
	 * record to the user, and dismisses the HUD.
	 */
	private void SavePermissions(String strId) {
		AccountObject obj;
		try {
			// Only JSONException is caught here; other exceptions from the lookup go to the
			// caller.
			obj = sharedPreference.getFavoriteObject(getApplicationContext(),strId);
			JSONObject jObj = obj.getJson();
			jObj.put("avilable_coin", String.valueOf(ParseUser.getCurrentUser().getNumber(ConstantKey.kLBUserAvailableCoins)));
			obj.setJson(jObj);
			sharedPreference.ReplaceFavorite(getApplicationContext(), obj);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// A fresh ParseACL grants nothing publicly, so after these two calls only this user can
		// read or write the record.
		ParseACL groupACL = new ParseACL();
		groupACL.setReadAccess(ParseUser.getCurrentUser(), true);
		groupACL.setWriteAccess(ParseUser.getCurrentUser(), true);

		ParseUser.getCurrentUser().setACL(groupACL);
		// This save also persists the fields put on the user in getUserData's login branch.
		ParseUser.getCurrentUser().saveInBackground();
		
		ParseInstallation installation = ParseInstallation.getCurrentInstallation();
		installation.put(ConstantKey.kLBInstallationUserId, ParseUser.getCurrentUser());
		installation.saveInBackground();
		SVProgressHUD.dismiss(getApplicationContext());
	}

	public void showAddDialog(final String callbackurl) {
		// The dialog is full-screen and not cancelable, so the back key does not close it; only
		// layoutAddLeft or the redirect handling dismisses it.
		dlgAddUser = new Dialog(MainActivity.this,android.R.style.Theme_Black_NoTitleBar);
		dlgAddUser.setCancelable(false);
		dlgAddUser.setContentView(R.layout.webview);

		browser = (WebView) dlgAddUser.findViewById(R.id.webView1);
		browser.setWebViewClient(new MyBrowser());
		browser.getSettings().setLoadsImagesAutomatically(true);
		browser.getSettings().setJavaScriptEnabled(true);
		browser.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		browser.loadUrl(callbackurl);

		LinearLayout layoutAddLeft = (LinearLayout) dlgAddUser.findViewById(R.id.layoutAddLeft);
		layoutAddLeft.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Stop and destroy come before dismiss; if either throws, the dialog is still
				// dismissed.
				try {
					browser.stopLoading();
					browser.destroy();
					dlgAddUser.dismiss();
				} catch (Exception e) {
					dlgAddUser.dismiss();
				}

			}
		});
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// The isShowing check stops a second show call on the same dialog.
				if (dlgAddUser != null) {
					if (!dlgAddUser.isShowing()) {
						dlgAddUser.show();
					}
				}

			}
		});
	}

	/**
	 * Takes over every navigation and always returns true, so the WebView never loads a URL on its
	 * own. Hosts other than localhost are reloaded explicitly through view.loadUrl. A localhost
	 * redirect ends the web flow and triggers the token exchange.
	 */
	private class MyBrowser extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			try {
				URI uri = new URI(url);
				String domain = uri.getHost();
				if (domain != null) {
					// The OAuth redirect lands on localhost and carries the authorization code
					if (domain.startsWith("localhost")) {
						verifier = "";
						// For example, query "code=abc&scope=x" splits into "code=abc" and
						// "scope=x", and the first pair whose name is "code" sets verifier to
						// "abc".
						String[] items = uri.getQuery().split("&");
						for (int i = 0; i < items.length; i++) {
							String[] itemsValue = items[i].split("=");
							if (itemsValue[0].equals("code")) {
								verifier = itemsValue[1];
								break;
							}
						}
						// A redirect without a code parameter closes the dialog and skips the
						// exchange.
						if (verifier.equals("")) {
							browser.stopLoading();
							browser.destroy();
							dlgAddUser.dismiss();
						} else {
							// Both HTTP calls run in doInBackground because network access is not
							// allowed on the UI thread.
							new AsyncTask<Void, Void, JSONObject>() {

								@Override
								protected JSONObject doInBackground(Void... params) {
									JSONObject object = null;
									try {
										// Posts the code, client credentials, redirect URI and the
										// authorization_code grant type; the JSON reply holds
										// access_token and, for offline access, refresh_token.
										String strUrl = "https://accounts.google.com/o/oauth2/token";
										List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>(2);
										nameValuePair.add(new BasicNameValuePair("code",verifier));
										nameValuePair.add(new BasicNameValuePair("client_id",ConstantKey.client_id));
										nameValuePair.add(new BasicNameValuePair("client_secret",ConstantKey.client_secret));
										nameValuePair.add(new BasicNameValuePair("redirect_uri",ConstantKey.redirect_uri));
										nameValuePair.add(new BasicNameValuePair("grant_type","authorization_code"));
										String strResult = handler.makeServiceCall(strUrl,ServiceHandler.POST, nameValuePair);

										object = new JSONObject(strResult);

										// The profile is fetched only when a token came back and
										// is stored under "data"; without it, onPostExecute's
										// getJSONObject("data") throws and the error dialog is
										// shown.
										if (object.has("access_token")) {
											strUrl = "https://www.googleapis.com/plus/v1/people/me?access_token="+ object.getString("access_token");
											strResult = handler.makeServiceCall(strUrl,ServiceHandler.GET);
											object.put("data", new JSONObject(strResult));
										}

									} catch (Exception e) {
										// Any network or parse failure becomes null, which
										// onPostExecute reports as an error.
										object = null;
									}

									return object;
								}

								@Override
								protected void onPostExecute(JSONObject result) {
									super.onPostExecute(result);
									if (result != null) {
										try {
											JSONObject jObjUser = result.getJSONObject("data");
											// Stores the whole token response in the AccountObject
											// so getUserData can later read access_token and
											// refresh_token from it.
											AccountObject accountObject = new AccountObject(jObjUser.getString("id"),jObjUser.getString("displayName"),jObjUser.getJSONObject("image").getString("url"),ConstantKey.client_id,ConstantKey.client_secret,result);

											// When addFavorite returns false, the stored entry is
											// replaced with this one instead.
											if (!sharedPreference.addFavorite(getApplicationContext(),accountObject)) {
												sharedPreference.ReplaceFavorite(getApplicationContext(),accountObject);
											}
											getMasterData(accountObject.getID(),accountObject);
										} catch (Exception e) {
											Log.e("ferrro ", e.toString());
											ConstantValue.ShowErrorDialog(MainActivity.this, "Error", "Please try again later...");

										}
									} else {
										ConstantValue.ShowErrorDialog(MainActivity.this, "Error", "Please try again later...");
									}
									// Runs on every outcome; clearing the cookies means the next
									// add-account starts without the previous web session.
									browser.stopLoading();
									browser.destroy();
									dlgAddUser.dismiss();
									CookieSyncManager .createInstance(getApplicationContext());
									CookieManager cookieManager = CookieManager.getInstance();
									cookieManager.removeAllCookie();
								}

							}.execute();

						}

						return true;
					} else {
						// The URL is loaded manually and the method still returns true below.
						view.loadUrl(url);
					}
				}
			} catch (URISyntaxException e) {
				// A malformed URL loads nothing, and the navigation is dropped by the return
				// below.
				e.printStackTrace();
			}
			return true;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			// The HUD is dismissed after every page load, including intermediate sign-in pages.
			SVProgressHUD.dismiss(getApplicationContext());
		}
	}
}
