/*
 * Hosts a ShareFragment for a fish log passed in the launch intent and closes itself when the
 * /share/done route fires. The fish log and the route string go to the fragment in its argument
 * bundle. While the activity is resumed, it registers a Trajectory route under that same path
 * whose handler finishes the activity, and it removes the route on pause.
 */
package com.cynodor.bluetipz.activity;

import android.os.Bundle;

import butterknife.Views;

import com.cynodor.bluetipz.R;
import com.cynodor.bluetipz.activity.fishlogs.fragments.ShareFragment;
import com.cynodor.bluetipz.bases.BaseActivity;
import com.cynodor.bluetipz.model.BlueTip;
import com.cynodor.bluetipz.model.FishLog;
import com.joshdholtz.trajectory.Trajectory;

import java.util.HashMap;

public class ShareActivity extends BaseActivity {
	public static final String INTENT_FISH_LOG = "fish_log";
	
	private FishLog fishLog;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_share);
		
		Views.inject(this);
		
		fishLog = (FishLog) getIntent().getSerializableExtra(INTENT_FISH_LOG);
		
		// The fragment is added only on a fresh start; after recreation the fragment manager
		// restores the existing one, and adding again would stack a second copy.
		if(savedInstanceState == null) {
			Bundle fragmentBundle = new Bundle();
			fragmentBundle.putSerializable("fish_log", fishLog);
			// Same path that onResume registers, where the handler finishes this activity.
			fragmentBundle.putString("trajectory_route", "/share/done");
			
			ShareFragment shareFragment = (ShareFragment) ShareFragment.instantiate(this, ShareFragment.class.getName(), fragmentBundle);
			
			getSupportFragmentManager().beginTransaction()
					.add(android.R.id.content, shareFragment).commit();
		}
		
		updateUI();
		
	}
	
	@Override
	public void onResume() {
		super.onResume();
		Trajectory.setRoute("/share/done", route);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		Trajectory.removeRoute(route);
	}
	
	Trajectory.Route route = new Trajectory.Route() {
		@Override
		public boolean onRoute(String route, HashMap<String, String> params, HashMap<String, String> values) {
			finish();
			return true;
		}
	};

	
	/**
	 * Incoming tip-up broadcasts are shown through the base class's showTipup with the received
	 * fish log.
	 */
	@Override
	public void handleTipupBroadcast (String mac_address, String name, BlueTip blueTip, FishLog log) {
		
		showTipup(log);

	}
	
	private void updateUI () {
		
	}
}
