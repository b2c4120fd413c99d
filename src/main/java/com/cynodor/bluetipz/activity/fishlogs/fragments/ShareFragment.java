/*
 * Lets the user post a fish log to Facebook once its data has been saved. onCreateView reads the
 * log and an optional follow-up route from the arguments and makes sure an active Facebook SDK
 * session exists. onResume runs the basic, fish and weather save routes one after another, then
 * builds the message and photo. The connect button opens a read session, and the status callback
 * then asks for publish permissions. updateUI shows either the connect button or the share panel,
 * and sharing posts the message or photo and then calls the follow-up route.
 */
package com.cynodor.bluetipz.activity.fishlogs.fragments;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import butterknife.InjectView;
import butterknife.OnClick;
import butterknife.Views;

import com.cynodor.bluetipz.Constants;
import com.cynodor.bluetipz.R;
import com.cynodor.bluetipz.helpers.AlertHelpers;
import com.cynodor.bluetipz.model.FishLog;
import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.RequestAsyncTask;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionLoginBehavior;
import com.facebook.SessionState;
import com.joshdholtz.trajectory.Trajectory;

import java.io.ByteArrayOutputStream;
import java.util.Collection;
import java.util.List;

public class ShareFragment extends Fragment {

	/**
	 * Argument key for a route name that is called through Trajectory once a share request
	 * completes; the field stays null when the argument is absent.
	 */
	public static final String INTENT_TRAJECTORY_ROUTE_WHEN_FISHED = "trajectory_route";
	
	private FishLog fishLog;
	@InjectView(R.id.fragment_share_btn_connect) Button btnConnect;
	@InjectView(R.id.fragment_share_view_share) View viewShare;
	@InjectView(R.id.fragment_share_txt_message) EditText txtMessage;
	@InjectView(R.id.fragment_share_img_photo) ImageView imgPhoto;
	@InjectView(R.id.fragment_share_btn_share) Button btnShare;
	
	private String callTrajectoryRoute;
	/**
	 * Set only from the connect button; it makes the status callback go on to request publish
	 * permissions after a read login, so a session opened some other way does not trigger that
	 * request.
	 */
	boolean loginButtonPressed;
	
	private Session.StatusCallback statusCallback = new SessionStatusCallback();

	/**
	 * Set true when publish permissions are requested, and carried across recreation under
	 * PENDING_PUBLISH_KEY.
	 */
	private boolean pendingPublishReauthorization = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_share, container, false);
		Views.inject(this, v);
		
		// Only this flag is restored here; a fresh start leaves it false.
		if (savedInstanceState != null) {
			pendingPublishReauthorization = savedInstanceState.getBoolean(PENDING_PUBLISH_KEY, false);
		}

		// Keeps a log already set on this instance; otherwise the arguments must carry "fish_log",
		// and getArguments returning null would fail here.
		if (fishLog == null) {
			fishLog = (FishLog)getArguments().getSerializable("fish_log");
		}
		if (callTrajectoryRoute == null) {
			callTrajectoryRoute = getArguments().getString(INTENT_TRAJECTORY_ROUTE_WHEN_FISHED);
		}
		
		// A session is only set up when none is active: it is restored from saved state if
		// possible, otherwise built new, and one that found a cached token (CREATED_TOKEN_LOADED)
		// is opened for read at once.
		Session session = Session.getActiveSession();
		if (session == null) {
			if (savedInstanceState != null) {
				session = Session.restoreSession(getActivity(), null, statusCallback, savedInstanceState);
			}
			if (session == null) {
				session = new Session(getActivity());
			}
			Session.setActiveSession(session);
			if (session.getState().equals(SessionState.CREATED_TOKEN_LOADED)) {
				session.openForRead(new Session.OpenRequest(getActivity()).setCallback(statusCallback));
			}
		}
		
		// Views were injected above, so updateUI can already set their visibility.
		updateUI();

		return v;
	}

	private String shareText;
	private Bitmap shareBitmap;

	@Override
	public void onResume() {
		super.onResume();

		// Save basic, fish and weather data in turn, then fill in the share message
		final Trajectory.OnRouteFinishedListener saveWeatherFinished = new Trajectory.OnRouteFinishedListener() {

			@Override
			public void onRouteFinished() {
				// Example: length "24in", species "Pike" and tip name "North" give "BlueTipz North
				// just landed a 24in Pike!". With only a species the length is dropped, and with
				// no species the fixed text is used even if a length is set.
				if (!TextUtils.isEmpty(fishLog.getFishLength()) && !TextUtils.isEmpty(fishLog.getFishSpecies())) {
					shareText = "BlueTipz " + fishLog.getBluetip().getName() + " just landed a " + fishLog.getFishLength() + " " + fishLog.getFishSpecies() + "!";
				} else if (!TextUtils.isEmpty(fishLog.getFishSpecies())) {
					shareText = "BlueTipz " + fishLog.getBluetip().getName() + " just landed a " + fishLog.getFishSpecies() + "!";
				} else {
					shareText = "Just got a tip-up using BlueTipz!";
				}
							
				// Kept in shareBitmap so shareToFacebook can choose a photo post; when it is null
				// the image view keeps whatever it already showed.
				shareBitmap = fishLog.getFishLogImageBitmap();
				if (shareBitmap != null) {
					imgPhoto.setImageBitmap(shareBitmap);
				}
				
				txtMessage.setText(shareText);
			}

		};

		final Trajectory.OnRouteFinishedListener saveFishFinished = new Trajectory.OnRouteFinishedListener() {

			@Override
			public void onRouteFinished() {
				Trajectory.call("/save/weather", null, saveWeatherFinished);
			}

		};

		// Runs on every resume. Each route's finished listener starts the next, so weather is
		// saved only after fish, and the message is filled only after all three routes finish.
		Trajectory.call("/save/basic", null, new Trajectory.OnRouteFinishedListener() {

			@Override
			public void onRouteFinished() {
				Trajectory.call("/save/fish", null, saveFishFinished);
			}

		});

	}

	@Override
	public void onStart() {
		super.onStart();
		Session session = Session.getActiveSession();
		// Relies on onCreateView having set an active session; a null from getActiveSession would
		// throw here.
		session.addCallback(statusCallback);

	}

	@Override
	public void onStop() {
		super.onStop();
		// Pairs with onStart, so the callback is attached only while the fragment is started.
		Session.getActiveSession().removeCallback(statusCallback);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d("BlueTipz", "ShareFragment - onActivityResult");
		
		// Hands the login result to the session so it can finish opening or granting permissions,
		// which in turn fires the status callback.
		Session.getActiveSession().onActivityResult(getActivity(), requestCode, resultCode, data);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		Session session = Session.getActiveSession();
		// Lets onCreateView rebuild the session with Session.restoreSession if the fragment is
		// recreated while no session is active.
		Session.saveSession(session, outState);
		outState.putBoolean(PENDING_PUBLISH_KEY, pendingPublishReauthorization);
	}
	
	private  static final String PENDING_PUBLISH_KEY = "pendingPublishReauthorization";	
	
	private class SessionStatusCallback implements Session.StatusCallback {
		
		@Override
		public void call(Session session, SessionState state, Exception exception) {
			Log.d("BlueTipz", "Session - " + session);
			
			// Only an opened session with no error and no publish rights, after the connect button
			// was pressed, leads to a permission request; every other case just refreshes the
			// buttons.
			if (session != null && session.isOpened()) {
				Log.d("BlueTipz", "Session - " + session.getState() + ", Exception - " + exception);

				if (exception == null) {
					if (!isFacebookPostable() && loginButtonPressed) {
						// Authorize for posting
						openFacebookPublishSession();
					} else {
						updateUI();
					}

				} else {
					updateUI();
				}
			} else {
				Log.d("BlueTipz", "Session logout");
				updateUI();
			}
		}
	}

	private void updateUI() {
		// Example: if two publish permissions are required and the session granted only one, the
		// connect button shows and the share panel is hidden.
		if (isFacebookPostable()) {
			btnConnect.setVisibility(View.GONE);
			viewShare.setVisibility(View.VISIBLE);
		} else {
			btnConnect.setVisibility(View.VISIBLE);
			viewShare.setVisibility(View.GONE);
		}
	}
	
	@OnClick(R.id.fragment_share_btn_connect)
	public void onClickConnect() {
		loginButtonPressed = true;
		openFacebookReadSession();
	}
	
	@OnClick(R.id.fragment_share_btn_share)
	public void onClickShare() {
		shareToFacebook();
	}
	
	private void openFacebookReadSession() {
		loginButtonPressed = true;
		
		Session session = Session.getActiveSession();		
		// A session that is neither opened nor closed is opened in place; an opened or closed one
		// is replaced through openActiveSession, which is allowed to show the login UI.
		if (!session.isOpened() && !session.isClosed()) {
			// Read session
			Log.d("BlueTipz", "Opening read session");
			session.openForRead(new Session.OpenRequest(getActivity())
					.setCallback(statusCallback));
		} else {
			// Open the session
			Log.d("BlueTipz", "Opening active session");
			Session.openActiveSession(getActivity(), true, statusCallback);
		}
	}
	
	/**
	 * Returns false when there is no session, when it is not opened, or when any required publish
	 * permission is missing.
	 */
	private boolean isFacebookPostable() {
		boolean isPostable = false;
		
		Session session = Session.getActiveSession();
		if (session != null && session.isOpened()) {			
			List<String> permissions = session.getPermissions();
			if (!isSubsetOf(Constants.FB_PUBLISH_PERMISSOINS, permissions)) {
				// Publish permissions missing
			} else {
				// Posting is enabled
				isPostable = true;
			}
		}
		
		return isPostable;
	}
	
	/**
	 * Returns true when every item of the first collection is in the second; an empty first
	 * collection gives true.
	 */
	private boolean isSubsetOf(Collection<String> permissions, Collection<String> permissions2) {
		for (String string : permissions) {
			if (!permissions2.contains(string)) {
				return false;
			}
		}
		return true;
	}
	
	private void openFacebookPublishSession() {
		Session session = Session.getActiveSession(); 
		
		pendingPublishReauthorization = true;
	    Session.NewPermissionsRequest newPermissionsRequest = new Session
	            .NewPermissionsRequest(getActivity(), Constants.FB_PUBLISH_PERMISSOINS);
	    // Tries single sign-on through the installed app first and falls back to the SDK's own
	    // login otherwise.
	    newPermissionsRequest.setLoginBehavior(SessionLoginBehavior.SSO_WITH_FALLBACK);
	    // This callback only refreshes the UI; it does not run SessionStatusCallback's logic.
	    newPermissionsRequest.setCallback(new Session.StatusCallback() {
			
			@Override
			public void call(Session session, SessionState state, Exception exception) {
				updateUI();
			}
		});
	    session.requestNewPublishPermissions(newPermissionsRequest);
		
	}
	
	/**
	 * Does nothing without an active session. It does not check publish permissions itself and
	 * relies on the share panel being visible only when updateUI found them.
	 */
	private void shareToFacebook() {
		Session session = Session.getActiveSession();
		
		if (session != null) {
			String t = txtMessage.getText().toString();
			String path = "";
			Bundle params = new Bundle();
			
			// Without a bitmap it makes a link post to me/feed with the message and fixed name,
			// caption and link. With a bitmap it encodes the image as PNG and uploads it to
			// me/photos with the message.
			if (shareBitmap == null) {
				path = "me/feed";
				params.putString("message", t);
				params.putString("name", "BlueTipz");
				params.putString("caption", "Wireless tipup sensor for ice fishing that instantly notifies your smartphone.");
				params.putString("link", "http://tipup-maker.example/product/");
			} else {
				path = "me/photos";
				ByteArrayOutputStream stream = new ByteArrayOutputStream();
				shareBitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
				byte[] pictureData = stream.toByteArray();
				
				params.putString("message", t);
				params.putByteArray("picture", pictureData);
			}
			
			Request.Callback callback = new Request.Callback() {
				
				@Override
				public void onCompleted(Response response) {
					// The progress shown before execute is hidden whether or not the post failed;
					// errors are only logged, and the follow-up route runs in both cases.
					AlertHelpers.getInstance().hideProgress(getActivity());
					if (response.getError() != null) {
						Log.d("BlueTipz", "IN REQUETST.CALLBACK - " + response.getError());
					}
					
					if (callTrajectoryRoute != null) {
						Trajectory.call(callTrajectoryRoute);
					}
				}
			};
			
			Request request = new Request(session, path, params, HttpMethod.POST, callback);
			AlertHelpers.getInstance().showProgress(getActivity(), "Sharing", null);
			// The request runs in the background, so the log line below runs before it completes.
			RequestAsyncTask task = new RequestAsyncTask(request);
			task.execute();
			
			Log.d("BlueTipz", "AFTER EXECUTE TASK");
		}
		
	}

}
