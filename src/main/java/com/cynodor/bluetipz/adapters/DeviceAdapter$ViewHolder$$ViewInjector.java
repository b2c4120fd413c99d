/*
 * Binds the name label of a device list row into a DeviceAdapter.ViewHolder by looking it up in
 * the source, and throws instead of leaving the field null when the layout lacks it; reset clears
 * that field again.
 */
package com.cynodor.bluetipz.adapters;

import android.view.View;
import android.widget.TextView;

import butterknife.Views;

import com.cynodor.bluetipz.R;

public class DeviceAdapter$ViewHolder$$ViewInjector
{
  public static void inject(Views.Finder finder, final DeviceAdapter.ViewHolder target, Object source) {
    View view;
    view = finder.findById(source, R.id.list_item_bluetip_lbl_name);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131296441' for field 'name' was not found. If this field binding is optional add '@Optional'.");
    }
    target.name = (TextView) view;
  }

  public static void reset(DeviceAdapter.ViewHolder target) {
    target.name = null;
  }
}
