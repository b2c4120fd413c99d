/*
 * Shows the strike alert for one fish log from the launch intent and offers to share it, log it,
 * or dismiss it. On creation the fish log is marked as seen and written back through the query
 * helper before the label and buttons are set up. Each button first cancels the tip-up
 * notification for that fish log, which onPause also does. It then opens ShareActivity or
 * FishLogActivity with the fish log attached, or finishes.
 */
package com.cynodor.bluetipz.activity;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.InjectView;
import butterknife.OnClick;
import butterknife.Views;

import com.cynodor.bluetipz.R;
import com.cynodor.bluetipz.activity.fishlogs.FishLogActivity;
import com.cynodor.bluetipz.bases.BaseActivity;
import com.cynodor.bluetipz.db.BlueTipzQueryHelper;
import com.cynodor.bluetipz.model.BlueTip;
import com.cynodor.bluetipz.model.FishLog;

public class TipupActivity extends BaseActivity {
	public static final String INTENT_FISH_LOG = "fish_log";
	
	@InjectView(R.id.activity_tipup_lbl_tipup_strike) TextView lblTipup;
	@InjectView(R.id.activity_tipup_btn_log_it) ImageButton btnLogIt;
	
	private FishLog fishLog;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tipup);
		
		Views.inject(this);
		
		fishLog = (FishLog) getIntent().getSerializableExtra(INTENT_FISH_LOG);
		// The launch intent must carry a FishLog under INTENT_FISH_LOG. The seen flag is saved
		// right away, so it holds even if the user leaves without pressing a button.
		fishLog.setSeen(true);
		
		BlueTipzQueryHelper.getTodoQueryHelper(this).updateFishlog(fishLog);
		
		updateUI();
	}
	
	@Override
	public void onPause() {
		super.onPause();
		cancelNotification();
	}
	
	@Override
	public void handleTipupBroadcast (String mac_address, String name, BlueTip blueTip, FishLog log) {
		
		showTipup(log);
		
	}
	
	private void updateUI () {
		
		// The log-it button is shown only when hasProVersion reports true; otherwise GONE removes
		// it from the layout.
		if (hasProVersion()) {
			btnLogIt.setVisibility(View.VISIBLE);
		}
		else {
			btnLogIt.setVisibility(View.GONE);
		}
		
		BlueTip blueTip = fishLog.getBluetip();
        
        String deviceType = "";
        // A non-empty device type gets a trailing space and is recased to one capital letter
        // followed by lower case. For example, "ICE" becomes "Ice ", giving "Ice North just got a
        // strike" for a tip named North; an empty type leaves only the name.
        if (!TextUtils.isEmpty(blueTip.getDeviceType())) {
        	deviceType = blueTip.getDeviceType() + " ";
        	deviceType = deviceType.substring(0, 1).toUpperCase() + deviceType.substring(1).toLowerCase();
        }
        
		lblTipup.setText(deviceType + blueTip.getName() + " just got a strike");
	}
	
	@OnClick(R.id.activity_tipup_btn_share)
	public void onClickShare() {
		
		cancelNotification();
		
		Intent intent = new Intent(this, ShareActivity.class);
		intent.putExtra(ShareActivity.INTENT_FISH_LOG, fishLog);
		startActivity(intent);
	}
	
	@OnClick(R.id.activity_tipup_btn_dismiss)
	public void onClickDismiss() {
		
		cancelNotification();
		finish();
	}
	
	@OnClick(R.id.activity_tipup_btn_log_it)
	public void onClickLogIt() {
		
		cancelNotification();
		
		Intent intent = new Intent(this, FishLogActivity.class);
		// FishLogActivity receives the log under this activity's key, the string fish_log.
		intent.putExtra(INTENT_FISH_LOG, fishLog);
		startActivity(intent);
	}
	
	private void cancelNotification () {
		
		// Tip-up notifications use the fish log id offset by 100
		NotificationManager mNotificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
		// For example, a fish log with id 7 cancels notification 107.
		mNotificationManager.cancel(100 + fishLog.getId());
	}
}
