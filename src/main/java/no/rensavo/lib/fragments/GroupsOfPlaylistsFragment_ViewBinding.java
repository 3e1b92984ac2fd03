/*
 * Binds the group-of-playlists layout to its fragment. Five views are stored in the fragment's
 * fields, and the back view gets a click listener that calls onBack. unbind clears the fields,
 * detaches the listener and may run only once.
 */
package no.rensavo.lib.fragments;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import co.splashmusic.R;

public class GroupsOfPlaylistsFragment_ViewBinding implements Unbinder {
  private GroupsOfPlaylistsFragment target;

  /**
   * Kept so unbind can remove the listener set on it.
   */
  private View ivBackView;

  public GroupsOfPlaylistsFragment_ViewBinding(final GroupsOfPlaylistsFragment target,
      View source) {
    this.target = target;

    target.txtMessage = Utils.findRequiredViewAsType(source, R.id.txtMessage, "field 'txtMessage'", TextView.class);
    target.rvGrouops = Utils.findRequiredViewAsType(source, R.id.rvGrouops, "field 'rvGrouops'", RecyclerView.class);
    target.swipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.swipeRefreshLayout, "field 'swipeRefreshLayout'", SwipeRefreshLayout.class);
    target.rlEmpty = Utils.findRequiredViewAsType(source, R.id.rlEmpty, "field 'rlEmpty'", RelativeLayout.class);
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tvTitle, "field 'tvTitle'", TextView.class);
    // findRequiredView fails with an exception if ivBack is absent; the quoted method name appears
    // in that message.
    View view = Utils.findRequiredView(source, R.id.ivBack, "method 'onBack'");
    ivBackView = view;
    // DebouncingOnClickListener drops further clicks that arrive right after one is handled, so a
    // fast double tap calls onBack once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onBack();
      }
    });
  }

  @Override
  public void unbind() {
    GroupsOfPlaylistsFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.txtMessage = null;
    target.rvGrouops = null;
    target.swipeRefreshLayout = null;
    target.rlEmpty = null;
    target.tvTitle = null;

    // Removing the listener stops the view from referencing the fragment through target.
    ivBackView.setOnClickListener(null);
    ivBackView = null;
  }
}
