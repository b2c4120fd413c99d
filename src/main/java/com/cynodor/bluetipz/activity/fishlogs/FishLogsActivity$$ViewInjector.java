/*
 * Binds the fish-logs ListView to FishLogsActivity.lstFishLogs when Views.inject runs, and reset
 * clears that field again.
 */
package com.cynodor.bluetipz.activity.fishlogs;

import android.view.View;
import android.widget.ListView;

import butterknife.Views;

import com.cynodor.bluetipz.R;

public class FishLogsActivity$$ViewInjector {
  public static void inject(Views.Finder finder, final FishLogsActivity target, Object source) {
    View view;
    view = finder.findById(source, R.id.activity_fish_logs_lst_fish_logs);
    // The binding is required, so a layout without this view stops with an exception.
    if (view == null) {
      throw new IllegalStateException("Required view with id '" + 2131296304 + "' for field 'lstFishLogs' was not found. If this field binding is optional add '@Optional'.");
    }
    target.lstFishLogs = (ListView) view;
  }

  public static void reset(FishLogsActivity target) {
    target.lstFishLogs = null;
  }
}
