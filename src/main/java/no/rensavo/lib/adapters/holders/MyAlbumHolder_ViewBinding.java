/*
 * Finds the album tile's views in the inflated root and stores them in MyAlbumHolder's fields, and
 * unbind sets them back to null. Every view except ivPlay is required, so a layout lacking any of
 * them makes construction fail.
 */
package no.rensavo.lib.adapters.holders;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import co.splashmusic.R;

public class MyAlbumHolder_ViewBinding implements Unbinder {
  private MyAlbumHolder target;

  public MyAlbumHolder_ViewBinding(MyAlbumHolder target, View source) {
    this.target = target;

    target.imgCover = Utils.findRequiredViewAsType(source, R.id.imgCover, "field 'imgCover'", ImageView.class);
    target.txtAlbum = Utils.findRequiredViewAsType(source, R.id.txtAlbum, "field 'txtAlbum'", TextView.class);
    target.txtArtist = Utils.findRequiredViewAsType(source, R.id.txtArtist, "field 'txtArtist'", TextView.class);
    target.ibContextMenu = Utils.findRequiredViewAsType(source, R.id.ibContextMenu, "field 'ibContextMenu'", ImageButton.class);
    target.playFrame = Utils.findRequiredViewAsType(source, R.id.play_frame, "field 'playFrame'", FrameLayout.class);
    // The only optional view. ivPlay may be null, which is why MyAlbumHolder checks it before
    // each use.
    target.ivPlay = Utils.findOptionalViewAsType(source, R.id.play_ic, "field 'ivPlay'", ImageView.class);
    // playVideo is typed as a plain View, so a view of any class with that id fits; the holder
    // only changes its visibility.
    target.playVideo = Utils.findRequiredView(source, R.id.ic_video_play, "field 'playVideo'");
  }

  @Override
  public void unbind() {
    MyAlbumHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // target is cleared before the fields, so calling unbind twice throws instead of clearing a
    // second time.
    this.target = null;

    target.imgCover = null;
    target.txtAlbum = null;
    target.txtArtist = null;
    target.ibContextMenu = null;
    target.playFrame = null;
    target.ivPlay = null;
    target.playVideo = null;
  }
}
