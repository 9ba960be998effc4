/*
 * Shows a settings screen with three tappable rows and a version label. Rate opens a link, Support
 * composes a plain-text email filled with device and account details, and Share sends an image
 * with promotional text. Each time the screen resumes it downloads an icon image if the network is
 * up and keeps the result in `file`. The Share row does nothing while `file` is still null. If
 * setup fails in onCreate, the user is sent to MainActivity in a fresh task.
 */
package com.lorleza.FastTubeAndroid;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.parse.ParseUser;
import com.galvodex.constant.ConnectionDetector;
import com.galvodex.constant.ConstantKey;
import com.galvodex.constant.ConstantValue;

import java.io.File;

public class SettingsActivity extends TabBaseActivity implements View.OnClickListener
{
	TextView txtRate, txtSupport, txtShare, txtVersion;
	AQuery query;
    /**
     * Null until a download in onResume returns a file; the Share branch of onClick checks it.
     */
    File file=null;
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// Any exception while inflating or wiring the views lands in the outer catch, which
		// replaces this screen with MainActivity.
		try {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.settings_layout);

			query = new AQuery(getApplicationContext());

			txtRate = (TextView) findViewById(R.id.txt_Setting_rate);
			txtSupport = (TextView) findViewById(R.id.txt_Setting_Support);
			txtShare = (TextView) findViewById(R.id.txt_Setting_Share);
			txtVersion = (TextView) findViewById(R.id.txt_Setting_Version);
			txtRate.setOnClickListener(this);
			txtSupport.setOnClickListener(this);
			txtShare.setOnClickListener(this);

			try {
				// The version name comes from the package info; on NameNotFoundException the label
				// keeps only its layout text.
				String ver = getApplicationContext().getPackageManager().getPackageInfo(getApplicationContext().getPackageName(), 0).versionName;
				txtVersion.append(" Version " + ver);
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
		}
		catch (Exception ex) {
			Intent in = new Intent(getApplicationContext(), MainActivity.class);
			// NEW_TASK together with CLEAR_TASK wipes the existing back stack, so MainActivity
			// becomes the only activity and back does not return here.
			in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			startActivity(in);
		}
	}
	@Override
	public void onResume()
	{
		super.onResume();
		try{
            // The download is tried only when a connection is reported; any exception is
            // swallowed, so `file` keeps its previous value, which is null on first entry.
            if(ConnectionDetector.isNetAvaliable(getApplicationContext())){
                file=ConstantValue.downloadFile(getApplicationContext(), ConstantKey.kAppIconLink,"share.png");
            }
        }
        catch (Exception ex){}
	}

	@Override
	public void onClick(View arg0)
	{
		switch (arg0.getId()) {
		case R.id.txt_Setting_rate:
			Intent openUrl = new Intent(Intent.ACTION_VIEW);
			openUrl.setData(Uri.parse(ConstantKey.kLinkToRateApp));
			startActivity(openUrl);

			break;
		case R.id.txt_Setting_Support:
			String appName=getResources().getString(R.string.app_name);
			String emailText = "";

			try {
				PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
				String version = pInfo.versionName;
				// The body opens with four blank lines ahead of the details block, then lists
				// model, app version, Android release and two fields of the current Parse user.
				emailText = "\n\n\n\nHere is my information:\n" + "Model Number: " + Build.MODEL + "\n"+ appName+ " Version: " + version + "\n" + "Android Version: "+ Build.VERSION.RELEASE + "\n"+ "Channel Name: "+ParseUser.getCurrentUser().getString(ConstantKey.kLBUserFullName) + "\n" + "UserID: "+ParseUser.getCurrentUser().getString(ConstantKey.kLBUserUserId);
			} catch (PackageManager.NameNotFoundException e) {
				// Fallback body: the version is fixed at 1.0.0 and the name line is labelled
				// Username instead of Channel Name.
				emailText = "\n\n\n\nHere is my information:\n" + "Model Number: " + Build.MODEL + "\n"+ appName+ " Version: 1.0.0" + "\n" + "Android Version: "+ Build.VERSION.RELEASE + "\n"+ "Username: "+ParseUser.getCurrentUser().getString(ConstantKey.kLBUserFullName) + "\n" + "UserID: "+ParseUser.getCurrentUser().getString(ConstantKey.kLBUserUserId);
			}

			Intent emailIntent = new Intent(Intent.ACTION_SEND);
			emailIntent.setType("text/plain");
			final String[] TO = { ConstantKey.kSupportEmail };
			emailIntent.putExtra(Intent.EXTRA_EMAIL, TO);
			emailIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.app_name)+ " Support");
			emailIntent.putExtra(Intent.EXTRA_TEXT, emailText);
			// An empty chooser title lets the system pick its default heading while the user
			// chooses a mail app.
			startActivity(Intent.createChooser(emailIntent, ""));
			break;
		case R.id.txt_Setting_Share:
            if(file!=null){
			Intent intent = new Intent(Intent.ACTION_SEND);
			intent.setType("image/*");
            // The attached stream is built from a fixed path, share.png in the Subscribers folder
            // of external storage, not from the File object held in `file`.
            String fileUri= Environment.getExternalStorageDirectory() + "/Subscribers/share.png";
            intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(fileUri)));
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
			intent.putExtra(Intent.EXTRA_TEXT, ConstantKey.kShareActivity);
			// The same text goes into EXTRA_TEXT and into the sms_body extra, so messaging apps
			// that read sms_body also receive it.
			intent.putExtra("sms_body", ConstantKey.kShareActivity);
			startActivity(Intent.createChooser(intent, "Share App!"));}
			break;
		default:
			break;
		}

	}
}
