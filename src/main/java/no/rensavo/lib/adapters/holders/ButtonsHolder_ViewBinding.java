/*
 * Wires a ButtonsHolder to its button row: the constructor looks up eight required views in
 * source, and unbind clears them. A missing id throws for any of them, and a second unbind throws
 * because target is already null.
 */
package no.rensavo.lib.adapters.holders;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import co.splashmusic.R;

public class ButtonsHolder_ViewBinding implements Unbinder {
  private ButtonsHolder target;

  public ButtonsHolder_ViewBinding(ButtonsHolder target, View source) {
    this.target = target;

    // These four containers are fetched as plain views, so only their presence is checked. The
    // icons and labels below must be an ImageView and a TextView, or the lookup throws.
    target.play = Utils.findRequiredView(source, R.id.llPlay, "field 'play'");
    target.fav = Utils.findRequiredView(source, R.id.llFavorite, "field 'fav'");
    target.download = Utils.findRequiredView(source, R.id.llDownload, "field 'download'");
    target.more = Utils.findRequiredView(source, R.id.llMore, "field 'more'");
    target.ivPlay = Utils.findRequiredViewAsType(source, R.id.ivPlay, "field 'ivPlay'", ImageView.class);
    target.tvPlay = Utils.findRequiredViewAsType(source, R.id.tvPlay, "field 'tvPlay'", TextView.class);
    target.ivFavourite = Utils.findRequiredViewAsType(source, R.id.ivFavourite, "field 'ivFavourite'", ImageView.class);
    target.tvFavourite = Utils.findRequiredViewAsType(source, R.id.tvFavourite, "field 'tvFavourite'", TextView.class);
  }

  @Override
  public void unbind() {
    ButtonsHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.play = null;
    target.fav = null;
    target.download = null;
    target.more = null;
    target.ivPlay = null;
    target.tvPlay = null;
    target.ivFavourite = null;
    target.tvFavourite = null;
  }
}
