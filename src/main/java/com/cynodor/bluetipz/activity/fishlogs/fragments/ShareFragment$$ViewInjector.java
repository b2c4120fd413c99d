/*
 * Binds the share screen's views into a ShareFragment. Each required view is looked up by id in
 * the given source; a missing one throws IllegalStateException naming the field or method, and a
 * found one is stored in the matching package-visible field. The connect and share buttons also
 * get click listeners that call onClickConnect and onClickShare. reset clears the same five fields
 * to null, so the fragment stops holding views from a torn-down layout.
 */
package com.cynodor.bluetipz.activity.fishlogs.fragments;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import butterknife.Views;

import com.cynodor.bluetipz.R;

public class ShareFragment$$ViewInjector {
  /**
   * target is final because the anonymous click listeners below capture it; the single local view
   * is reused for each lookup in turn.
   */
  public static void inject(Views.Finder finder, final ShareFragment target, Object source) {
    View view;
    view = finder.findById(source, R.id.fragment_share_btn_connect);
    if (view == null) {
      throw new IllegalStateException("Required view with id '" + R.id.fragment_share_btn_connect + "' for field 'btnConnect' was not found. If this field binding is optional add '@Optional'.");
    }
    target.btnConnect = (Button) view;
    if (view == null) {
      throw new IllegalStateException("Required view with id '" + R.id.fragment_share_btn_connect + "' for method 'onClickConnect' was not found. If this method binding is optional add '@Optional'.");
    }
    // Each click calls onClickConnect on the bound target; the clicked view passed in is not used.
    view.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View p0) {
      	target.onClickConnect();
      }
    });
    view = finder.findById(source, R.id.fragment_share_view_share);
    if (view == null) {
      throw new IllegalStateException("Required view with id '" + R.id.fragment_share_view_share + "' for field 'viewShare' was not found. If this field binding is optional add '@Optional'.");
    }
    target.viewShare = (View) view;
    view = finder.findById(source, R.id.fragment_share_txt_message);
    if (view == null) {
      throw new IllegalStateException("Required view with id '" + R.id.fragment_share_txt_message + "' for field 'txtMessage' was not found. If this field binding is optional add '@Optional'.");
    }
    target.txtMessage = (EditText) view;
    view = finder.findById(source, R.id.fragment_share_img_photo);
    if (view == null) {
      throw new IllegalStateException("Required view with id '" + R.id.fragment_share_img_photo + "' for field 'imgPhoto' was not found. If this field binding is optional add '@Optional'.");
    }
    target.imgPhoto = (ImageView) view;
    // Like the connect button, the share button gets both a field and a click handler.
    view = finder.findById(source, R.id.fragment_share_btn_share);
    if (view == null) {
      throw new IllegalStateException("Required view with id '" + R.id.fragment_share_btn_share + "' for field 'btnShare' was not found. If this field binding is optional add '@Optional'.");
    }
    target.btnShare = (Button) view;
    if (view == null) {
      throw new IllegalStateException("Required view with id '" + R.id.fragment_share_btn_share + "' for method 'onClickShare' was not found. If this method binding is optional add '@Optional'.");
    }
    view.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View p0) {
      	target.onClickShare();
      }
    });
  }

  /**
   * Only the five view fields are nulled; the click listeners set in inject stay on the views
   * themselves.
   */
  public static void reset(ShareFragment target) {
    target.btnConnect = null;
    target.viewShare = null;
    target.txtMessage = null;
    target.imgPhoto = null;
    target.btnShare = null;
  }
}
