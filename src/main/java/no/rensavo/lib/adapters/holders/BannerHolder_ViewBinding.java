/*
 * Connects a BannerHolder to its layout by finding the required pager by id and type, and clears
 * that reference on unbind. Unbinding a second time throws.
 */
package no.rensavo.lib.adapters.holders;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import co.splashmusic.R;

import no.rensavo.lib.views.TabStripViewPager;

public class BannerHolder_ViewBinding implements Unbinder {
  private BannerHolder target;

  public BannerHolder_ViewBinding(BannerHolder target, View source) {
    this.target = target;

    target.vpTrackOfDay = Utils.findRequiredViewAsType(source, R.id.vpTrackOfDay, "field 'vpTrackOfDay'", TabStripViewPager.class);
  }

  @Override
  public void unbind() {
    BannerHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.vpTrackOfDay = null;
  }
}
