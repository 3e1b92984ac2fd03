/*
 * Looks up the ten views of a track row inside the given root and stores them in the holder's
 * fields; unbind nulls each of them. Each lookup is required, so a root missing any id, or holding
 * a view of another type under it, fails at construction. A second unbind throws, because the
 * first one clears the stored target before touching the fields.
 */
package no.rensavo.lib.adapters.holders.lists;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import co.splashmusic.R;

import io.netopen.hotbitmapgg.library.view.RingProgressBar;

public class ListsTrackHolder_ViewBinding implements Unbinder {
  private ListsTrackHolder target;

  /**
   * The source must be a view containing all ten ids, such as the root inflated from the track row
   * layout.
   */
  public ListsTrackHolder_ViewBinding(ListsTrackHolder target, View source) {
    this.target = target;

    target.imgCover = Utils.findRequiredViewAsType(source, R.id.imgCover, "field 'imgCover'", ImageView.class);
    target.txtTrackName = Utils.findRequiredViewAsType(source, R.id.txtTrackName, "field 'txtTrackName'", TextView.class);
    target.txtArtist = Utils.findRequiredViewAsType(source, R.id.txtArtist, "field 'txtArtist'", TextView.class);
    target.ibContextMenu = Utils.findRequiredViewAsType(source, R.id.ibContextMenu, "field 'ibContextMenu'", ImageButton.class);
    target.ivDownload = Utils.findRequiredViewAsType(source, R.id.ivDownload, "field 'ivDownload'", ImageView.class);
    target.rpbDownload = Utils.findRequiredViewAsType(source, R.id.rpbDownload, "field 'rpbDownload'", RingProgressBar.class);
    target.llDownload = Utils.findRequiredViewAsType(source, R.id.llDownload, "field 'llDownload'", LinearLayout.class);
    target.ibDelete = Utils.findRequiredViewAsType(source, R.id.ibDelete, "field 'ibDelete'", ImageButton.class);
    target.ivDrag = Utils.findRequiredViewAsType(source, R.id.ivDrag, "field 'ivDrag'", ImageView.class);
    // playVideo is declared as a plain View, so it is found without a type check and any view
    // class fits.
    target.playVideo = Utils.findRequiredView(source, R.id.ic_video_play, "field 'playVideo'");
  }

  @Override
  public void unbind() {
    ListsTrackHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.imgCover = null;
    target.txtTrackName = null;
    target.txtArtist = null;
    target.ibContextMenu = null;
    target.ivDownload = null;
    target.rpbDownload = null;
    target.llDownload = null;
    target.ibDelete = null;
    target.ivDrag = null;
    target.playVideo = null;
  }
}
