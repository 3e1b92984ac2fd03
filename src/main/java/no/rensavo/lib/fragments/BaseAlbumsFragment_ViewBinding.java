/*
 * Connects BaseAlbumsFragment's txtMessage, rvAlbums, swipeRefreshLayout and rlEmpty fields to
 * views in the given root, and unbind nulls all four.
 */
package no.rensavo.lib.fragments;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import co.splashmusic.R;

public class BaseAlbumsFragment_ViewBinding implements Unbinder {
  private BaseAlbumsFragment target;

  @UiThread
  public BaseAlbumsFragment_ViewBinding(BaseAlbumsFragment target, View source) {
    this.target = target;

    target.txtMessage = Utils.findRequiredViewAsType(source, R.id.txtMessage, "field 'txtMessage'", TextView.class);
    // The grid field rvAlbums is bound to the view with id rvFavourite, so any layout used with
    // this fragment needs a RecyclerView with that id.
    target.rvAlbums = Utils.findRequiredViewAsType(source, R.id.rvFavourite, "field 'rvAlbums'", RecyclerView.class);
    target.swipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.swipeRefreshLayout, "field 'swipeRefreshLayout'", SwipeRefreshLayout.class);
    target.rlEmpty = Utils.findRequiredViewAsType(source, R.id.rlEmpty, "field 'rlEmpty'", RelativeLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    BaseAlbumsFragment target = this.target;
    // A second unbind throws, since target is already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields lets the discarded views be freed while the fragment itself lives on.
    target.txtMessage = null;
    target.rvAlbums = null;
    target.swipeRefreshLayout = null;
    target.rlEmpty = null;
  }
}
