/*
 * Binds the views of the add-tone screen onto the fields of an AddToneActivity and wires its
 * button clicks to that activity's handlers. inject looks up each view by resource id through the
 * supplied finder. It throws IllegalStateException as soon as one is missing, and otherwise casts
 * the view to the field's widget type and stores it, attaches a click listener, or both. reset
 * nulls the five stored fields again. inject needs the layout holding these ids to be present in
 * the source already, since every lookup goes through it.
 */
package com.cynodor.bluetipz.activity.tones;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import butterknife.Views;

import com.cynodor.bluetipz.R;

public class AddToneActivity$$ViewInjector {
  /**
   * Lookups run in a fixed order and stop at the first missing id, so fields earlier in the
   * sequence may already be set when the exception is thrown. The single local view is reused for
   * each lookup, so each listener goes onto the view found just before it.
   */
  public static void inject(Views.Finder finder, final AddToneActivity target, Object source) {
    View view;
    view = finder.findById(source, R.id.activity_add_tone_view_waiting);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131296301' for field 'viewWaiting' was not found. If this field binding is optional add '@Optional'.");
    }
    // A view of another widget type under this id fails at the cast with ClassCastException rather
    // than with the IllegalStateException above.
    target.viewWaiting = (LinearLayout) view;
    view = finder.findById(source, R.id.activity_add_tone_view_found);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131296300' for field 'viewFound' was not found. If this field binding is optional add '@Optional'.");
    }
    target.viewFound = (LinearLayout) view;
    view = finder.findById(source, R.id.activity_add_tone_name);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131296298' for field 'txtName' was not found. If this field binding is optional add '@Optional'.");
    }
    target.txtName = (EditText) view;
    view = finder.findById(source, R.id.activity_add_tone_btn_start);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131296297' for field 'startStopButton' was not found. If this field binding is optional add '@Optional'.");
    }
    // The start/stop button is both stored in a field and given a click listener, so this one
    // lookup serves both bindings.
    target.startStopButton = (Button) view;
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131296297' for method 'onClickStartStop' was not found. If this method binding is optional add '@Optional'.");
    }
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(View p0) {
          target.onClickStartStop();
        }
      });
    view = finder.findById(source, R.id.activity_add_tone_recording);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131296299' for field 'viewRecording' was not found. If this field binding is optional add '@Optional'.");
    }
    target.viewRecording = (LinearLayout) view;
    // Both cancel buttons route to the same onClickCancel handler, each through its own listener
    // object.
    view = finder.findById(source, R.id.activity_add_tone_btn_cancel);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131296293' for method 'onClickCancel' was not found. If this method binding is optional add '@Optional'.");
    }
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(View p0) {
          target.onClickCancel();
        }
      });
    view = finder.findById(source, R.id.activity_add_tone_btn_cancel_2);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131296294' for method 'onClickCancel' was not found. If this method binding is optional add '@Optional'.");
    }
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(View p0) {
          target.onClickCancel();
        }
      });
    view = finder.findById(source, R.id.activity_add_tone_btn_done);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131296295' for method 'onClickDone' was not found. If this method binding is optional add '@Optional'.");
    }
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(View p0) {
          target.onClickDone();
        }
      });
    view = finder.findById(source, R.id.activity_add_tone_btn_rerecord);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131296296' for method 'rerecord' was not found. If this method binding is optional add '@Optional'.");
    }
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(View p0) {
          target.rerecord();
        }
      });
  }

  /**
   * Clears only the five field references; the click listeners that inject attached stay on their
   * views.
   */
  public static void reset(AddToneActivity target) {
    target.viewWaiting = null;
    target.viewFound = null;
    target.txtName = null;
    target.startStopButton = null;
    target.viewRecording = null;
  }
}
