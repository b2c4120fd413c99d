/*
 * Edits a fish log's temperature, wind and conditions and saves them when the "/save/weather"
 * route is called through Trajectory. onCreateView registers that route, loads the log from the
 * arguments and fills the fields from saved state or from the log. The route copies the fields
 * into the log and writes it through the query helper, and onDestroy removes the route.
 */
package com.cynodor.bluetipz.activity.fishlogs.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import butterknife.InjectView;
import butterknife.Views;

import com.cynodor.bluetipz.R;
import com.cynodor.bluetipz.db.BlueTipzQueryHelper;
import com.cynodor.bluetipz.model.FishLog;
import com.joshdholtz.trajectory.Trajectory;

import java.util.HashMap;

public class WeatherFragment extends Fragment {

	@InjectView(R.id.fragment_weather_txt_temperature) EditText txtTemperature;
	@InjectView(R.id.fragment_weather_txt_wind) EditText txtWind;
	@InjectView(R.id.fragment_weather_txt_conditions) EditText txtConditions;
	
	FishLog fishLog;
	
	private Trajectory.Route routeSave = new Trajectory.Route() {
		@Override
		public boolean onRoute(String route, HashMap<String, String> parameters, HashMap<String, String> extras) {
			// Empty or non-integer text, such as "" or "12.5", leaves temp at 0, so an invalid
			// entry saves 0 instead of failing the route.
			int temp = 0;
			try {
				temp = Integer.parseInt(txtTemperature.getText().toString());

			} catch (Exception e) {
			}
			fishLog.setTemperature(temp);
			fishLog.setWind(txtWind.getText().toString());
			fishLog.setConditions(txtConditions.getText().toString());

			BlueTipzQueryHelper.getTodoQueryHelper(getActivity()).updateFishlog(fishLog);

			return true;
		}

	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_weather, container, false);
		Views.inject(this, v);
		
		// Registered before the log is loaded; the route reads fishLog only when it is called.
		targetTrajectory();

		if (fishLog == null) {
			fishLog = (FishLog)getArguments().getSerializable("fish_log");
		}
		
		// With an empty bundle every getBundleString falls back to the log's own values, so a
		// first start shows the stored data and a recreated fragment shows what was typed.
		if (savedInstanceState == null) {
			savedInstanceState = new Bundle();
		}
		if (savedInstanceState != null) {
			txtTemperature.setText(getBundleString(savedInstanceState, "temperature", String.valueOf(fishLog.getTemperature())));
			txtWind.setText(getBundleString(savedInstanceState, "wind", fishLog.getWind()));
			txtConditions.setText(getBundleString(savedInstanceState, "conditions", fishLog.getConditions()));
		}

		return v;
	}

	/**
	 * Falls back to defaultValue only when the key is absent or maps to null; a saved empty string
	 * is kept.
	 */
	private String getBundleString(Bundle savedInstanceState, String key, String defaultValue) {
		String value = savedInstanceState.getString(key);
		if (value == null) {
			value = defaultValue;
		}
		
		return value;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		
		outState.putString("temperature", txtTemperature.getText().toString());
		outState.putString("wind", txtWind.getText().toString());
		outState.putString("conditions", txtConditions.getText().toString());
	}

	@Override
	public void onDestroy() {
		// Removed before super so that later "/save/weather" calls no longer reach this fragment's
		// views.
		Trajectory.removeRoute(routeSave);
		super.onDestroy();
	}

	private void targetTrajectory() {
		Trajectory.setRoute("/save/weather", routeSave);
	}
}
