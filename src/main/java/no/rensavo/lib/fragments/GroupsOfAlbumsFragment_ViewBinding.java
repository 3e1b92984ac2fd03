/*
 * Looks up the six views of the group-of-albums layout by id and stores them in the fragment's
 * fields, failing with an exception if any id is missing or of the wrong class. unbind nulls the
 * same fields and can run only once.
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

public class GroupsOfAlbumsFragment_ViewBinding implements Unbinder {
  private GroupsOfAlbumsFragment target;

  public GroupsOfAlbumsFragment_ViewBinding(GroupsOfAlbumsFragment target, View source) {
    this.target = target;

    target.txtMessage = Utils.findRequiredViewAsType(source, R.id.txtMessage, "field 'txtMessage'", TextView.class);
    target.rvAlbums = Utils.findRequiredViewAsType(source, R.id.rvAlbums, "field 'rvAlbums'", RecyclerView.class);
    target.swipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.swipeRefreshLayout, "field 'swipeRefreshLayout'", SwipeRefreshLayout.class);
    target.rlEmpty = Utils.findRequiredViewAsType(source, R.id.rlEmpty, "field 'rlEmpty'", RelativeLayout.class);
    target.tvEmpty = Utils.findRequiredViewAsType(source, R.id.tvEmpty, "field 'tvEmpty'", TextView.class);
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tvTitle, "field 'tvTitle'", TextView.class);
  }

  @Override
  public void unbind() {
    GroupsOfAlbumsFragment target = this.target;
    // A second unbind finds target already null and throws instead of clearing again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clears exactly the fields set in the constructor, so the fragment no longer holds views of a
    // destroyed layout.
    target.txtMessage = null;
    target.rvAlbums = null;
    target.swipeRefreshLayout = null;
    target.rlEmpty = null;
    target.tvEmpty = null;
    target.tvTitle = null;
  }
}
