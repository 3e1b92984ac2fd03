/*
 * Connects AddToPlaylistFragment's recyclerView and txtMessage fields to the views with ids
 * recycler and txtMessage in the given root, and unbind sets both fields back to null.
 */
package no.rensavo.lib.fragments;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import co.splashmusic.R;

public class AddToPlaylistFragment_ViewBinding implements Unbinder {
  private AddToPlaylistFragment target;

  @UiThread
  public AddToPlaylistFragment_ViewBinding(AddToPlaylistFragment target, View source) {
    this.target = target;

    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recycler, "field 'recyclerView'", RecyclerView.class);
    target.txtMessage = Utils.findRequiredViewAsType(source, R.id.txtMessage, "field 'txtMessage'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    AddToPlaylistFragment target = this.target;
    // A second unbind call throws, because the first call has already cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recyclerView = null;
    target.txtMessage = null;
  }
}
