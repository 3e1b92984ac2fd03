/*
 * Sets MyPlaylistsFragment's five view fields, rlFilter among them, from views found by id under
 * the given root, and sets them back to null on unbind. Each lookup is required, so a layout
 * without one of these ids, or with a view of the wrong type, fails when the binding is built.
 */
package no.rensavo.lib.fragments;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import co.splashmusic.R;

public class MyPlaylistsFragment_ViewBinding implements Unbinder {
  private MyPlaylistsFragment target;

  public MyPlaylistsFragment_ViewBinding(MyPlaylistsFragment target, View source) {
    this.target = target;

    // findRequiredViewAsType throws when the view is missing or of another type, and the quoted
    // field name appears in the error.
    target.txtMessage = Utils.findRequiredViewAsType(source, R.id.txtMessage, "field 'txtMessage'", TextView.class);
    target.rvFavourite = Utils.findRequiredViewAsType(source, R.id.rvFavourite, "field 'rvFavourite'", RecyclerView.class);
    target.swipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.swipeRefreshLayout, "field 'swipeRefreshLayout'", SwipeRefreshLayout.class);
    target.rlEmpty = Utils.findRequiredViewAsType(source, R.id.rlEmpty, "field 'rlEmpty'", RelativeLayout.class);
    target.rlFilter = Utils.findRequiredViewAsType(source, R.id.rlFilter, "field 'rlFilter'", RelativeLayout.class);
  }

  @Override
  public void unbind() {
    MyPlaylistsFragment target = this.target;
    // Single use: target is set to null before the fields are cleared, so a second unbind throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.txtMessage = null;
    target.rvFavourite = null;
    target.swipeRefreshLayout = null;
    target.rlEmpty = null;
    target.rlFilter = null;
  }
}
