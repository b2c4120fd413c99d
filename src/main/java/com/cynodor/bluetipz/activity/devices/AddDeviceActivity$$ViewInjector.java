/*
 * Binds AddDeviceActivity's two panels, its name field and three click targets, looking each id up
 * in the source through the Views.Finder. A missing view throws IllegalStateException naming the
 * field or handler, so injection fails as soon as the layout lacks one. Two distinct views are
 * wired to onClickCancel, so cancelling from either panel takes the same path. reset nulls the
 * three field references only.
 */
package com.cynodor.bluetipz.activity.devices;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import butterknife.Views;

public class AddDeviceActivity$$ViewInjector {
  public static void inject(Views.Finder finder, final AddDeviceActivity target, Object source) {
    View view;
    view = finder.findById(source, 2131296292);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131296292' for field 'viewWaiting' was not found. If this field binding is optional add '@Optional'.");
    }
    target.viewWaiting = (LinearLayout) view;
    view = finder.findById(source, 2131296291);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131296291' for field 'viewFound' was not found. If this field binding is optional add '@Optional'.");
    }
    target.viewFound = (LinearLayout) view;
    view = finder.findById(source, 2131296290);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131296290' for field 'txtName' was not found. If this field binding is optional add '@Optional'.");
    }
    target.txtName = (EditText) view;
    // First of the two ids routed to onClickCancel; each gets its own listener instance calling
    // the same method.
    view = finder.findById(source, 2131296287);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131296287' for method 'onClickCancel' was not found. If this method binding is optional add '@Optional'.");
    }
    view.setOnClickListener(
      new android.view.View.OnClickListener() { 
        @Override
        public void onClick(android.view.View v) {
          target.onClickCancel();
        }
      });
    view = finder.findById(source, 2131296289);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131296289' for method 'onClickCancel' was not found. If this method binding is optional add '@Optional'.");
    }
    view.setOnClickListener(
      new android.view.View.OnClickListener() { 
        @Override
        public void onClick(android.view.View v) {
          target.onClickCancel();
        }
      });
    // The last binding sends clicks to onClickDone, which reads the txtName field bound above.
    view = finder.findById(source, 2131296288);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131296288' for method 'onClickDone' was not found. If this method binding is optional add '@Optional'.");
    }
    view.setOnClickListener(
      new android.view.View.OnClickListener() { 
        @Override
        public void onClick(android.view.View v) {
          target.onClickDone();
        }
      });
  }

  public static void reset(AddDeviceActivity target) {
    target.viewWaiting = null;
    target.viewFound = null;
    target.txtName = null;
  }
}
