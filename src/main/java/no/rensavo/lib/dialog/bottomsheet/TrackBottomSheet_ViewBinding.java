/*
 * Connects TrackBottomSheet's view fields to the views of an inflated layout and later disconnects
 * them. The constructor looks up each id in the source view, checks its type, and writes it
 * straight into the fragment's package-private fields. unbind writes null into the same fields and
 * drops the reference to the fragment. Each binding is built once and can be unbound at most once.
 */
package no.rensavo.lib.dialog.bottomsheet;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import co.splashmusic.R;

public class TrackBottomSheet_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until unbind; a null value is what marks the bindings as cleared.
   */
  private TrackBottomSheet target;

  @UiThread
  public TrackBottomSheet_ViewBinding(TrackBottomSheet target, View source) {
    this.target = target;

    // findRequiredViewAsType throws IllegalStateException when the id is absent from source or the
    // view is not of the given class, and the quoted field text names the field in that message.
    // Every lookup here is required, so a layout missing any of these ids fails as soon as the
    // binding is built.
    target.imgCover = Utils.findRequiredViewAsType(source, R.id.imgCover, "field 'imgCover'", ImageView.class);
    target.txtTitle = Utils.findRequiredViewAsType(source, R.id.txtTitle, "field 'txtTitle'", TextView.class);
    target.txtArtist = Utils.findRequiredViewAsType(source, R.id.txtArtist, "field 'txtArtist'", TextView.class);
    target.ivShare = Utils.findRequiredViewAsType(source, R.id.ivShare, "field 'ivShare'", ImageView.class);
    target.rootView = Utils.findRequiredViewAsType(source, R.id.rootView, "field 'rootView'", RelativeLayout.class);
    // divider is declared as a plain View, so it is looked up without a type check.
    target.divider = Utils.findRequiredView(source, R.id.divider, "field 'divider'");
    target.ivDownload = Utils.findRequiredViewAsType(source, R.id.ivDownload, "field 'ivDownload'", ImageView.class);
    target.tvDownload = Utils.findRequiredViewAsType(source, R.id.tvDownload, "field 'tvDownload'", TextView.class);
    target.rlDownload = Utils.findRequiredViewAsType(source, R.id.rlDownload, "field 'rlDownload'", RelativeLayout.class);
    target.ivFavourite = Utils.findRequiredViewAsType(source, R.id.ivFavourite, "field 'ivFavourite'", ImageView.class);
    target.tvFavourite = Utils.findRequiredViewAsType(source, R.id.tvFavourite, "field 'tvFavourite'", TextView.class);
    target.rlFavourite = Utils.findRequiredViewAsType(source, R.id.rlFavourite, "field 'rlFavourite'", RelativeLayout.class);
    target.ivAddToPlaylist = Utils.findRequiredViewAsType(source, R.id.ivAddToPlaylist, "field 'ivAddToPlaylist'", ImageView.class);
    target.tvAddToPlaylist = Utils.findRequiredViewAsType(source, R.id.tvAddToPlaylist, "field 'tvAddToPlaylist'", TextView.class);
    target.rlAddToPlaylist = Utils.findRequiredViewAsType(source, R.id.rlAddToPlaylist, "field 'rlAddToPlaylist'", RelativeLayout.class);
    target.ivPlayNext = Utils.findRequiredViewAsType(source, R.id.ivPlayNext, "field 'ivPlayNext'", ImageView.class);
    target.tvPlayNext = Utils.findRequiredViewAsType(source, R.id.tvPlayNext, "field 'tvPlayNext'", TextView.class);
    target.rlPlayNext = Utils.findRequiredViewAsType(source, R.id.rlPlayNext, "field 'rlPlayNext'", RelativeLayout.class);
    target.ivPlayLater = Utils.findRequiredViewAsType(source, R.id.ivPlayLater, "field 'ivPlayLater'", ImageView.class);
    target.tvPlayLater = Utils.findRequiredViewAsType(source, R.id.tvPlayLater, "field 'tvPlayLater'", TextView.class);
    target.rlPlayLater = Utils.findRequiredViewAsType(source, R.id.rlPlayLater, "field 'rlPlayLater'", RelativeLayout.class);
    target.ivGoToArtist = Utils.findRequiredViewAsType(source, R.id.ivGoToArtist, "field 'ivGoToArtist'", ImageView.class);
    target.tvGoToArtist = Utils.findRequiredViewAsType(source, R.id.tvGoToArtist, "field 'tvGoToArtist'", TextView.class);
    target.rlGoToArtist = Utils.findRequiredViewAsType(source, R.id.rlGoToArtist, "field 'rlGoToArtist'", RelativeLayout.class);
    target.ivGoToAlbum = Utils.findRequiredViewAsType(source, R.id.ivGoToAlbum, "field 'ivGoToAlbum'", ImageView.class);
    target.tvGoToAlbum = Utils.findRequiredViewAsType(source, R.id.tvGoToAlbum, "field 'tvGoToAlbum'", TextView.class);
    target.rlGoToAlbum = Utils.findRequiredViewAsType(source, R.id.rlGoToAlbum, "field 'rlGoToAlbum'", RelativeLayout.class);
    target.ivRemove = Utils.findRequiredViewAsType(source, R.id.ivRemove, "field 'ivRemove'", ImageView.class);
    target.tvRemove = Utils.findRequiredViewAsType(source, R.id.tvRemove, "field 'tvRemove'", TextView.class);
    target.rlRemove = Utils.findRequiredViewAsType(source, R.id.rlRemove, "field 'rlRemove'", RelativeLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    TrackBottomSheet target = this.target;
    // A second call throws instead of quietly succeeding, because the first call set this.target
    // to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields, using the local copy for the writes that follow, so the binding
    // drops its hold on the fragment right away.
    this.target = null;

    // Every field set in the constructor is nulled here, so the fragment no longer refers to views
    // from the destroyed layout.
    target.imgCover = null;
    target.txtTitle = null;
    target.txtArtist = null;
    target.ivShare = null;
    target.rootView = null;
    target.divider = null;
    target.ivDownload = null;
    target.tvDownload = null;
    target.rlDownload = null;
    target.ivFavourite = null;
    target.tvFavourite = null;
    target.rlFavourite = null;
    target.ivAddToPlaylist = null;
    target.tvAddToPlaylist = null;
    target.rlAddToPlaylist = null;
    target.ivPlayNext = null;
    target.tvPlayNext = null;
    target.rlPlayNext = null;
    target.ivPlayLater = null;
    target.tvPlayLater = null;
    target.rlPlayLater = null;
    target.ivGoToArtist = null;
    target.tvGoToArtist = null;
    target.rlGoToArtist = null;
    target.ivGoToAlbum = null;
    target.tvGoToAlbum = null;
    target.rlGoToAlbum = null;
    target.ivRemove = null;
    target.tvRemove = null;
    target.rlRemove = null;
  }
}
