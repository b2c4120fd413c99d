/*
 * Binds DevicesActivity's list view by looking up its id through the Views.Finder, throwing
 * IllegalStateException if the layout lacks it; reset clears that one reference.
 */
package com.cynodor.bluetipz.activity.devices;

import android.view.View;
import android.widget.ListView;

import butterknife.Views;

public class DevicesActivity$$ViewInjector {
  public static void inject(Views.Finder finder, final DevicesActivity target, Object source) {
    View view;
    view = finder.findById(source, 2131296303);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131296303' for field 'lstDevices' was not found. If this field binding is optional add '@Optional'.");
    }
    target.lstDevices = (ListView) view;
  }

  public static void reset(DevicesActivity target) {
    target.lstDevices = null;
  }
}
