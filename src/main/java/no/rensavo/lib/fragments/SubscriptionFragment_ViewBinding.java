/*
 * Binds the views of a subscription layout into a SubscriptionFragment's fields and later releases
 * them. The constructor looks up each view by id in the given root view, checks it against the
 * expected class, and stores it on the target. Three groups of four views are gathered into the
 * lists titles, images and cardViews. unbind sets every one of those fields back to null and
 * succeeds only once per binding object.
 */
package no.rensavo.lib.fragments;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.cardview.widget.CardView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import co.splashmusic.R;

import no.rensavo.lib.views.RobotoTextView;

public class SubscriptionFragment_ViewBinding implements Unbinder {
  /**
   * Held until unbind runs and null afterwards, which is how a repeated unbind is detected.
   */
  private SubscriptionFragment target;

  public SubscriptionFragment_ViewBinding(SubscriptionFragment target, View source) {
    this.target = target;

    // findRequiredViewAsType throws when the id is absent from source or the view is not of the
    // given class, so a layout missing any of these ids fails here at bind time.
    target.ivBack = Utils.findRequiredViewAsType(source, R.id.ivBack, "field 'ivBack'", ImageView.class);
    target.flPlay1 = Utils.findRequiredViewAsType(source, R.id.flPlay1, "field 'flPlay1'", FrameLayout.class);
    target.flPlay2 = Utils.findRequiredViewAsType(source, R.id.flPlay2, "field 'flPlay2'", FrameLayout.class);
    target.flPlay3 = Utils.findRequiredViewAsType(source, R.id.flPlay3, "field 'flPlay3'", FrameLayout.class);
    target.flPlay4 = Utils.findRequiredViewAsType(source, R.id.flPlay4, "field 'flPlay4'", FrameLayout.class);
    target.tvFooterTitle = Utils.findRequiredViewAsType(source, R.id.tvFooterTitle, "field 'tvFooterTitle'", TextView.class);
    target.btnSelect = Utils.findRequiredViewAsType(source, R.id.btnSelect, "field 'btnSelect'", AppCompatButton.class);
    target.rlSubscriptions = Utils.findRequiredViewAsType(source, R.id.rlSubscriptions, "field 'rlSubscriptions'", RelativeLayout.class);
    target.flLoading = Utils.findRequiredViewAsType(source, R.id.flLoading, "field 'flLoading'", FrameLayout.class);
    // listFilteringNull drops null entries, but every element comes from a required lookup, so
    // each list holds exactly four views, with index 0 being the view whose id ends in 1.
    target.titles = Utils.listFilteringNull(
        Utils.findRequiredViewAsType(source, R.id.tvTitle1, "field 'titles'", RobotoTextView.class),
        Utils.findRequiredViewAsType(source, R.id.tvTitle2, "field 'titles'", RobotoTextView.class),
        Utils.findRequiredViewAsType(source, R.id.tvTitle3, "field 'titles'", RobotoTextView.class),
        Utils.findRequiredViewAsType(source, R.id.tvTitle4, "field 'titles'", RobotoTextView.class));
    target.images = Utils.listFilteringNull(
        Utils.findRequiredViewAsType(source, R.id.iv1, "field 'images'", ImageView.class),
        Utils.findRequiredViewAsType(source, R.id.iv2, "field 'images'", ImageView.class),
        Utils.findRequiredViewAsType(source, R.id.iv3, "field 'images'", ImageView.class),
        Utils.findRequiredViewAsType(source, R.id.iv4, "field 'images'", ImageView.class));
    target.cardViews = Utils.listFilteringNull(
        Utils.findRequiredViewAsType(source, R.id.cv1, "field 'cardViews'", CardView.class),
        Utils.findRequiredViewAsType(source, R.id.cv2, "field 'cardViews'", CardView.class),
        Utils.findRequiredViewAsType(source, R.id.cv3, "field 'cardViews'", CardView.class),
        Utils.findRequiredViewAsType(source, R.id.cv4, "field 'cardViews'", CardView.class));
  }

  @Override
  public void unbind() {
    SubscriptionFragment target = this.target;
    // The check runs before the field is cleared, so a second call throws instead of silently
    // doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing the fields leaves the fragment holding no reference to the bound views.
    target.ivBack = null;
    target.flPlay1 = null;
    target.flPlay2 = null;
    target.flPlay3 = null;
    target.flPlay4 = null;
    target.tvFooterTitle = null;
    target.btnSelect = null;
    target.rlSubscriptions = null;
    target.flLoading = null;
    target.titles = null;
    target.images = null;
    target.cardViews = null;
  }
}
