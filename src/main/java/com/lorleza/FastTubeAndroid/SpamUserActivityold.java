/*
 * Lets the user find another user by name and then either report that user or, when the
 * "isComeFromFreegift" extra is true, send them a chosen number of coins, each through a Parse
 * cloud function. onCreate wires the main screen and opens a full-screen search dialog at once.
 * Text typed in the dialog is debounced and sent to a search cloud function, whose results refill
 * arrPfObj, the list the dialog's adapter is built on. Tapping a result stores its id in strObjId
 * and closes the dialog, and only after that does the action button send anything. In gift mode a
 * seek bar limits the coin count to the current user's available coins.
 */
package com.lorleza.FastTubeAndroid;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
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
import com.galvodex.constant.RoundedImageView;
import com.galvodex.constant.SVProgressHUD;

import java.util.ArrayList;
import java.util.HashMap;

public class SpamUserActivityold extends Activity {

    EditText edtSearch;
    RoundedImageView imgProfile;
    TextView txtName,txtUserName,txtSpamUser,txtProgress;
    LinearLayout layoutSpam;
    AQuery aQuery;
    ImageOptions options;
    /**
     * Object id of the user tapped in the search dialog; null until a result is chosen, and the
     * action button does nothing while it is null or empty.
     */
    String strObjId;
    /**
     * Search results; the adapter is built on this list, which is cleared and refilled in place,
     * each time followed by notifyDataSetChanged.
     */
    ArrayList<BlockUserObject> arrPfObj = new ArrayList<BlockUserObject>();
    SeekBar sBar;
    /**
     * Read once from the intent extra; it chooses which cloud function the action button calls and
     * which parameters it sends.
     */
    boolean isComeFromGift = false;
    /**
     * One params object reused on every seek-bar move; only its left margin changes, which moves
     * the progress label along with the thumb.
     */
    LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.WRAP_CONTENT,
            LinearLayout.LayoutParams.WRAP_CONTENT);
    Activity activity;
    Handler handler = new Handler();
    /**
     * Holds the latest pending search so afterTextChanged can cancel it before scheduling the
     * next.
     */
    Runnable runnable;
    Dialog dlgBlkUser;
    TextView txtBlkAlert;
    EditText edtDlgSearch;
    ListView lvDlgSearch;
    BlockUserAdapter adapter;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.spam_user_layout);
        activity = this;

        // Without extras, or without this key, the screen stays in report mode.
        if(getIntent().getExtras() != null && getIntent().getExtras().containsKey("isComeFromFreegift"))
        {
            isComeFromGift = getIntent().getExtras().getBoolean("isComeFromFreegift");
        }
        aQuery = new AQuery(getApplicationContext());
        options = new ImageOptions();
        options.round = 10;
        options.animation = AQuery.FADE_IN;

        ((TextView) findViewById(R.id.txt_Promte_Title)).setText("Report User");
        ((TextView) findViewById(R.id.txt_Promte_AvilableCoins)).setText("");

        imgProfile = (RoundedImageView) findViewById(R.id.imgSpamDlgUser);
        layoutSpam = (LinearLayout) findViewById(R.id.layoutSpamUser);
        txtName = (TextView) findViewById(R.id.txtSpamDlgSpamName);
        txtUserName = (TextView) findViewById(R.id.txtSpamDlgSpamUsername);
        txtSpamUser = (TextView) findViewById(R.id.txtSpamDlgSpam);
        txtProgress = (TextView) findViewById(R.id.txtSpamDlgProgress);
        edtSearch = (EditText) findViewById(R.id.edtSpamDlgUser);
        sBar      = (SeekBar)  findViewById(R.id.seekSpamDlg);

        edtSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showBlockDialog();
            }
        });

        findViewById(R.id.layout_Promte_Back)
                .setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        onBackPressed();
                    }
                });

        txtSpamUser.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // With no chosen user there is no target, so the tap is ignored and no request is
                // made.
                if (strObjId != null && !strObjId.equals("")) {
                    SVProgressHUD
                            .showInView(getApplicationContext(), "Loading...",
                                    true);
                    // Gift mode sends "user_id" plus the seek bar's current progress as "coins";
                    // report mode sends only "id".
                    HashMap<String, Object> Params = new HashMap<String, Object>();
                    if(isComeFromGift)
                    {
                        Params.put("user_id", strObjId);
                        Params.put("coins",sBar.getProgress());
                    }
                    else
                        Params.put("id", strObjId);


                    ParseCloud.callFunctionInBackground(isComeFromGift ? ConstantKey.kLBFunctionSendCoins:ConstantKey.kLBFunctionReportUser, Params,
                            new FunctionCallback<HashMap<String, Object>>() {
                                @Override
                                public void done(HashMap<String, Object> object,
                                                 ParseException e) {
                                    if (e == null) {
                                        Log.e("Result : ", object.toString());
                                        // Runs in both modes before the screen closes.
                                        TabbedActivity.UpdateAvilableCoin();
                                        finish();
                                    } else {
                                        Log.e("Result : ", e.toString());
                                        ConstantValue.ShowErrorDialog(SpamUserActivityold.this, "Error", e.getMessage());
                                    }
                                    SVProgressHUD.dismiss(getApplicationContext());
                                    // The screen closes only when the call succeeded; a failure
                                    // is shown and the screen stays.
                                }
                            });
                }

            }
        });

        sBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {
                // Button text and label follow the bar; progress 25 gives "Gift 25 Coin to Friend"
                // and a label of "25".
                txtSpamUser.setText(String.format("Gift %d Coin to Friend",progress));
                txtProgress.setText(String.valueOf(progress));
                try {
                    if(sBar != null)
                    {
                       // The thumb's bounds give its centre x, which becomes the label's left
                       // margin; if reading them throws, the label falls back to a fixed margin of
                       // 20.
                       Rect thumb = sBar.getThumb().getBounds();
                        p.setMargins(thumb.centerX(),0,0,0);
                        txtProgress.setLayoutParams(p);
                    }
                } catch (Exception e) {
                    Log.e("Error : ", e.toString());
                    p.setMargins(20,0,0,0);
                    txtProgress.setLayoutParams(p);
                }
            }
        });

        // Max and progress are both set to the balance, so the bar starts full; with 40 coins the
        // range is 0 to 40 starting at 40, and the move from 0 to 40 fires the listener registered
        // above. With a balance of 0 the progress does not change, which leaves the button text
        // set on the line before.
        if(isComeFromGift)
        {
            findViewById(R.id.lvSpamDlgProgress).setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.txtSpamDlgAlert)).setText("How many coins do you like to gift?");
            txtSpamUser.setText(String.format("Gift %d Coin to Friend",ParseUser.getCurrentUser().getInt(ConstantKey.kLBUserAvailableCoins)));
            txtSpamUser.setBackgroundResource(R.drawable.btn_promote);
            int nAvilPoints = ParseUser.getCurrentUser().getInt(ConstantKey.kLBUserAvailableCoins);
            sBar.setMax(nAvilPoints);
            sBar.setProgress(nAvilPoints);
        }

        // The dialog opens as soon as the screen does; tapping edtSearch opens it again.
        showBlockDialog();

    }

    /**
     * Builds a new dialog on each call and replaces the dialog, view and adapter fields; arrPfObj
     * is kept, so earlier results show again. Because the dialog is not cancelable, the back key
     * does not close it, and only tapping a result dismisses it.
     */
    public void showBlockDialog() {

        dlgBlkUser = new Dialog(SpamUserActivityold.this,
                android.R.style.Theme_Black_NoTitleBar);
        dlgBlkUser.setCancelable(false);
        dlgBlkUser.setContentView(R.layout.block_user_dialog);
        txtBlkAlert = (TextView) dlgBlkUser.findViewById(R.id.txtblkAlert);
        edtDlgSearch = (EditText) dlgBlkUser
                .findViewById(R.id.edtblkSearch);
        lvDlgSearch = (ListView) dlgBlkUser.findViewById(R.id.lvblkSearch);
        adapter = new BlockUserAdapter(getApplicationContext(),arrPfObj,getLayoutInflater());
        lvDlgSearch.setAdapter(adapter);

        edtDlgSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // Only updates the alert: one character shows the not-found text and an empty
                // field shows the database hint; two or more characters leave the display to the
                // search callback.
                if (s.length() == 1) {
                    lvDlgSearch.setVisibility(View.INVISIBLE);
                    txtBlkAlert.setVisibility(View.VISIBLE);
                    txtBlkAlert
                            .setText("Username not found. Please try again.");
                } else if (s.length() <= 0) {
                    lvDlgSearch.setVisibility(View.INVISIBLE);
                    txtBlkAlert.setVisibility(View.VISIBLE);
                    txtBlkAlert
                            .setText("Make sure the @username is in our database");
                }
            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1,
                                          int arg2, int arg3) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // debounce: drop the pending search before scheduling a new one
                handler.removeCallbacks(runnable);
                // The runnable reads the field when it runs, not the Editable passed in, so it
                // searches whatever text is there 800 ms after the last edit.
                runnable = new Runnable() {
                    @Override
                    public void run() {
                        String Query = edtDlgSearch.getText().toString();
                        if (Query.length() > 1) {
                            getBlockUser(Query);
                        } else {
                            // Queries of one character or none clear the results instead of
                            // calling the server.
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
            public boolean onEditorAction(TextView v, int actionId,
                                          KeyEvent event) {
                // The search key only hides the keyboard; returning false lets the default action
                // go ahead, and the search itself comes from the delayed runnable.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    ConstantValue.hideKeyboard(getApplicationContext(), edtDlgSearch);
                }
                return false;
            }
        });

        lvDlgSearch.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                layoutSpam.setVisibility(View.VISIBLE);
                // The clicked position indexes arrPfObj directly, so rows must stay in the list's
                // order.
                BlockUserObject obj = arrPfObj.get(position);
                txtName.setText(obj.getScreenName());
                txtUserName.setText("@" + obj.getUserName());
                aQuery.id(imgProfile).image(obj.getImage(), options);
                strObjId = obj.getID();
                // The chosen name goes into the main field, whose click listener reopens the
                // dialog to choose someone else.
                edtSearch.setText("@"+obj.getUserName());
                dlgBlkUser.dismiss();
            }
        });


        dlgBlkUser.show();

    }

    /**
     * Shows the list and hides the alert before the request, then sends the query to the search
     * function as "text".
     */
    private void getBlockUser(String strQuery) {
        txtBlkAlert.setVisibility(View.GONE);
        lvDlgSearch.setVisibility(View.VISIBLE);
        ConstantValue.hideKeyboard(getApplicationContext(), edtDlgSearch);
        HashMap<String, Object> Params = new HashMap<String, Object>();
        Params.put("text", strQuery);
        ParseCloud.callFunctionInBackground(ConstantKey.kLBFunctionfindUsersBySearch, Params,
                new FunctionCallback<HashMap<String, Object>>() {
                    @Override
                    public void done(HashMap<String, Object> object,
                                     ParseException e) {
                        // A failed request leaves the previous list in place and shows its error
                        // in the alert.
                        if (e == null) {
                            Log.e("Result : ", object.toString());
                            // "result" is compared as the string "true"; any other value shows the
                            // response's "message" in the alert.
                            if(object.get("result").toString().equals("true")) {
                                // Results are cleared only on a "true" response, so a rejected
                                // search leaves the earlier rows visible.
                                arrPfObj.clear();
                                ArrayList<ParseObject> arrUser = (ArrayList<ParseObject>) object.get("user");
                                if (arrUser.size() > 0) {
                                    for (int i = 0; i < arrUser.size(); i++) {
                                        String strId = arrUser.get(i).getObjectId();
                                        String strUsername = (String) arrUser.get(i).get(ConstantKey.kLBUserUserName);
                                        String strName = arrUser.get(i).getString(ConstantKey.kLBUserFullName);
                                        String strImageUrl = arrUser.get(i).getString(ConstantKey.kLBUserAvtarUrl);
                                        // Replaces "sz=50" in the avatar URL with "sz=200"; a URL
                                        // without that text is kept as is, and a null URL is
                                        // passed on unchanged.
                                        if (strImageUrl != null)
                                            strImageUrl = strImageUrl.replace("sz=50", "sz=200");
                                        BlockUserObject obj = new BlockUserObject(strId, strUsername, strName, strImageUrl);
                                        arrPfObj.add(obj);
                                    }
                                } else {
                                    // An empty user list still reaches notifyDataSetChanged below,
                                    // so the cleared list shows no rows under the not-found text.
                                    txtBlkAlert.setVisibility(View.VISIBLE);
                                    txtBlkAlert
                                            .setText("Username not found. Please try again.");
                                }
                                adapter.notifyDataSetChanged();
                            }
                            else
                            {
                                txtBlkAlert.setVisibility(View.VISIBLE);
                                txtBlkAlert.setText(object.get("message").toString());
                            }

                        } else {
                            txtBlkAlert.setVisibility(View.VISIBLE);
                            txtBlkAlert.setText(e.getMessage());
                        }
                    }

                });
    }

}
