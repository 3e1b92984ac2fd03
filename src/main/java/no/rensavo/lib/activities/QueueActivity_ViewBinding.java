/*
 * Wires QueueActivity's annotated fields to views found under the given root and makes ivBack call
 * onBackPress, then undoes both in unbind. The one-argument constructor uses the window's decor
 * view as the root. Each lookup is required, so a missing ID or a view of another type fails at
 * bind time rather than leaving a null field.
 */
package no.rensavo.lib.activities;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import co.splashmusic.R;

public class QueueActivity_ViewBinding implements Unbinder {
  private QueueActivity target;

  /**
   * Kept so unbind can detach the click listener from the same view.
   */
  private View view7f09015a;

  public QueueActivity_ViewBinding(QueueActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public QueueActivity_ViewBinding(final QueueActivity target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.ivBack, "field 'ivBack' and method 'onBackPress'");
    target.ivBack = Utils.castView(view, R.id.ivBack, "field 'ivBack'", ImageView.class);
    view7f09015a = view;
    // DebouncingOnClickListener drops rapid repeat clicks, so one tap leads to one onBackPress
    // call.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBackPress();
      }
    });
    target.tvEdit = Utils.findRequiredViewAsType(source, R.id.tvEdit, "field 'tvEdit'", TextView.class);
    target.txtMessage = Utils.findRequiredViewAsType(source, R.id.txtMessage, "field 'txtMessage'", TextView.class);
    target.rvQueue = Utils.findRequiredViewAsType(source, R.id.rvQueue, "field 'rvQueue'", RecyclerView.class);
    target.swipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.swipeRefreshLayout, "field 'swipeRefreshLayout'", SwipeRefreshLayout.class);
    target.rlProgress = Utils.findRequiredViewAsType(source, R.id.rlProgress, "field 'rlProgress'", RelativeLayout.class);
    target.tvEmpty = Utils.findRequiredViewAsType(source, R.id.tvEmpty, "field 'tvEmpty'", TextView.class);
    target.rlEmpty = Utils.findRequiredViewAsType(source, R.id.rlEmpty, "field 'rlEmpty'", RelativeLayout.class);
  }

  @Override
  public void unbind() {
    QueueActivity target = this.target;
    // A second unbind throws, because the first one clears target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing the fields drops the activity's view references, and removing the listener stops
    // the view from reaching back to the activity.
    target.ivBack = null;
    target.tvEdit = null;
    target.txtMessage = null;
    target.rvQueue = null;
    target.swipeRefreshLayout = null;
    target.rlProgress = null;
    target.tvEmpty = null;
    target.rlEmpty = null;

    view7f09015a.setOnClickListener(null);
    view7f09015a = null;
  }
}
