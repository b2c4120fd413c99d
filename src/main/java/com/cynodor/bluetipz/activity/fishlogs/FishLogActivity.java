/*
 * Shows one fish log as four action-bar tabs (Basic, Fish, Weather, Share), each backed by a
 * fragment that the inner TabListener creates on first selection from one shared argument bundle.
 * The activity and its fragments coordinate through Trajectory string routes rather than direct
 * calls: selecting a tab calls "/showmenu" to switch the Save and Share menu items, and Save runs
 * "/save/basic", "/save/fish" and "/save/weather" one after another. This activity handles the
 * routes "/showmenu" and "/share/done", registering them in onCreate and removing them in
 * onDestroy. Opening the screen also marks the log seen and cancels its pending notification.
 */
package com.cynodor.bluetipz.activity.fishlogs;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import butterknife.Views;

import com.cynodor.bluetipz.R;
import com.cynodor.bluetipz.activity.fishlogs.fragments.BasicFragment;
import com.cynodor.bluetipz.activity.fishlogs.fragments.FishFragment;
import com.cynodor.bluetipz.activity.fishlogs.fragments.ShareFragment;
import com.cynodor.bluetipz.activity.fishlogs.fragments.WeatherFragment;
import com.cynodor.bluetipz.bases.BaseActivity;
import com.cynodor.bluetipz.db.BlueTipzQueryHelper;
import com.cynodor.bluetipz.model.BlueTip;
import com.cynodor.bluetipz.model.FishLog;
import com.facebook.Session;
import com.joshdholtz.trajectory.Trajectory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class FishLogActivity extends BaseActivity {
	/**
	 * Extra key under which the FishLog arrives in the launching intent; the same key carries it
	 * in the argument bundle handed to every tab fragment.
	 */
	public static final String INTENT_FISH_LOG = "fish_log";
	
	private FishLog fishLog;
	private List<Fragment> fragList = new ArrayList<Fragment>();
	private Menu menu;
	/**
	 * Assigned in onCreateOptionsMenu and read by routeShowMenu, which relies on the menu having
	 * been created before "/showmenu" is handled.
	 */
	private MenuItem menuItemSave, menuItemShare;
	/**
	 * Kept so that routeShareDone can return the user to the Basic tab.
	 */
	private ActionBar.Tab tab1;
	
	@SuppressLint("WrongConstant")
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fish_log);
        Views.inject(this);
        
        getSupportActionBar().setTitle("Fish Log");
        final ActionBar actionBar = getSupportActionBar();
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
		// The log must be supplied in the intent under INTENT_FISH_LOG, because it is dereferenced
		// immediately below.
		fishLog = (FishLog) getIntent().getSerializableExtra(INTENT_FISH_LOG);
		
		// mark log seen
		if (!fishLog.isSeen()) {
			fishLog.setSeen(true);
			// The seen flag is written to the database only when it changes, so reopening a log
			// that was already seen causes no update.
			BlueTipzQueryHelper.getTodoQueryHelper(this).updateFishlog(fishLog);
		}
		// cancel pending notification
		NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		// The pending notification for a log has id 100 plus the log id, for example 107 for log
		// 7.
		notificationManager.cancel(100 + fishLog.getId());
        
        // One bundle is shared by all four tabs; besides the log it carries "/share/done", the
        // route this activity registers in targetTrajectory to switch back to the Basic tab.
        Bundle args = new Bundle();
		args.putSerializable(INTENT_FISH_LOG, fishLog);
		args.putString("trajectory_route", "/share/done");
		
    	tab1 = actionBar.newTab()
                .setText("Basic")
                .setTabListener(new TabListener<BasicFragment>(this, "basic", BasicFragment.class, args));
    	actionBar.addTab(tab1);
    	
    	// ..add fish fragment to tab2
        actionBar.addTab(actionBar.newTab()
                .setText("Fish")
                .setTabListener(new TabListener<FishFragment>(this, "fish", FishFragment.class, args)));
        
        // ..add weather fragment to tab3
        actionBar.addTab(actionBar.newTab()
                .setText("Weather")
                .setTabListener(new TabListener<WeatherFragment>(this, "weather", WeatherFragment.class, args)));
        
        // ..add share fragment to tab4
        actionBar.addTab(actionBar.newTab()
                .setText("Share")
                .setTabListener(new TabListener<ShareFragment>(this, "share", ShareFragment.class, args)));
        
        // Restores the tab index stored by onSaveInstanceState, falling back to 0 (Basic) if the
        // key is absent.
        if (savedInstanceState != null) {
            actionBar.setSelectedNavigationItem(savedInstanceState.getInt("tab", 0));
        }
        
        targetTrajectory();
    }
	
	@Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
        
        // Passes activity results on to the active Facebook session, if there is one, so it can
        // finish its own dialogs.
        if (Session.getActiveSession() != null)
            Session.getActiveSession().onActivityResult(this, requestCode, resultCode, data);
    }
    
    @Override
    public void onResume() {
    	super.onResume();
    }
    
    @Override
    public void onDestroy() {
    	super.onDestroy();
    	// Unregisters both handlers so that Trajectory no longer calls into this finished
    	// activity.
    	Trajectory.removeRoute(routeShowMenu);
    	Trajectory.removeRoute(routeShareDone);
    }
    
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("tab", getSupportActionBar().getSelectedNavigationIndex());
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
    	this.menu = menu;
    	// Item ids 0 (Save) and 1 (Share) are the values onOptionsItemSelected switches on; Save
    	// starts visible and Share starts hidden.
    	menuItemSave = this.menu.add(Menu.NONE, 0, 0, "Save");
    	menuItemSave.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
    	menuItemSave.setVisible(true);
    	menuItemShare = this.menu.add(Menu.NONE, 1, 1, "Share");
    	menuItemShare.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
    	menuItemShare.setVisible(false);
        return true;
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	switch(item.getItemId()) {
    		// The three save routes run in a fixed order, basic, then fish, then weather, because
    		// each call is made only from the previous route's finished callback; the listeners
    		// are declared innermost first so that each can refer to the next.
    		case 0 :
    			// save menu
    			// define save weather finished callback
    			Trajectory.OnRouteFinishedListener saveWeatherFinished = new Trajectory.OnRouteFinishedListener() {
    				
    				// Runs last: a log that still has no bluetip after saving is deleted instead
    				// of kept, and in either case the screen closes.
    				@Override
    				public void onRouteFinished() {
    					// save finished runs ..
    					if (fishLog.getBluetip() == null) {
    						// .. remove unnecessary fish log
    						BlueTipzQueryHelper.getTodoQueryHelper(FishLogActivity.this).deleteFishLog(fishLog);
    					} else {
    						// .. or notify end-user and finish
        					Toast.makeText(FishLogActivity.this, "Saved!", Toast.LENGTH_SHORT).show();
    					}
    					FishLogActivity.this.finish();
    				}
    			};
    			// define save fish finished callback
    			Trajectory.OnRouteFinishedListener saveFishFinished = new Trajectory.OnRouteFinishedListener() {
    				
    				@Override
					public void onRouteFinished() {
						// save fish finished runs.. trigger save route
						// for weather fragment
						Trajectory.call("/save/weather", null, saveWeatherFinished);
					}
				};
    			// save trajectory for start
    			Trajectory.call("/save/basic", null, new Trajectory.OnRouteFinishedListener() {
    				
					@Override
					public void onRouteFinished() {
						// save basic finished runs.. trigger save route
						// for fish fragment
						Trajectory.call("/save/fish", null, saveFishFinished);
					}
				});
    			return true;
    		case 1 : 
    			// share menu
    			Trajectory.call("/share");
    			return true;
    	}
    	return super.onOptionsItemSelected(item);
    }
	
    /**
     * Handles "/showmenu": "/showmenu?save=yes" shows Save and "/showmenu?share=yes" hides it, and
     * Share is set hidden in both cases.
     */
    Trajectory.Route routeShowMenu = new Trajectory.Route() {
		
		@Override
		public boolean onRoute(String route, HashMap<String, String> pathParams, HashMap<String, String> queryParams) {
			menuItemSave.setVisible(queryParams.containsKey("save"));
			menuItemShare.setVisible(false);
			return true;
		}
	};
	
	/**
	 * Handles "/share/done" by selecting the Basic tab, which also runs that tab's onTabSelected
	 * and so calls "/showmenu?save=yes".
	 */
	Trajectory.Route routeShareDone = new Trajectory.Route() {
		
		@Override
		public boolean onRoute(String route, HashMap<String, String> pathParams, HashMap<String, String> queryParams) {
			getSupportActionBar().selectTab(tab1);
			return true;
		}
	};
	
	/**
	 * Binds the two route paths to their handlers; onDestroy removes the same handler objects.
	 */
	private void targetTrajectory() {
		Trajectory.setRoute("/showmenu", routeShowMenu);
		Trajectory.setRoute("/share/done", routeShareDone);
	}
	
	/**
	 * Keeps one fragment per tab: it is created on the first selection and afterwards only
	 * detached and reattached, so its view state survives tab switches.
	 */
	public class TabListener<T extends Fragment> implements ActionBar.TabListener {
        private Fragment mFragment;
        private final Activity mActivity;
        private final String mTag;
        private final Class<T> mClass;
        private final Bundle mArgs;

        /**
         * Convenience form that passes null arguments to the fragment.
         */
        public TabListener(FragmentActivity activity, String tag, Class<T> clz) {
            this(activity, tag, clz, null);
        }

        public TabListener(FragmentActivity activity, String tag, Class<T> clz, Bundle args) {
            mActivity = activity;
            mTag = tag;
            mClass = clz;
            mArgs = args;

            // Check to see if we already have a fragment for this tab, probably
            // from a previously saved state.  If so, deactivate it, because our
            // initial state is that a tab isn't shown.
            mFragment = getSupportFragmentManager().findFragmentByTag(mTag);
            if (mFragment != null && !mFragment.isDetached()) {
                FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                ft.detach(mFragment);
                ft.commit();
            }
        }

        public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
            if (mFragment == null) {
                // Fragment.instantiate hands mArgs to the new fragment as its arguments; the tag
                // lets the constructor find the fragment again after the activity is recreated.
                mFragment = Fragment.instantiate(mActivity, mClass.getName(), mArgs);
                // Placed in android.R.id.content, the activity's root content container, inside
                // the transaction the action bar commits.
                ft.add(android.R.id.content, mFragment, mTag);
            } else {
                ft.attach(mFragment);
            }
            // Tells the activity which menu item this tab needs: the Share tab sends share=yes and
            // every other tab sends save=yes.
            Trajectory.call("/showmenu" + ((mFragment instanceof ShareFragment) ? "?share=yes" : "?save=yes"));
        }

        public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
            if (mFragment != null) {
                ft.detach(mFragment);
            }
        }

        /**
         * Selecting the tab that is already active changes nothing.
         */
        public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {}
    }

	/* (non-Javadoc)
	 * @see com.cynodor.bluetipz.bases.BaseActivity#handleTipupBroadcast(java.lang.String, java.lang.String, com.cynodor.bluetipz.model.BlueTip, com.cynodor.bluetipz.model.FishLog)
	 */
	@Override
	public void handleTipupBroadcast(String event, String tipupId, BlueTip tipup, FishLog f) {
		// not implement
	}
	
}
