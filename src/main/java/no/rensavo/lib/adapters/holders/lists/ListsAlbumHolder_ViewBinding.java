/*
 * Fills every ListsAlbumHolder view field from the row by id. Every lookup except play_ic fails
 * when its view is absent, and all but playVideo are checked against a concrete view type. unbind
 * nulls all eight fields.
 */
package no.rensavo.lib.adapters.holders.lists;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import co.splashmusic.R;

public class ListsAlbumHolder_ViewBinding implements Unbinder {
  private ListsAlbumHolder target;

  public ListsAlbumHolder_ViewBinding(ListsAlbumHolder target, View source) {
    this.target = target;

    target.imgCover = Utils.findRequiredViewAsType(source, R.id.imgCover, "field 'imgCover'", ImageView.class);
    target.ibContextMenu = Utils.findRequiredViewAsType(source, R.id.ibContextMenu, "field 'ibContextMenu'", ImageButton.class);
    target.imgOfflineIndicator = Utils.findRequiredViewAsType(source, R.id.imgOfflineIndicator, "field 'imgOfflineIndicator'", ImageView.class);
    target.txtAlbum = Utils.findRequiredViewAsType(source, R.id.txtAlbum, "field 'txtAlbum'", TextView.class);
    target.txtArtist = Utils.findRequiredViewAsType(source, R.id.txtArtist, "field 'txtArtist'", TextView.class);
    target.playFrame = Utils.findRequiredViewAsType(source, R.id.play_frame, "field 'playFrame'", FrameLayout.class);
    // play_ic is optional, so ivPlay is null when the layout lacks it. The holder checks for that
    // before each use.
    target.ivPlay = Utils.findOptionalViewAsType(source, R.id.play_ic, "field 'ivPlay'", ImageView.class);
    // playVideo only has to exist, not be a particular class, which matches the holder's plain
    // View field that is only shown or hidden.
    target.playVideo = Utils.findRequiredView(source, R.id.ic_video_play, "field 'playVideo'");
  }

  @Override
  public void unbind() {
    ListsAlbumHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // target is cleared before the fields, so the null check above rejects any repeat call with
    // IllegalStateException.
    this.target = null;

    target.imgCover = null;
    target.ibContextMenu = null;
    target.imgOfflineIndicator = null;
    target.txtAlbum = null;
    target.txtArtist = null;
    target.playFrame = null;
    target.ivPlay = null;
    target.playVideo = null;
  }
}
