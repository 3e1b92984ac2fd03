/*
 * Connects SeeAllFragment's view fields and click handlers to views found under a given root view,
 * and undoes this in unbind. The constructor looks up each required view by id, casts it, assigns
 * it to the fragment, and attaches debouncing click listeners that call sort() and onBack(). It
 * keeps the two clickable views so unbind can detach their listeners.
 */
package no.rensavo.lib.fragments;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import co.splashmusic.R;

public class SeeAllFragment_ViewBinding implements Unbinder {
  private SeeAllFragment target;

  private View view7f090332;

  private View view7f09015a;

  /**
   * Utils.findRequired* fail when a view is missing or of the wrong type; the description strings
   * name the field or method in that error.
   */
  public SeeAllFragment_ViewBinding(final SeeAllFragment target, View source) {
    this.target = target;

    View view;
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tvTitle, "field 'tvTitle'", TextView.class);
    target.tvSubTitle = Utils.findRequiredViewAsType(source, R.id.tvSubTitle, "field 'tvSubTitle'", TextView.class);
    target.recycler = Utils.findRequiredViewAsType(source, R.id.recycler, "field 'recycler'", RecyclerView.class);
    // tvSort is both a field and a click target, so it is found once and then cast.
    view = Utils.findRequiredView(source, R.id.tvSort, "field 'sort' and method 'sort'");
    target.sort = Utils.castView(view, R.id.tvSort, "field 'sort'", TextView.class);
    view7f090332 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.sort();
      }
    });
    target.swipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.swipeRefreshLayout, "field 'swipeRefreshLayout'", SwipeRefreshLayout.class);
    view = Utils.findRequiredView(source, R.id.ivBack, "method 'onBack'");
    view7f09015a = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBack();
      }
    });
  }

  @Override
  public void unbind() {
    SeeAllFragment target = this.target;
    // Unbinding may happen only once; a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvTitle = null;
    target.tvSubTitle = null;
    target.recycler = null;
    target.sort = null;
    target.swipeRefreshLayout = null;

    // Removing the listeners stops the views from calling back into the fragment after unbinding.
    view7f090332.setOnClickListener(null);
    view7f090332 = null;
    view7f09015a.setOnClickListener(null);
    view7f09015a = null;
  }
}
