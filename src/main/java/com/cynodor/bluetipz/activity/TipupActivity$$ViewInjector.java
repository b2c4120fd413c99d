/*
 * Binds TipupActivity's label, log-it button and three click handlers by looking each id up in the
 * given source through the Views.Finder. A lookup that returns null throws IllegalStateException
 * naming the field or method, so a layout missing any of these views fails at injection rather
 * than on first use. inject needs the activity's layout to be set already. reset clears only the
 * two field references and leaves the click listeners attached.
 */
package com.cynodor.bluetipz.activity;

import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.Views;

public class TipupActivity$$ViewInjector {
  public static void inject(Views.Finder finder, final TipupActivity target, Object source) {
    View view;
    view = finder.findById(source, 2131296318);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131296318' for field 'lblTipup' was not found. If this field binding is optional add '@Optional'.");
    }
    target.lblTipup = (TextView) view;
    view = finder.findById(source, 2131296316);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131296316' for field 'btnLogIt' was not found. If this field binding is optional add '@Optional'.");
    }
    // The same view found for btnLogIt also receives the onClickLogIt listener, without a second
    // lookup.
    target.btnLogIt = (ImageButton) view;
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131296316' for method 'onClickLogIt' was not found. If this method binding is optional add '@Optional'.");
    }
    // Each listener captures the final target, so a click calls the handler on the activity that
    // was injected.
    view.setOnClickListener(
      new android.view.View.OnClickListener() { 
        @Override
        public void onClick(android.view.View v) {
          target.onClickLogIt();
        }
      });
    view = finder.findById(source, 2131296317);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131296317' for method 'onClickShare' was not found. If this method binding is optional add '@Optional'.");
    }
    view.setOnClickListener(
      new android.view.View.OnClickListener() { 
        @Override
        public void onClick(android.view.View v) {
          target.onClickShare();
        }
      });
    view = finder.findById(source, 2131296315);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131296315' for method 'onClickDismiss' was not found. If this method binding is optional add '@Optional'.");
    }
    view.setOnClickListener(
      new android.view.View.OnClickListener() { 
        @Override
        public void onClick(android.view.View v) {
          target.onClickDismiss();
        }
      });
  }

  /**
   * Only the field bindings are nulled; views that carry click listeners still reach the target
   * through them.
   */
  public static void reset(TipupActivity target) {
    target.lblTipup = null;
    target.btnLogIt = null;
  }
}
