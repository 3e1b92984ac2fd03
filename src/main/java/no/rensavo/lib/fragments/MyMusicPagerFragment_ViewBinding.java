/*
 * Sets MyMusicPagerFragment's four view fields and routes clicks on scOffline to onOfflineClicked,
 * then undoes both on unbind. The clicked view is kept in scOfflineView only so its listener can
 * be removed later.
 */
package no.rensavo.lib.fragments;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import co.splashmusic.R;

import no.rensavo.lib.views.SlidingTabLayout;

public class MyMusicPagerFragment_ViewBinding implements Unbinder {
  private MyMusicPagerFragment target;

  private View scOfflineView;

  public MyMusicPagerFragment_ViewBinding(final MyMusicPagerFragment target, View source) {
    this.target = target;

    View view;
    target.ivSettings = Utils.findRequiredViewAsType(source, R.id.ivSettings, "field 'ivSettings'", ImageView.class);
    target.tabs = Utils.findRequiredViewAsType(source, R.id.tabs, "field 'tabs'", SlidingTabLayout.class);
    target.pager = Utils.findRequiredViewAsType(source, R.id.pager, "field 'pager'", ViewPager.class);
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tvTitle, "field 'tvTitle'", TextView.class);
    // The click target is looked up as a required view too, so a layout without scOffline fails
    // when the binding is built.
    view = Utils.findRequiredView(source, R.id.scOffline, "method 'onOfflineClicked'");
    scOfflineView = view;
    // The debouncing listener drops a click that comes in while an earlier click is still being
    // handled on the main thread.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onOfflineClicked();
      }
    });
  }

  @Override
  public void unbind() {
    MyMusicPagerFragment target = this.target;
    // Single use: target is set to null first, so a second unbind throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivSettings = null;
    target.tabs = null;
    target.pager = null;
    target.tvTitle = null;

    // Removing the listener ends the view's hold on the fragment, which clearing the field alone
    // would not do.
    scOfflineView.setOnClickListener(null);
    scOfflineView = null;
  }
}
