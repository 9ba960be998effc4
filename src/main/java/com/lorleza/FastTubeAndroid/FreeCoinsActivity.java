/*
 * Runs the free-coins screen: a header of coin-earning actions sits above a list of promoted apps
 * fetched from a Parse cloud function, with apps already on the device removed from the list.
 * Actions that pay coins call Parse cloud functions, and on success the returned coin totals are
 * copied onto the current ParseUser and the tab's coin display is refreshed. Share cooldowns are
 * kept as formatted next-allowed times in a private SharedPreferences file, and follow and review
 * state are kept as two preference-backed id lists. SetButton reads all of these on every resume
 * to dim or enable the header actions. The Facebook UiLifecycleHelper gets every lifecycle
 * callback so that share dialogs it tracks can finish.
 */
package com.lorleza.FastTubeAndroid;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.UiLifecycleHelper;
import com.facebook.widget.FacebookDialog;
import com.jirbo.adcolony.AdColony;
import com.parse.FunctionCallback;
import com.parse.ParseCloud;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseUser;
import com.galvodex.adapter.FreecoinsAdapter;
import com.galvodex.constant.ConnectionDetector;
import com.galvodex.constant.ConstantKey;
import com.galvodex.constant.ConstantValue;
import com.galvodex.constant.SVProgressHUD;
import com.galvodex.sharedprf.ArrayPref;
import com.galvodex.sharedprf.ArrayReviewPref;
import com.galvodex.sharedprf.ListObject;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * The activity is its own click listener, so a single onClick switches on the view id for every
 * header label wired in setLayoutValue.
 */
public class FreeCoinsActivity extends TabBaseActivity implements
        View.OnClickListener {

    /**
     * Header labels: setLayoutValue fills their text and listeners, SetButton changes their alpha
     * and clickability, and txtNoGifts shows when the filtered list is empty.
     */
    TextView txtFollowUs, txtWatch, txtRate, txtGift, txtShareTwitter,
            txtShareFb, txtShareInsta, txtNoGifts;
    FreecoinsAdapter adapter;
    private UiLifecycleHelper uiHelper;
    /**
     * The displayed list behind the adapter. It is a separate list from the cached server list in
     * ConstantKey, so removing installed apps here leaves the cache whole for the next filter
     * pass.
     */
    ArrayList<ParseObject> arrFreecoin = new ArrayList<ParseObject>();
    /**
     * Ids of users whose follow reward was paid; SetButton and FollowUser compare entries with the
     * current user's user-id field.
     */
    ArrayPref arrayPref;
    /**
     * Ids of users whose review reward was paid; a match turns the rate action into a plain link
     * to the rate page.
     */
    ArrayReviewPref reviewPref;
    /**
     * Backed by the private "FreeCoin_Dates" file; each network key holds the earliest time, in
     * df's format, when that share action is enabled again.
     */
    SharedPreferences preferences;
    Calendar calendar;
    /**
     * Set true only after the first successful fetch; until then onResume has no cached list to
     * filter again.
     */
    boolean isLoaded = false;
    ListView lvFreecoin;
    /**
     * Set only when a connection was found at creation; while it is null the Twitter and Facebook
     * share taps do nothing.
     */
    File file = null;
    /**
     * The same pattern both writes and reads the stored cooldown times. If it changes, older
     * stored values fail to parse, ConvertStrToDate returns null, and CompareDate treats that as
     * enabled.
     */
    SimpleDateFormat df = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");

    /**
     * The header is added before setAdapter, which older Android versions require for list header
     * views. The preferences and both pref helpers are created here because onResume's SetButton
     * reads them right after creation.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.free_coins_layout);
            preferences = getApplicationContext().getSharedPreferences(
                    "FreeCoin_Dates", MODE_PRIVATE);
            arrayPref = new ArrayPref();
            reviewPref = new ArrayReviewPref();
            isLoaded = false;
            uiHelper = new UiLifecycleHelper(this, null);
            uiHelper.onCreate(savedInstanceState);

            lvFreecoin = (ListView) findViewById(R.id.lv_Free_Coins);
            View headerView = LayoutInflater.from(this).inflate(
                    R.layout.lv_free_coins_header, null);
            lvFreecoin.addHeaderView(headerView);
            adapter = new FreecoinsAdapter(getApplicationContext(),
                    arrFreecoin, getLayoutInflater());
            lvFreecoin.setAdapter(adapter);
            setLayoutValue();
            GetArrListQuery();
            // Watch starts dimmed and unclickable, and onClick has no case for its id, so a tap
            // falls to default and does nothing.
            txtWatch.setClickable(false);
            txtWatch.setAlpha(0.5f);
            if (ConnectionDetector
                    .isNetAvaliable(getApplicationContext())) {
                // Fetches the app icon as share.png for the Twitter and Facebook shares; without a
                // connection file stays null.
                file = ConstantValue.downloadFile(getApplicationContext(), ConstantKey.kAppIconLink, "share.png");
            }
        } catch (Exception e) {
            // Any exception during setup sends the user to MainActivity as a fresh task that
            // clears this screen from the back stack. For example, a null ConstantKey.objAppType
            // makes setLayoutValue throw and lands here.
            Intent intent = new Intent(getApplicationContext(),
                    MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Lets the Facebook helper save its pending dialog call state along with the activity's
        // own state.
        uiHelper.onSaveInstanceState(outState);
    }

    /**
     * Requests promoted apps, keyed by this package name. On success the full result is cached in
     * ConstantKey.arrFreeGiftAppList, copied into the displayed list, filtered, and redrawn. On
     * error nothing changes and isLoaded stays false.
     */
    private void GetArrListQuery() {
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("bundleID", getApplicationContext().getPackageName());
        Log.e("Response : ", map.toString());
        ParseCloud.callFunctionInBackground(ConstantKey.kLBFunctionGetFreeGiftApp, map, new FunctionCallback<List<ParseObject>>() {

            @Override
            public void done(List<ParseObject> arrData, ParseException error) {
                if (error == null) {
                    Log.e("Response : ", arrData.toString());
                    arrFreecoin.clear();
                    // The shared cache keeps the unfiltered list, so onResume can filter it again
                    // without another network call.
                    ConstantKey.arrFreeGiftAppList = (ArrayList<ParseObject>) arrData;
                    arrFreecoin.addAll(arrData);
                    // Filtering runs before notifyDataSetChanged so the adapter never draws apps
                    // that are already installed.
                    checkRemoveInstalledApp();
                    adapter.notifyDataSetChanged();
                    isLoaded = true;
                }
            }
        });

    }

    /**
     * Removes each promoted app whose URL scheme the device reports as installed, then shows the
     * no-gifts label if nothing is left.
     */
    public void checkRemoveInstalledApp() {
        for (int i = 0; i < arrFreecoin.size(); i++) {
            if (ConstantValue.appInstalledOrNot(getApplicationContext(), arrFreecoin.get(i).getString(ConstantKey.kLBAppUrlSchema))) {
                // After a removal, i steps back because the next element shifts into index i. With
                // [A, B] and A installed, A is removed, i goes to -1 and then 0, and B is still
                // checked.
                arrFreecoin.remove(i);
                i--;
            }
        }
        if (arrFreecoin.size() <= 0) {
            txtNoGifts.setVisibility(View.VISIBLE);
        } else {
            txtNoGifts.setVisibility(View.GONE);
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        // AdColony and the Facebook helper are paused here and resumed in onResume, so both stay
        // in step with the activity.
        AdColony.pause();
        uiHelper.onPause();
    }

    /**
     * Runs on every return to the screen. It refreshes the header states from the preferences and,
     * once loaded, rebuilds the list from the cache so that apps installed while away drop out.
     */
    @Override
    public void onResume() {
        super.onResume();
        AdColony.resume(this);
        uiHelper.onResume();
        SetButton();
        if (isLoaded) {
            arrFreecoin.clear();
            arrFreecoin.addAll(ConstantKey.arrFreeGiftAppList);
            checkRemoveInstalledApp();
            adapter.notifyDataSetChanged();
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        uiHelper.onDestroy();
    }

    /**
     * A share action is enabled when its stored time is missing, unparseable, or not later than
     * now. Follow is disabled once the current user id is in arrayPref, and rate is relabeled
     * "Review" once the id is in reviewPref.
     */
    public void SetButton() {
        calendar = Calendar.getInstance();
        String strFbdate = preferences.getString(ConstantKey.kRecentDateFacebook, "");
        String strtwtdate = preferences.getString(ConstantKey.kRecentDateTwitter, "");
        String strinstadate = preferences.getString(ConstantKey.kRecentDateInstagram, "");
        // Formatting and then parsing the current time drops its milliseconds. This puts it on the
        // same one-second scale as the stored values, so the equality case in CompareDate can
        // match.
        String strcurrent = df.format(calendar.getTime());
        Date dtFb = ConvertStrToDate(strFbdate);
        Date dtTwt = ConvertStrToDate(strtwtdate);
        Date dtInsta = ConvertStrToDate(strinstadate);
        Date dtcurrent = ConvertStrToDate(strcurrent);
        // Example: OK on the Facebook dialog at 10:00:00 stores the next day's 10:00:00. Any
        // resume before that time dims Facebook, and from that second on it is enabled again.
        if (!CompareDate(dtFb, dtcurrent)) {
            txtShareFb.setAlpha(0.5f);
            txtShareFb.setClickable(false);
        } else {
            txtShareFb.setAlpha(1f);
            txtShareFb.setClickable(true);
        }
        if (!CompareDate(dtTwt, dtcurrent)) {
            txtShareTwitter.setAlpha(0.5f);
            txtShareTwitter.setClickable(false);
        } else {
            txtShareTwitter.setAlpha(1f);
            txtShareTwitter.setClickable(true);
        }
        if (!CompareDate(dtInsta, dtcurrent)) {
            txtShareInsta.setAlpha(0.5f);
            txtShareInsta.setClickable(false);
        } else {
            txtShareInsta.setAlpha(1f);
            txtShareInsta.setClickable(true);
        }

        // Follow is only ever disabled here, through setEnabled. With no match, the label keeps
        // whatever state it already had.
        ArrayList<ListObject> arrid = arrayPref.getFavorites(getApplicationContext());
        for (int i = 0; i < arrid.size(); i++) {

            // Without a logged-in user no entry can match, so follow is left unchanged.
            if (ParseUser.getCurrentUser() != null
                    && arrid.get(i).getID()
                    .equals(ParseUser.getCurrentUser().getString(ConstantKey.kLBUserUserId))) {
                txtFollowUs.setEnabled(false);
                txtFollowUs.setAlpha(0.5f);
                break;
            }
        }
        ArrayList<ListObject> arridReviewd = reviewPref.getFavorites(getApplicationContext());
        // A null or empty list, or no logged-in user, leaves the rate label as setLayoutValue set
        // it.
        if (arridReviewd != null && arridReviewd.size() > 0 && ParseUser.getCurrentUser() != null) {
            for (int i = 0; i < arridReviewd.size(); i++) {
                if (arridReviewd.get(i).getID().equals(ParseUser.getCurrentUser().getString(ConstantKey.kLBUserUserId))) {

                    // Clearing the drawables and padding the sides matches what the review reward
                    // callback does after a first successful review.
                    txtRate.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                    txtRate.setText("Review");
                    txtRate.setPadding(10, 0, 10, 0);
                    break;
                }
            }
        }
    }

    /**
     * An empty string means no time is stored. Both that and an unparseable value return null,
     * which CompareDate reads as enabled.
     */
    private Date ConvertStrToDate(String dateText) {
        Date dt = null;
        if (!dateText.equals("")) {
            try {
                dt = df.parse(dateText);
            } catch (java.text.ParseException e) {
                e.printStackTrace();
            }
        }

        return dt;
    }

    /**
     * Each label reads "Get " plus that action's coin amount from ConstantKey.objAppType, so a
     * free-coins value of 10 shows "Get 10".
     */
    private void setLayoutValue() {
        txtFollowUs = (TextView) findViewById(R.id.txt_Free_Coin_Header_Follow_us);
        txtWatch = (TextView) findViewById(R.id.txt_Free_Coin_Header_Watch_Trailer);
        txtRate = (TextView) findViewById(R.id.txt_Free_Coin_Header_Rate);
        txtGift = (TextView) findViewById(R.id.txt_Free_Coin_Header_Gift);
        txtShareTwitter = (TextView) findViewById(R.id.txt_Free_Coin_Header_Share_Twitter);
        txtShareFb = (TextView) findViewById(R.id.txt_Free_Coin_Header_Share_Facebook);
        txtShareInsta = (TextView) findViewById(R.id.txt_Free_Coin_Header_Share_Instagram);
        txtNoGifts = (TextView) findViewById(R.id.txt_Free_Coin_Header_No_Gifts);

        txtFollowUs.setText("Get "
                + ConstantKey.objAppType
                .getInt(ConstantKey.kLBAppTypeMasterFreeCoins));
        txtWatch.setText("Get "
                + ConstantKey.objAppType
                .getInt(ConstantKey.kLBAppTypeMasterWatchTrailerCoins));
        txtRate.setText("Get "
                + ConstantKey.objAppType
                .getInt(ConstantKey.kLBAppTypeMasterWriteReviewCoins));
        txtShareTwitter.setText("Get "
                + ConstantKey.objAppType
                .getInt(ConstantKey.kLBAppTypeMasterCoinsEarnOnSharePhotoTwitter));
        txtShareFb.setText("Get "
                + ConstantKey.objAppType
                .getInt(ConstantKey.kLBAppTypeMasterCoinsEarnOnSharePhotoFacebook));
        txtShareInsta.setText("Get "
                + ConstantKey.objAppType
                .getInt(ConstantKey.kLBAppTypeMasterCoinsEarnOnSharePhoto));

        // Listener
        txtFollowUs.setOnClickListener(this);
        txtWatch.setOnClickListener(this);
        txtRate.setOnClickListener(this);
        txtGift.setOnClickListener(this);
        txtShareTwitter.setOnClickListener(this);
        txtShareFb.setOnClickListener(this);
        txtShareInsta.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.txt_Free_Coin_Header_Follow_us:
                FollowUser();
                break;
            case R.id.txt_Free_Coin_Header_Rate:
                // Scans reviewPref for the current user's id. A match means the review reward was
                // already paid, so only the rate link opens and the method returns.
                boolean isAdded = false;
                ArrayList<ListObject> arrid = reviewPref.getFavorites(getApplicationContext());
                if (arrid != null) {
                    for (int i = 0; i < arrid.size(); i++) {
                        if (arrid
                                .get(i)
                                .getID()
                                .equals(ParseUser.getCurrentUser().getString(
                                        ConstantKey.kLBUserUserId))) {
                            isAdded = true;
                            break;
                        }
                    }
                }
                if (isAdded) {
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW,
                                Uri.parse(ConstantKey.kLinkToRateApp));
                        startActivity(intent);
                    } catch (Exception e) {
                        Log.e("Free coin Error : ", e.toString());
                    }
                    return;
                }
                // Read before the call so the success message names the same amount the label
                // shows.
                final int nAmmount = ConstantKey.objAppType.getInt(ConstantKey.kLBAppTypeMasterWriteReviewCoins);
                HashMap<String, Object> map = new HashMap<String, Object>();
                map.put("type", "write a review");
                map.put("user_id", ParseUser.getCurrentUser().getObjectId());
                map.put("bundleIdentifier", getPackageName());
                // Credits the review coins on the server. On success it relabels rate, records the
                // user id in reviewPref so later taps skip the reward, copies the available and
                // total coins from the returned user, and refreshes the tab.
                ParseCloud.callFunctionInBackground(ConstantKey.kLBFunctionUpdateUserCoins, map, new FunctionCallback<ParseUser>() {
                    @Override
                    public void done(ParseUser objUser, ParseException error) {
                        if (error == null) {
                            txtRate.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                            txtRate.setText("Review");
                            txtRate.setPadding(10, 0, 10, 0);
                            reviewPref.addFavorite(getApplicationContext(), new ListObject(ParseUser.getCurrentUser().getString(ConstantKey.kLBUserUserId)));
                            ParseUser.getCurrentUser().put(ConstantKey.kLBUserAvailableCoins, objUser.get(ConstantKey.kLBUserAvailableCoins));
                            ParseUser.getCurrentUser().put(ConstantKey.kLBUserTotalCoins, objUser.get(ConstantKey.kLBUserTotalCoins));
                            TabbedActivity.UpdateAvilableCoin();
                            ConstantValue.ShowErrorDialog(FreeCoinsActivity.this, getResources().getString(R.string.app_name), "You've earned " + String.valueOf(nAmmount) + " free coins");
                        }
                    }
                });
                // The rate link opens at once, without waiting for the credit call, so the
                // callback may run after the user has already left for the store page.
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW,
                            Uri.parse(ConstantKey.kLinkToRateApp));
                    startActivity(intent);
                } catch (Exception e) {
                    Log.e("Free coin Error : ", e.toString());
                }
                break;
            case R.id.txt_Free_Coin_Header_Gift:
                // Opens SpamUserActivity with a boolean extra that marks the launch as coming from
                // this screen.
                Intent intent = new Intent(getApplicationContext(),
                        SpamUserActivity.class);
                intent.putExtra("isComeFromFreegift", true);
                startActivity(intent);
                break;
            case R.id.txt_Free_Coin_Header_Share_Twitter:
                // The Twitter and Facebook shares need the downloaded icon file; with none, the
                // tap does nothing.
                if (file != null) {
                    ShowDialog(1);
                }
                break;
            case R.id.txt_Free_Coin_Header_Share_Facebook:
                if (file != null) {
                    ShowDialog(2);
                }
                break;
            case R.id.txt_Free_Coin_Header_Share_Instagram:
                // Instagram sharing goes through its own activity. This screen only reads the
                // Instagram cooldown key and never writes it.
                Intent intentShare = new Intent(this,
                        FreeCoinsShareInstagramActivity.class);
                startActivity(intentShare);

                break;

            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Hands the result to the Facebook helper so a tracked share dialog call is completed.
        // Both callbacks are empty, so no coin logic depends on the result.
        uiHelper.onActivityResult(requestCode, resultCode, data,
                new FacebookDialog.Callback() {
                    @Override
                    public void onError(
                            FacebookDialog.PendingCall pendingCall,
                            Exception error, Bundle data) {

                    }

                    @Override
                    public void onComplete(
                            FacebookDialog.PendingCall pendingCall,
                            Bundle data) {

                    }
                });
    }

    /**
     * Confirms a share: 1 means Twitter and any other value means Facebook. OK stores a one-day
     * cooldown, sends the share details to a cloud function, and opens the share target only after
     * that call succeeds. Cancel only closes the dialog.
     */
    public void ShowDialog(final int nAppName) {
        final Dialog dialog = new Dialog(FreeCoinsActivity.this,
                android.R.style.Theme_DeviceDefault_Dialog_NoActionBar_MinWidth);
        // requestFeature must run before setContentView, otherwise the window throws.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawableResource(R.color.transparent);
        // The dialog is not cancelable, so only its two buttons close it.
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.earn_error_dialog);
        ((TextView) dialog.findViewById(R.id.txtErnTitle))
                .setText(getResources().getString(R.string.app_name));
        ((TextView) dialog.findViewById(R.id.txtErnMessage))
                .setText("Please do not alter the caption. Once our server check that you posted, you will get coins after 24 hrs.");

        Button btnOk = (Button) dialog.findViewById(R.id.btnErnOk);
        Button btnCancel = (Button) dialog.findViewById(R.id.btnErnCancel);
        btnCancel.setText("Cancel");
        btnOk.setText("Ok");
        dialog.show();
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                // The cooldown is written before the cloud call is made. A tap at 10:00:00 stores
                // the next day's 10:00:00 under the chosen network's key.
                calendar = Calendar.getInstance();
                calendar.add(Calendar.DAY_OF_MONTH, 1);
                String date = df.format(calendar.getTime());
                SharedPreferences.Editor editor = preferences.edit();
                if (nAppName == 1) {
                    editor.putString(ConstantKey.kRecentDateTwitter, date);
                    editor.commit();
                } else {
                    editor.putString(ConstantKey.kRecentDateFacebook, date);
                    editor.commit();
                }
                // The payload carries the user's object id twice, as the user and profile entries,
                // plus the user-id field, the share caption, the network name, and that network's
                // coin amount taken from objAppType.
                HashMap<String, Object> map = new HashMap<String, Object>();
                map.put(ConstantKey.kLBSharePhotoEarnCoinsUserId,
                        ParseUser.getCurrentUser().getObjectId());
                map.put(ConstantKey.kLBSharePhotoEarnCoinsIGUserId,
                        ParseUser.getCurrentUser().getString(
                                ConstantKey.kLBUserUserId));
                map.put(ConstantKey.kLBSharePhotoEarnCoinsCompareCaption,
                        ConstantKey.kShareActivity);
                map.put(ConstantKey.kLBSharePhotoEarnCoinsProfileId,
                        ParseUser.getCurrentUser().getObjectId());
                if (nAppName == 1) {
                    map.put(ConstantKey.kLBSharePhotoEarnCoinsShareType,
                            "Twitter");
                    map.put(ConstantKey.kLBSharePhotoEarnCoinsCoinsEarned,
                            ConstantKey.objAppType
                                    .getInt(ConstantKey.kLBAppTypeMasterCoinsEarnOnSharePhotoTwitter));
                } else {
                    map.put(ConstantKey.kLBSharePhotoEarnCoinsShareType,
                            "Facebook");
                    map.put(ConstantKey.kLBSharePhotoEarnCoinsCoinsEarned,
                            ConstantKey.objAppType
                                    .getInt(ConstantKey.kLBAppTypeMasterCoinsEarnOnSharePhotoFacebook));
                }

                // The share target is opened only from the success path of this call.
                ParseCloud.callFunctionInBackground(ConstantKey.kLBFunctionSaveSharePhotoDetails, map, new FunctionCallback<ParseObject>() {
                    @Override
                    public void done(ParseObject object, ParseException e) {
                        if (e != null) {
                            // nothing was recorded: no share, and no day's wait for one
                            preferences.edit().remove(nAppName == 1 ? ConstantKey.kRecentDateTwitter : ConstantKey.kRecentDateFacebook).commit();
                            ConstantValue.ShowErrorDialog(FreeCoinsActivity.this, "Error", e.getMessage());
                            return;
                        }
                        // Twitter path: an ACTION_SEND image share carrying the caption and a file
                        // URI under external storage. It is limited to the first handler whose
                        // package starts with the Twitter app's name.
                        if (nAppName == 1) {
                            Intent intent = new Intent(Intent.ACTION_SEND);
                            intent.putExtra(Intent.EXTRA_TEXT,
                                    ConstantKey.kShareActivity);
                            intent.setType("image/*");
                            String filePath = Environment
                                    .getExternalStorageDirectory() + "/Subscribers/share.png";
                            Uri uri = Uri.fromFile(new File(filePath));
                            intent.putExtra(Intent.EXTRA_STREAM, uri);

                            List<ResolveInfo> matches = getPackageManager()
                                    .queryIntentActivities(intent, 0);
                            boolean found = false;
                            for (ResolveInfo info : matches) {
                                if (info.activityInfo.packageName.toLowerCase()
                                        .startsWith("com.twitter.android")) {
                                    intent.setPackage(info.activityInfo.packageName);
                                    found = true;
                                    break;
                                }
                            }

                            // With no Twitter app among the handlers, a web tweet intent carrying
                            // the caption is opened by whatever handles that URL.
                            if (!found) {
                                String sharerUrl = "https://twitter.com/intent/tweet?text="
                                        + ConstantKey.kShareActivity;

                                intent = new Intent(Intent.ACTION_VIEW,
                                        Uri.parse(sharerUrl));
                            }
                            startActivity(intent);
                        } else {

                            // Facebook path: a plain-text ACTION_SEND is used only to find out
                            // whether the Facebook app is installed. When it is, the share itself
                            // goes through FacebookDialog.
                            Intent intent = new Intent(Intent.ACTION_SEND);
                            intent.putExtra(Intent.EXTRA_TEXT,
                                    ConstantKey.kShareActivity);
                            intent.setType("text/plain");

                            List<ResolveInfo> matches = getPackageManager()
                                    .queryIntentActivities(intent, 0);
                            boolean found = false;
                            for (ResolveInfo info : matches) {
                                System.out.println(info.activityInfo.packageName);
                                if (info.activityInfo.packageName.toLowerCase()
                                        .startsWith("com.facebook.katana")) {
                                    intent.setPackage(info.activityInfo.packageName);
                                    found = true;
                                    break;
                                }
                            }

                            // Without the Facebook app, the web sharer link opens in whatever
                            // handles it.
                            if (!found) {
                                String sharerUrl = "https://www.facebook.com/sharer/sharer.php?u=https://play.google.com/store/apps/details?id=com.example.shareapp";

                                intent = new Intent(Intent.ACTION_VIEW,
                                        Uri.parse(sharerUrl));
                                startActivity(intent);
                            } else {
                                try {
                                    // The shared link points to this app's own store page, built
                                    // from getPackageName, and it uses the app icon as the
                                    // picture.
                                    FacebookDialog shareDialog = new FacebookDialog.ShareDialogBuilder(
                                            FreeCoinsActivity.this)
                                            .setLink(
                                                    "https://play.google.com/store/apps/details?id="
                                                            + getPackageName())
                                            .setName(ConstantKey.kShareActivity)
                                            .setPicture(ConstantKey.kAppIconLink)
                                            .build();
                                    // Tracking the presented call lets onActivityResult route the
                                    // dialog's result back through uiHelper.
                                    uiHelper.trackPendingDialogCall(shareDialog
                                            .present());
                                } catch (Exception e1) {
                                }

                            }
                        }
                    }
                });
            }
        });
        btnCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Returns true when either date is missing or current is on or after previous. Only a stored
     * time that is still in the future returns false.
     */
    private boolean CompareDate(Date previous, Date current) {
        return current == null || previous == null || current.after(previous) || previous
                .equals(current);
    }

    /**
     * Does nothing unless there is a logged-in user and the app type is loaded. It sends
     * coinsToIncreament as the free-coins value and coinsToDeduct as twice that, so 10 becomes 20.
     */
    private void FollowUser() {

        if (ParseUser.getCurrentUser() != null
                && ConstantKey.objAppType != null) {
            // The cast requires the stored value to be an Integer; any other number type throws
            // ClassCastException here.
            int nEarnedCoins = (Integer) ConstantKey.objAppType
                    .get(ConstantKey.kLBAppTypeMasterFreeCoins);
            int nDeductCoins = (nEarnedCoins * 2);
            // The progress HUD is dismissed in the callback after both success and failure.
            SVProgressHUD.showInView(getApplicationContext(),
                    "Loading...", true);

            HashMap<String, Object> map = new HashMap<String, Object>();
            map.put("clientIP", "");
            map.put("coinsToDeduct", nDeductCoins);
            map.put("coinsToIncreament", nEarnedCoins);
            map.put("actionUserID", ParseUser.getCurrentUser().getObjectId());
            map.put("actionUserName",
                    ParseUser.getCurrentUser().getString(
                            ConstantKey.kLBUserUserName));
            map.put("actionUserFeatureType",
                    ParseUser.getCurrentUser().getString(
                            ConstantKey.kLBUserFeatureType));
            map.put("actionUserAccessToken",
                    ParseUser.getCurrentUser().getString(
                            ConstantKey.kLBUserAccessToken));
            map.put("isCampaignFromServer", false);
            map.put("channelId", ConstantKey.objAppType.get(ConstantKey.kLBAppTypeMasterSubscribeId));
            map.put("isPush", false);
            // Only the keys are logged so the access token stays out of the log
            Log.e("Map : ", map.keySet().toString());
            ParseCloud.callFunctionInBackground(ConstantKey.kLBFunctionSubscribeUs, map,
                    new FunctionCallback<ParseUser>() {
                        @Override
                        public void done(ParseUser object, ParseException e) {

                            if (e == null) {

                                // Recording the id makes SetButton disable follow on later
                                // resumes, just as it is disabled here for the current view.
                                arrayPref.addFavorite(
                                        getApplicationContext(),
                                        new ListObject(ParseUser
                                                .getCurrentUser().getString(
                                                        ConstantKey.kLBUserUserId)));

                                txtFollowUs.setEnabled(false);
                                txtFollowUs.setAlpha(0.5f);

                                Log.e("Reult : ", object.toString());
                                // Copies the coin totals from the server's user onto the local
                                // ParseUser so the tab display, refreshed next, shows them.
                                ParseUser.getCurrentUser().put(
                                        ConstantKey.kLBUserAvailableCoins,
                                        object.get(ConstantKey.kLBUserAvailableCoins));
                                ParseUser.getCurrentUser().put(
                                        ConstantKey.kLBUserTotalCoins,
                                        object.get(ConstantKey.kLBUserTotalCoins));
                                TabbedActivity.UpdateAvilableCoin();
                            }
                            SVProgressHUD
                                    .dismiss(getApplicationContext());
                        }
                    });
        }
    }

}
