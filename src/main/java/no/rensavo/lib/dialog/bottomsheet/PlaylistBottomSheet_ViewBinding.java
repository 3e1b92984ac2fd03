/*
 * Connects the views of an inflated layout to the sheet's package-visible view fields. The
 * constructor looks up each required id in `source` and stores the typed view in the matching
 * field. `unbind` detaches the target once and nulls every field it set, so the views can be
 * released while the fragment lives on.
 */
package no.rensavo.lib.dialog.bottomsheet;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import co.splashmusic.R;

public class PlaylistBottomSheet_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until `unbind`; null marks the binding as cleared.
   */
  private PlaylistBottomSheet target;

  public PlaylistBottomSheet_ViewBinding(PlaylistBottomSheet target, View source) {
    this.target = target;

    // `findRequiredViewAsType` throws, naming the field, when the id is missing from `source` or
    // the view has a different type.
    target.imgCover = Utils.findRequiredViewAsType(source, R.id.imgCover, "field 'imgCover'", ImageView.class);
    target.txtTitle = Utils.findRequiredViewAsType(source, R.id.txtTitle, "field 'txtTitle'", TextView.class);
    target.txtArtist = Utils.findRequiredViewAsType(source, R.id.txtArtist, "field 'txtArtist'", TextView.class);
    target.ivShare = Utils.findRequiredViewAsType(source, R.id.ivShare, "field 'ivShare'", ImageView.class);
    target.rlDownload = Utils.findRequiredViewAsType(source, R.id.rlDownload, "field 'rlDownload'", RelativeLayout.class);
    target.rlFavourite = Utils.findRequiredViewAsType(source, R.id.rlFavourite, "field 'rlFavourite'", RelativeLayout.class);
    target.rlShuffle = Utils.findRequiredViewAsType(source, R.id.rlShuffle, "field 'rlShuffle'", RelativeLayout.class);
    target.rlAddToPlaylist = Utils.findRequiredViewAsType(source, R.id.rlAddToPlaylist, "field 'rlAddToPlaylist'", RelativeLayout.class);
    target.rlPlayNext = Utils.findRequiredViewAsType(source, R.id.rlPlayNext, "field 'rlPlayNext'", RelativeLayout.class);
    target.rlPlayLater = Utils.findRequiredViewAsType(source, R.id.rlPlayLater, "field 'rlPlayLater'", RelativeLayout.class);
    target.rlRemove = Utils.findRequiredViewAsType(source, R.id.rlRemove, "field 'rlRemove'", RelativeLayout.class);
    target.rlUnfavourite = Utils.findRequiredViewAsType(source, R.id.rlUnfavourite, "field 'rlUnfavourite'", RelativeLayout.class);
    target.rlEdit = Utils.findRequiredViewAsType(source, R.id.rlEdit, "field 'rlEdit'", RelativeLayout.class);
    target.rlDeletePlaylist = Utils.findRequiredViewAsType(source, R.id.rlDeletePlaylist, "field 'rlDeletePlaylist'", RelativeLayout.class);
  }

  @Override
  public void unbind() {
    PlaylistBottomSheet target = this.target;
    // Guards against a second `unbind`, which would otherwise null fields that a newer binding may
    // own.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields are nulled, so a failure midway still marks this binding as used.
    this.target = null;

    // The sheet must not touch these views after this point, because each field reads as null.
    target.imgCover = null;
    target.txtTitle = null;
    target.txtArtist = null;
    target.ivShare = null;
    target.rlDownload = null;
    target.rlFavourite = null;
    target.rlShuffle = null;
    target.rlAddToPlaylist = null;
    target.rlPlayNext = null;
    target.rlPlayLater = null;
    target.rlRemove = null;
    target.rlUnfavourite = null;
    target.rlEdit = null;
    target.rlDeletePlaylist = null;
  }
}
