/*
 * Connects ArtistAlbumsActivity's annotated view fields and its back-button handler to views found
 * under a root view, and unbind undoes both. The one-argument constructor uses the window's decor
 * view as the root. Each lookup requires the view to exist with the expected type.
 */
package no.rensavo.lib.activities;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import co.splashmusic.R;

public class ArtistAlbumsActivity_ViewBinding implements Unbinder {
  private ArtistAlbumsActivity target;

  /**
   * Kept so that unbind can remove the click listener set on it.
   */
  private View ivBackView;

  public ArtistAlbumsActivity_ViewBinding(ArtistAlbumsActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public ArtistAlbumsActivity_ViewBinding(final ArtistAlbumsActivity target, View source) {
    this.target = target;

    View view;
    target.txtMessage = Utils.findRequiredViewAsType(source, R.id.txtMessage, "field 'txtMessage'", TextView.class);
    target.rvAlbums = Utils.findRequiredViewAsType(source, R.id.rvAlbums, "field 'rvAlbums'", RecyclerView.class);
    target.swipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.swipeRefreshLayout, "field 'swipeRefreshLayout'", SwipeRefreshLayout.class);
    target.contentLayoutStub = Utils.findRequiredViewAsType(source, R.id.contentLayoutStub, "field 'contentLayoutStub'", LinearLayout.class);
    target.rlEmpty = Utils.findRequiredViewAsType(source, R.id.rlEmpty, "field 'rlEmpty'", RelativeLayout.class);
    target.rlRoot = Utils.findRequiredViewAsType(source, R.id.rlRoot, "field 'rlRoot'", RelativeLayout.class);
    view = Utils.findRequiredView(source, R.id.ivBack, "method 'onBacked'");
    ivBackView = view;
    // Passes clicks to onBacked, which finishes the activity. The debouncing listener drops
    // repeated clicks made in quick succession.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBacked();
      }
    });
  }

  @Override
  public void unbind() {
    ArtistAlbumsActivity target = this.target;
    // A second unbind throws. The target is cleared first, so the binding no longer refers to the
    // activity.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.txtMessage = null;
    target.rvAlbums = null;
    target.swipeRefreshLayout = null;
    target.contentLayoutStub = null;
    target.rlEmpty = null;
    target.rlRoot = null;

    ivBackView.setOnClickListener(null);
    ivBackView = null;
  }
}
