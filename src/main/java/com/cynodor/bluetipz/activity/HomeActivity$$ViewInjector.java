/*
 * Binds HomeActivity's views and click handlers for Butter Knife. inject looks up each id through
 * the given finder on the source object, stores five of the views into the activity's
 * package-private fields, and attaches click listeners that forward to the activity's onClick
 * methods. Lookups run in a fixed order, and a missing view stops the run with an
 * IllegalStateException. Fields bound before that failure stay set and later ones stay unset.
 * reset undoes only the field assignments.
 */
package com.cynodor.bluetipz.activity;

import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.Views;

import com.cynodor.bluetipz.R;

public class HomeActivity$$ViewInjector {
  /**
   * Reached through Views.inject(this) in HomeActivity.onCreate after the layout is set, so every
   * id here must exist in that layout. The scanning, devices and fish-log buttons get both a field
   * and a listener; the my-devices and settings buttons get a listener only.
   */
  public static void inject(Views.Finder finder, final HomeActivity target, Object source) {
    View view;
    view = finder.findById(source, R.id.activity_home_lbl_scanning);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131296309' for field 'lblScanning' was not found. If this field binding is optional add '@Optional'.");
    }
    target.lblScanning = (TextView) view;
    view = finder.findById(source, R.id.activity_home_tgl_scanning);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131296311' for field 'tglScanning' was not found. If this field binding is optional add '@Optional'.");
    }
    target.tglScanning = (ImageButton) view;
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131296311' for method 'onClickTglScanning' was not found. If this method binding is optional add '@Optional'.");
    }

    // The listener captures target, not the view, so each click calls the handler on the activity
    // instance passed to inject.
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(View view) {
          target.onClickTglScanning();
        }
      });
    view = finder.findById(source, R.id.activity_home_tgl_devices);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131296310' for field 'tglDevices' was not found. If this field binding is optional add '@Optional'.");
    }
    target.tglDevices = (ImageButton) view;
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131296310' for method 'onClickTglDevices' was not found. If this method binding is optional add '@Optional'.");
    }

    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(View view) {
          target.onClickTglDevices();
        }
      });
    view = finder.findById(source, R.id.activity_home_lbl_issues);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131296308' for field 'lblIssues' was not found. If this field binding is optional add '@Optional'.");
    }
    target.lblIssues = (TextView) view;
    view = finder.findById(source, R.id.activity_home_btn_fish_log);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131296305' for field 'btnFishLog' was not found. If this field binding is optional add '@Optional'.");
    }
    target.btnFishLog = (ImageButton) view;
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131296305' for method 'onClickFishLog' was not found. If this method binding is optional add '@Optional'.");
    }

    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(View view) {
          target.onClickFishLog();
        }
      });
    // No field is kept for this button or for the settings button below; once the listener is
    // attached, these views are reachable only through the layout.
    view = finder.findById(source, R.id.activity_home_btn_my_devices);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131296306' for method 'onClickMyDevices' was not found. If this method binding is optional add '@Optional'.");
    }

    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(View view) {
          target.onClickMyDevices();
        }
      });
    view = finder.findById(source, R.id.activity_home_btn_settings);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131296307' for method 'onClickSettings' was not found. If this method binding is optional add '@Optional'.");
    }

    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(View view) {
          target.onClickSettings();
        }
      });
  }

  /**
   * Clears the five view fields so the activity no longer refers to those views. Listeners
   * attached by inject stay on the views, and the two listener-only buttons have nothing to clear.
   */
  public static void reset(HomeActivity target) {
    target.lblScanning = null;
    target.tglScanning = null;
    target.tglDevices = null;
    target.lblIssues = null;
    target.btnFishLog = null;
  }
}
