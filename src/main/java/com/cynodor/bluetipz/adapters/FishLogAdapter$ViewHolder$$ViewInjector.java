/*
 * Binds the four views of a fish-log row (two tip-name labels, the date label and the seen image)
 * into a FishLogAdapter.ViewHolder, looking each one up by id in the source. Each lookup throws
 * IllegalStateException when its view is missing, so a holder that finished injecting has no null
 * fields; reset nulls all four again.
 */
package com.cynodor.bluetipz.adapters;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Views;

import com.cynodor.bluetipz.R;

public class FishLogAdapter$ViewHolder$$ViewInjector
{
  public static void inject(Views.Finder finder, final FishLogAdapter.ViewHolder target, Object source) {
    // The single local is reused for each lookup in turn, and a failure stops injection there,
    // leaving the later fields unset.
    View view;
    view = finder.findById(source, R.id.list_item_fish_log_lbl_tip_name_not_seen);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131296446' for field 'txtTipNameNotSeen' was not found. If this field binding is optional add '@Optional'.");
    }
    target.txtTipNameNotSeen = (TextView) view;
    view = finder.findById(source, R.id.list_item_fish_log_lbl_tip_name_seen);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131296447' for field 'txtTipNameSeen' was not found. If this field binding is optional add '@Optional'.");
    }
    target.txtTipNameSeen = (TextView) view;
    view = finder.findById(source, R.id.list_item_fish_log_lbl_date);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131296445' for field 'txtDate' was not found. If this field binding is optional add '@Optional'.");
    }
    target.txtDate = (TextView) view;
    view = finder.findById(source, R.id.list_item_fish_log_img_seen);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131296444' for field 'imgSeen' was not found. If this field binding is optional add '@Optional'.");
    }
    target.imgSeen = (ImageView) view;
  }

  /**
   * Drops the references so the holder no longer points at the row's views.
   */
  public static void reset(FishLogAdapter.ViewHolder target) {
    target.txtTipNameNotSeen = null;
    target.txtTipNameSeen = null;
    target.txtDate = null;
    target.imgSeen = null;
  }
}
