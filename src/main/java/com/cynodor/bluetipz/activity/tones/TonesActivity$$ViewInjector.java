/*
 * Binds the tones list view onto TonesActivity.lstTones and throws IllegalStateException if the
 * layout lacks it; reset clears that field again.
 */
package com.cynodor.bluetipz.activity.tones;

import android.view.View;
import android.widget.ListView;

import butterknife.Views;

import com.cynodor.bluetipz.R;

public class TonesActivity$$ViewInjector {
  public static void inject(Views.Finder finder, final TonesActivity target, Object source) {
    View view;
    view = finder.findById(source, R.id.activity_tones_lst_tones);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131296322' for field 'lstTones' was not found. If this field binding is optional add '@Optional'.");
    }
    // The cast fails if this id belongs to a view that is not a ListView.
    target.lstTones = (ListView) view;
  }

  public static void reset(TonesActivity target) {
    target.lstTones = null;
  }
}
