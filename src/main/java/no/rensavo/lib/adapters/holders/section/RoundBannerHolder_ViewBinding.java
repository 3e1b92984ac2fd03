/*
 * Ties RoundBannerHolder's cover and text fields to the views with those ids in the inflated row,
 * and nulls them again on unbind, which may run only once.
 */
package no.rensavo.lib.adapters.holders.section;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import co.splashmusic.R;

public class RoundBannerHolder_ViewBinding implements Unbinder {
  private RoundBannerHolder target;

  @UiThread
  public RoundBannerHolder_ViewBinding(RoundBannerHolder target, View source) {
    this.target = target;

    // Required lookups fail if the id is missing or the view has another type.
    target.cover = Utils.findRequiredViewAsType(source, R.id.cover, "field 'cover'", ImageView.class);
    target.text = Utils.findRequiredViewAsType(source, butterknife.R.id.text, "field 'text'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    RoundBannerHolder target = this.target;
    // A second unbind throws IllegalStateException.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.cover = null;
    target.text = null;
  }
}
