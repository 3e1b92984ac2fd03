/*
 * Connects BlankFragment to its inflated layout. It stores both progress bars in the fragment's
 * fields and routes clicks on the two download buttons to onHard and onEasy. unbind reverses all
 * of this: it clears the fields, detaches the listeners and drops the fragment. Each ID is looked
 * up with a required lookup, so a layout that lacks one makes the constructor throw.
 */
package no.rensavo.lib.fragments;

import android.view.View;
import android.widget.ProgressBar;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import co.splashmusic.R;

public class BlankFragment_ViewBinding implements Unbinder {
  /**
   * Set until unbind. A null value marks the bindings as already cleared.
   */
  private BlankFragment target;

  /**
   * The button views are kept only so that unbind can remove their click listeners.
   */
  private View startDownloadHardView;
  private View startDownloadEasyView;

  public BlankFragment_ViewBinding(final BlankFragment target, View source) {
    this.target = target;

    View view;
    target.easyProgress = Utils.findRequiredViewAsType(source, R.id.easyProgress, "field 'easyProgress'", ProgressBar.class);
    target.hardProgress = Utils.findRequiredViewAsType(source, R.id.hardProgress, "field 'hardProgress'", ProgressBar.class);
    view = Utils.findRequiredView(source, R.id.startDownloadHard, "method 'onHard'");
    startDownloadHardView = view;
    // With ButterKnife's debouncing listener, rapid repeated taps produce a single onHard call
    // instead of several request batches.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onHard();
      }
    });
    view = Utils.findRequiredView(source, R.id.startDownloadEasy, "method 'onEasy'");
    startDownloadEasyView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onEasy();
      }
    });
  }

  @Override
  public void unbind() {
    BlankFragment target = this.target;
    // A second unbind call throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.easyProgress = null;
    target.hardProgress = null;

    startDownloadHardView.setOnClickListener(null);
    startDownloadHardView = null;
    startDownloadEasyView.setOnClickListener(null);
    startDownloadEasyView = null;
  }
}
