/*
 * Looks up the required imgCover image view in a banner row's view and stores it on the holder;
 * unbind clears that field, and a second unbind call throws.
 */
package no.rensavo.lib.adapters.recycler;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import co.splashmusic.R;

public final class BannersAdapter$BannerItem_ViewBinding implements Unbinder {
  private BannersAdapter.BannerItem target;

  public BannersAdapter$BannerItem_ViewBinding(BannersAdapter.BannerItem target, View source) {
    this.target = target;

    // Throws when the layout has no imgCover view or that view is not an ImageView.
    target.imgCover = Utils.findRequiredViewAsType(source, R.id.imgCover, "field 'imgCover'", ImageView.class);
  }

  @Override
  public void unbind() {
    BannersAdapter.BannerItem target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.imgCover = null;
  }
}
