/*
 * Connects an AlbumBottomSheet's view fields to the views with matching ids inside a source view,
 * and clears them again on unbind. Each lookup in the constructor fails if the id is absent or the
 * view has a different type. unbind may run only once: the target is nulled first, so a second
 * call throws.
 */
package no.rensavo.lib.dialog.bottomsheet;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import co.splashmusic.R;

public class AlbumBottomSheet_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until unbind; null marks that the bindings are cleared.
   */
  private AlbumBottomSheet target;

  /**
   * The source view must already contain all fourteen ids looked up below.
   */
  public AlbumBottomSheet_ViewBinding(AlbumBottomSheet target, View source) {
    this.target = target;

    // The string names the field in the failure message when the view is missing or of the wrong
    // type.
    target.imgCover = Utils.findRequiredViewAsType(source, R.id.imgCover, "field 'imgCover'", ImageView.class);
    target.txtTitle = Utils.findRequiredViewAsType(source, R.id.txtTitle, "field 'txtTitle'", TextView.class);
    target.txtArtist = Utils.findRequiredViewAsType(source, R.id.txtArtist, "field 'txtArtist'", TextView.class);
    target.ivShare = Utils.findRequiredViewAsType(source, R.id.ivShare, "field 'ivShare'", ImageView.class);
    target.rlDownload = Utils.findRequiredViewAsType(source, R.id.rlDownload, "field 'rlDownload'", RelativeLayout.class);
    target.rlFavourite = Utils.findRequiredViewAsType(source, R.id.rlFavourite, "field 'rlFavourite'", RelativeLayout.class);
    target.rlShuffleAlbum = Utils.findRequiredViewAsType(source, R.id.rlShuffleAlbum, "field 'rlShuffleAlbum'", RelativeLayout.class);
    target.rlAddToPlaylist = Utils.findRequiredViewAsType(source, R.id.rlAddToPlaylist, "field 'rlAddToPlaylist'", RelativeLayout.class);
    target.rlPlayNext = Utils.findRequiredViewAsType(source, R.id.rlPlayNext, "field 'rlPlayNext'", RelativeLayout.class);
    target.rlPlayLater = Utils.findRequiredViewAsType(source, R.id.rlPlayLater, "field 'rlPlayLater'", RelativeLayout.class);
    target.rlGoToArtist = Utils.findRequiredViewAsType(source, R.id.rlGoToArtist, "field 'rlGoToArtist'", RelativeLayout.class);
    target.ivRemove = Utils.findRequiredViewAsType(source, R.id.ivRemove, "field 'ivRemove'", ImageView.class);
    target.tvRemove = Utils.findRequiredViewAsType(source, R.id.tvRemove, "field 'tvRemove'", TextView.class);
    target.rlRemove = Utils.findRequiredViewAsType(source, R.id.rlRemove, "field 'rlRemove'", RelativeLayout.class);
  }

  @Override
  public void unbind() {
    AlbumBottomSheet target = this.target;
    // A second call throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Dropping these references lets the destroyed view hierarchy be collected while the fragment
    // itself lives on.
    target.imgCover = null;
    target.txtTitle = null;
    target.txtArtist = null;
    target.ivShare = null;
    target.rlDownload = null;
    target.rlFavourite = null;
    target.rlShuffleAlbum = null;
    target.rlAddToPlaylist = null;
    target.rlPlayNext = null;
    target.rlPlayLater = null;
    target.rlGoToArtist = null;
    target.ivRemove = null;
    target.tvRemove = null;
    target.rlRemove = null;
  }
}
