/*
 * Binds the weather screen's three text fields into a WeatherFragment by id, throwing
 * IllegalStateException that names the field when any is missing; reset sets all three back to
 * null.
 */
package com.cynodor.bluetipz.activity.fishlogs.fragments;

import android.view.View;
import android.widget.EditText;

import butterknife.Views;

import com.cynodor.bluetipz.R;

public class WeatherFragment$$ViewInjector {
  public static void inject(Views.Finder finder, WeatherFragment target, Object source) {
    View view;
    // Lookups run in the order temperature, wind, conditions; a missing earlier view stops before
    // later fields are assigned.
    view = finder.findById(source, R.id.fragment_weather_txt_temperature);
    if (view == null) {
      throw new IllegalStateException("Required view with id '" + R.id.fragment_weather_txt_temperature + "' for field 'txtTemperature' was not found. If this field binding is optional add '@Optional'.");
    }
    target.txtTemperature = (EditText) view;
    view = finder.findById(source, R.id.fragment_weather_txt_wind);
    if (view == null) {
      throw new IllegalStateException("Required view with id '" + R.id.fragment_weather_txt_wind + "' for field 'txtWind' was not found. If this field binding is optional add '@Optional'.");
    }
    target.txtWind = (EditText) view;
    view = finder.findById(source, R.id.fragment_weather_txt_conditions);
    if (view == null) {
      throw new IllegalStateException("Required view with id '" + R.id.fragment_weather_txt_conditions + "' for field 'txtConditions' was not found. If this field binding is optional add '@Optional'.");
    }
    target.txtConditions = (EditText) view;
  }

  /**
   * Only the three fields are touched; the fragment's fishLog and route are left as they are.
   */
  public static void reset(WeatherFragment target) {
    target.txtTemperature = null;
    target.txtWind = null;
    target.txtConditions = null;
  }
}
