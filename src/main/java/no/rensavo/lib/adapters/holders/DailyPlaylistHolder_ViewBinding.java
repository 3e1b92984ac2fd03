/*
 * Wires a DailyPlaylistHolder to its card layout: the constructor finds the title, the play
 * button, its icon and label, and the three cover images in source by id and type, and unbind sets
 * them back to null. Every view is required, so a missing id or a wrong type throws during
 * construction. A second unbind throws because target is already cleared.
 */
package no.rensavo.lib.adapters.holders;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.R;
import butterknife.Unbinder;
import butterknife.internal.Utils;

public class DailyPlaylistHolder_ViewBinding implements Unbinder {
  private DailyPlaylistHolder target;

  public DailyPlaylistHolder_ViewBinding(DailyPlaylistHolder target, View source) {
    this.target = target;

    // The title id comes from the R class imported at the top, while the other ids use the fully
    // qualified co.splashmusic.R.
    target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
    target.btnPlay = Utils.findRequiredViewAsType(source, co.splashmusic.R.id.btnPlay, "field 'btnPlay'", RelativeLayout.class);
    target.ivPlay = Utils.findRequiredViewAsType(source, co.splashmusic.R.id.ivPlay, "field 'ivPlay'", ImageView.class);
    target.tvPlay = Utils.findRequiredViewAsType(source, co.splashmusic.R.id.tvPlay, "field 'tvPlay'", TextView.class);
    target.ivSmall = Utils.findRequiredViewAsType(source, co.splashmusic.R.id.ivSmall, "field 'ivSmall'", ImageView.class);
    target.ivMedium = Utils.findRequiredViewAsType(source, co.splashmusic.R.id.ivMedium, "field 'ivMedium'", ImageView.class);
    target.ivBig = Utils.findRequiredViewAsType(source, co.splashmusic.R.id.ivBig, "field 'ivBig'", ImageView.class);
  }

  @Override
  public void unbind() {
    DailyPlaylistHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.title = null;
    target.btnPlay = null;
    target.ivPlay = null;
    target.tvPlay = null;
    target.ivSmall = null;
    target.ivMedium = null;
    target.ivBig = null;
  }
}
