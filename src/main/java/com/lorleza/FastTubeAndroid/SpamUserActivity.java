/*
 * Lets the signed-in user pick another user by username and then either report them or, when
 * started with the isComeFromFreegift extra set to true, send them coins. On start it opens a
 * full-screen search dialog. Typing in it is debounced by 800 ms and sent to a Parse cloud search
 * function, whose results fill arrPfObj shown through BlockUserAdapter. Tapping a result copies
 * that user onto the main screen, stores their object id in strObjId and closes the dialog. The
 * action button then calls the send-coins or report cloud function with that id; on success it
 * refreshes coin counts and closes the activity. Tapping the username field reopens the dialog.
 */
package com.lorleza.FastTubeAndroid;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.androidquery.callback.ImageOptions;
import com.parse.FunctionCallback;
import com.parse.ParseCloud;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseUser;
import com.galvodex.adapter.BlockUserAdapter;
import com.galvodex.adapter.BlockUserObject;
import com.galvodex.constant.ConstantKey;
import com.galvodex.constant.ConstantValue;
import com.galvodex.constant.MySeekBar;
import com.galvodex.constant.RoundedImageView;
import com.galvodex.constant.SVProgressHUD;

import java.util.ArrayList;
import java.util.HashMap;

public class SpamUserActivity extends Activity {

    Runnable runnable;
    Handler handler;
    ListView lvDlgSearch;

    EditText edtDlgSearch, edtSearch;
    LinearLayout LvBack, lvSpam, lvEntrUser, lvPFUser;
    RoundedImageView imgProfile, imgPFUser;
    ImageOptions options;
    TextView txtName, txtUserName, txtPfUser, txtSpamUser, txtBlkAlert, txtAvilCoin, txtProgress;
    MySeekBar sBar;
    Dialog dlgBlkUser;
    /**
     * Shared between the search callback, which clears and refills it, and the adapter that lists
     * it; a tapped row position indexes straight into it.
     */
    ArrayList<BlockUserObject> arrPfObj = new ArrayList<BlockUserObject>();
    BlockUserAdapter adapter;
    Activity activity;
    /**
     * Chooses the mode: which cloud function runs, which keys its payload has, and whether the
     * coin slider and sender row are shown.
     */
    boolean isComeFromGift = false;
    /**
     * One layout-params instance is reused for every move of the progress label, so each call
     * overwrites the previous margins.
     */
    LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
    /**
     * Stays null until a search result is tapped; the action button does nothing while it is null
     * or empty.
     */
    String strObjId;
    AQuery aQuery, query;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.spam_user_layout);
        handler = new Handler();
        activity = this;
        query = new AQuery(activity);
        // The extra is read only when present; without it the flag stays false and the screen
        // works in report mode.
        if (getIntent().getExtras() != null && getIntent().getExtras().containsKey("isComeFromFreegift")) {
            isComeFromGift = getIntent().getExtras().getBoolean("isComeFromFreegift");
        }
        aQuery = new AQuery(getApplicationContext());
        options = new ImageOptions();
        options.round = 10;
        options.animation = AQuery.FADE_IN;

        ((TextView) findViewById(R.id.txt_Promte_Title)).setText("Report User");
        imgProfile = (RoundedImageView) findViewById(R.id.imgSpamDlgUser);
        imgPFUser = (RoundedImageView) findViewById(R.id.imgSpamDlgPFUser);
        lvSpam = (LinearLayout) findViewById(R.id.layoutSpamUser);
        lvEntrUser = (LinearLayout) findViewById(R.id.layoutSpamDlgEnterName);
        lvPFUser = (LinearLayout) findViewById(R.id.layoutSpamDlgPFUser);
        txtAvilCoin = (TextView) findViewById(R.id.txt_Promte_AvilableCoins);
        txtName = (TextView) findViewById(R.id.txtSpamDlgSpamName);
        txtUserName = (TextView) findViewById(R.id.txtSpamDlgSpamUsername);
        txtSpamUser = (TextView) findViewById(R.id.txtSpamDlgSpam);
        txtProgress = (TextView) findViewById(R.id.txtSpamDlgProgress);
        txtPfUser = (TextView) findViewById(R.id.txtSpamDlgPFUser);
        edtSearch = (EditText) findViewById(R.id.edtSpamDlgUser);
        sBar = (MySeekBar) findViewById(R.id.seekSpamDlg);
        UpdateAvilableCoin();

        edtSearch.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                showBlockDialog();
            }
        });
        findViewById(R.id.layout_Promte_Back).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                onBackPressed();
            }
        });
        txtSpamUser.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (strObjId != null && !strObjId.equals("")) {
                    SVProgressHUD.showInView(getApplicationContext(), "Loading...", true);
                    HashMap<String, Object> map = new HashMap<String, Object>();
                    // Gift mode sends user_id plus the slider value as coins, for example
                    // {user_id, coins=25}; report mode sends only id.
                    if (isComeFromGift) {
                        map.put("user_id", strObjId);
                        map.put("coins", sBar.getProgress());
                    } else {
                        map.put("id", strObjId);
                    }
                    String strFuncName;
                    if (isComeFromGift) {
                        strFuncName = ConstantKey.kLBFunctionSendCoins;
                    } else {
                        strFuncName = ConstantKey.kLBFunctionReportUser;
                    }
                    ParseCloud.callFunctionInBackground(strFuncName, map, new FunctionCallback<HashMap<String, Object>>() {
                        @Override
                        public void done(HashMap<String, Object> result, ParseException err) {
                            if (err == null) {
                                Log.e("Result : ", result.toString());
                                // Refreshes the coin balance shown by the tab host as well as this
                                // screen's, before finishing.
                                TabbedActivity.UpdateAvilableCoin();
                                UpdateAvilableCoin();
                                finish();
                            } else {
                                Log.e("Result : ", err.toString());
                                ConstantValue.ShowErrorDialog(activity, "Error", err.getMessage());
                            }
                            // The HUD is dismissed either way; the screen closes only when the
                            // call succeeded, and stays with the error shown when it failed.
                            SVProgressHUD.dismiss(getApplicationContext());
                        }
                    });
                }
            }
        });
        sBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar arg0) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar arg0) {


            }

            @Override
            public void onProgressChanged(SeekBar arg0, int arg1, boolean arg2) {
                // Dragging to 25 sets the button to Transfer 25 Coins and the label above the
                // slider to 25.
                txtSpamUser.setText(String.format("Transfer %d Coins", arg1));
                txtProgress.setText(String.valueOf(arg1));
                try {
                    if (sBar != null) {
                        // keep the progress label above the thumb
                        Rect rect = sBar.getSeekBarThumb().getBounds();
                        // The horizontal centre of the thumb's bounds becomes the label's left
                        // margin. If reading the thumb throws, the catch pins the label at a 20 px
                        // margin instead.
                        int dot = rect.centerX();
                        p.setMargins(dot, 0, 0, 0);
                        txtProgress.setLayoutParams(p);
                    }

                } catch (Exception e) {
                    Log.e("Error : ", e.toString());
                    p.setMargins(20, 0, 0, 0);
                    txtProgress.setLayoutParams(p);
                }

            }
        });
        // Gift mode needs a signed-in user; without one the screen backs out and returns before
        // the search dialog is opened.
        if (isComeFromGift) {
            if (ParseUser.getCurrentUser() != null) {
                findViewById(R.id.lvSpamDlgProgress).setVisibility(View.VISIBLE);
                ((TextView) findViewById(R.id.txtSpamDlgAlert)).setText("How many coins do you like to transfer?");
                findViewById(R.id.txtSpamDlgAlertNote).setVisibility(View.VISIBLE);
                txtSpamUser.setText(String.format("Transfer %d Coins", ParseUser.getCurrentUser().getInt(ConstantKey.kLBUserAvailableCoins)));
                txtSpamUser.setBackgroundResource(R.drawable.btn_promote);
                int nAvilPoints = ParseUser.getCurrentUser().getInt(ConstantKey.kLBUserAvailableCoins);
                // Both the maximum and the starting value equal the available balance, so with 120
                // coins the slider spans 0 to 120 and starts at 120, offering the whole balance by
                // default.
                sBar.setMax(nAvilPoints);
                sBar.setProgress(nAvilPoints);
            } else {
                onBackPressed();
                return;
            }
        }
        // The search dialog opens at once in both modes, so a user is chosen before anything else.
        showBlockDialog();

    }

    public void UpdateAvilableCoin() {
        if (ParseUser.getCurrentUser() != null) {
            try {
                // Two trailing spaces are added so the last one can carry the coin image: 45
                // becomes "45  " (length 4) and the ImageSpan covers index 3.
                String Avil_bal = ParseUser.getCurrentUser().getInt(ConstantKey.kLBUserAvailableCoins) + "  ";

                ImageSpan is = new ImageSpan(getApplicationContext(), R.drawable.coin);
                SpannableString strfinal = new SpannableString(Avil_bal);
                strfinal.setSpan(is, Avil_bal.length() - 1, Avil_bal.length(), 0);

                // Any exception while building the text is ignored and the label keeps its
                // previous content.
                txtAvilCoin.setText(strfinal);
            } catch (Exception ex) {
            }
        }
    }

    public void showBlockDialog() {
        // Each call builds a new dialog and a new adapter over the same arrPfObj, so results from
        // an earlier search are still listed when the dialog reopens.
        dlgBlkUser = new Dialog(this, android.R.style.Theme_Black_NoTitleBar);
        // Not cancelable, so the back key does not close it; it closes only through its back row,
        // which finishes the activity, or by picking a result.
        dlgBlkUser.setCancelable(false);
        dlgBlkUser.setContentView(R.layout.block_user_dialog);
        ((TextView) dlgBlkUser.findViewById(R.id.txt_Promte_Title)).setText("Report User");

        // Formats the balance the same way as UpdateAvilableCoin, with the coin image on the final
        // space.
        String Avil_bal = ParseUser.getCurrentUser().getInt(ConstantKey.kLBUserAvailableCoins) + "  ";
        ImageSpan is = new ImageSpan(getApplicationContext(), R.drawable.coin);
        SpannableString strfinal = new SpannableString(Avil_bal);
        strfinal.setSpan(is, Avil_bal.length() - 1, Avil_bal.length(), 0);
        ((TextView) dlgBlkUser.findViewById(R.id.txt_Promte_AvilableCoins)).setText(strfinal);
        txtBlkAlert = (TextView) dlgBlkUser.findViewById(R.id.txtblkAlert);
        edtDlgSearch = (EditText) dlgBlkUser.findViewById(R.id.edtblkSearch);
        lvDlgSearch = (ListView) dlgBlkUser.findViewById(R.id.lvblkSearch);
        LvBack = (LinearLayout) dlgBlkUser.findViewById(R.id.layout_Promte_Back);

        adapter = new BlockUserAdapter(getApplicationContext(), arrPfObj, getLayoutInflater());
        lvDlgSearch.setAdapter(adapter);

        LvBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Finishing the activity as well as dismissing the dialog means backing out of the
                // search leaves the whole screen.
                activity.finish();
                dlgBlkUser.dismiss();

            }
        });

        edtDlgSearch.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
                // With one character the not-found hint shows and with none the database hint
                // shows. Longer text leaves the list and alert to the search callback.
                if (arg0.length() == 1) {
                    lvDlgSearch.setVisibility(View.INVISIBLE);
                    txtBlkAlert.setVisibility(View.VISIBLE);
                    txtBlkAlert.setText("Username not found. Please try again.");
                }
                else if (arg0.length() <= 0) {
                    lvDlgSearch.setVisibility(View.INVISIBLE);
                    txtBlkAlert.setVisibility(View.VISIBLE);
                    txtBlkAlert.setText("Make sure the @username is in our database");
                }
            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
            }

            @Override
            public void afterTextChanged(Editable arg0) {
                // debounce: search only after typing pauses
                handler.removeCallbacks(runnable);
                runnable = new Runnable() {

                    @Override
                    public void run() {
                        String Query = edtDlgSearch.getText().toString();
                        // Text of zero or one character empties the list instead of searching,
                        // which matches the hints set in onTextChanged.
                        if (Query.length() > 1) {
                            getBlockUser(Query);
                        }
                        else {
                            arrPfObj.clear();
                            adapter.notifyDataSetChanged();
                        }

                    }
                };
                handler.postDelayed(runnable, 800);
            }
        });

        edtDlgSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView arg0, int arg1, KeyEvent arg2) {
                // The search key only hides the keyboard; returning false leaves the rest of the
                // editor action to default handling.
                if (arg1 == EditorInfo.IME_ACTION_SEARCH) {
                    ConstantValue.hideKeyboard(getApplicationContext(), edtDlgSearch);
                }
                return false;
            }
        });
        lvDlgSearch.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                lvSpam.setVisibility(View.VISIBLE);
                // In gift mode the sender's own avatar and username are shown next to the chosen
                // recipient.
                if (isComeFromGift) {
                    lvEntrUser.setVisibility(View.GONE);
                    lvPFUser.setVisibility(View.VISIBLE);
                    aQuery.id(imgPFUser).image(ParseUser.getCurrentUser().getString(ConstantKey.kLBUserAvtarUrl));
                    txtPfUser.setText("@" + ParseUser.getCurrentUser().getString(ConstantKey.kLBUserUserName));
                }
                // arg2 is the tapped row's position, which lines up with arrPfObj because the
                // adapter displays that list.
                BlockUserObject objBlock = arrPfObj.get(arg2);
                txtName.setText(objBlock.getScreenName());
                txtUserName.setText("@" + objBlock.getUserName());
                aQuery.id(imgProfile).image(objBlock.getImage(), options);
                strObjId = objBlock.getID();
                // Writing the chosen username into the field lets the user see the choice; tapping
                // the field reopens the dialog to change it.
                edtSearch.setText("@" + objBlock.getUserName());
                dlgBlkUser.dismiss();
            }
        });
        dlgBlkUser.show();
    }

    private void getBlockUser(String strQuery) {
        // The alert is hidden and the list shown before the request, so a successful result simply
        // appears in the list.
        txtBlkAlert.setVisibility(View.GONE);
        lvDlgSearch.setVisibility(View.VISIBLE);
        ConstantValue.hideKeyboard(getApplicationContext(), edtDlgSearch);
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("text", strQuery);
        ParseCloud.callFunctionInBackground(ConstantKey.kLBFunctionfindUsersBySearch, map, new FunctionCallback<HashMap<String, Object>>() {
            @Override
            public void done(HashMap<String, Object> result, ParseException err) {
                if (err == null) {
                    Log.e("Result : ", result.toString());
                    // The cloud reply's result entry reads true on success; otherwise its message
                    // entry is shown in the alert.
                    if (result.get("result").toString().equals("true")) {
                        arrPfObj.clear();
                        // The user entry is cast to a list of ParseObject records; each becomes
                        // one BlockUserObject built from its id, username, full name and avatar
                        // URL.
                        ArrayList<ParseObject> arrUserDict = (ArrayList<ParseObject>) result.get("user");
                        if (arrUserDict.size() > 0) {
                            for (int i = 0; i < arrUserDict.size(); i++) {
                                String strId = arrUserDict.get(i).getObjectId();
                                String strUsername = (String) arrUserDict.get(i).get(ConstantKey.kLBUserUserName);
                                String strName = arrUserDict.get(i).getString(ConstantKey.kLBUserFullName);
                                String strImgUrl = arrUserDict.get(i).getString(ConstantKey.kLBUserAvtarUrl);
                                if (strImgUrl != null)
                                    strImgUrl = strImgUrl.replace("sz=50", "sz=200");
                                BlockUserObject obj = new BlockUserObject(strId, strUsername, strName, strImgUrl);
                                arrPfObj.add(obj);

                            }
                        } else {
                            // With zero matches the list was already cleared, so the adapter
                            // refresh below shows it empty next to the not-found text.
                            txtBlkAlert.setVisibility(View.VISIBLE);
                            txtBlkAlert.setText("Username not found. Please try again.");
                        }
                        adapter.notifyDataSetChanged();
                    } else {
                        txtBlkAlert.setVisibility(View.VISIBLE);
                        txtBlkAlert.setText(result.get("message").toString());
                    }
                } else {
                    // A failed call shows the ParseException message in the alert area.
                    txtBlkAlert.setVisibility(View.VISIBLE);
                    txtBlkAlert.setText(err.getMessage());
                }


            }
        });

    }
}
