/*
 * Fills the builder's view fields from an inflated layout and later clears them. The constructor
 * looks up seven ids in the source view and assigns each to the matching field on the target.
 * unbind nulls those same fields, and it may run only once per binding.
 */
package no.rensavo.lib.views;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import co.splashmusic.R;

public class EmptyScreenViewBuilder_ViewBinding implements Unbinder {
  private EmptyScreenViewBuilder target;

  public EmptyScreenViewBuilder_ViewBinding(EmptyScreenViewBuilder target, View source) {
    this.target = target;

    // A lookup fails if the id is absent or the view has another type; the quoted field name
    // identifies which binding failed.
    target.ivImage = Utils.findRequiredViewAsType(source, R.id.ivImage, "field 'ivImage'", ImageView.class);
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tvTitle, "field 'tvTitle'", TextView.class);
    target.tvSubTitle = Utils.findRequiredViewAsType(source, R.id.tvSubTitle, "field 'tvSubTitle'", TextView.class);
    target.ivBtnImg = Utils.findRequiredViewAsType(source, R.id.ivBtnImg, "field 'ivBtnImg'", ImageView.class);
    target.tvBtnTxt = Utils.findRequiredViewAsType(source, R.id.tvBtnTxt, "field 'tvBtnTxt'", TextView.class);
    target.rlBtn = Utils.findRequiredViewAsType(source, R.id.rlBtn, "field 'rlBtn'", RelativeLayout.class);
    target.root = Utils.findRequiredViewAsType(source, R.id.root, "field 'root'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    EmptyScreenViewBuilder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Dropping the target reference first makes any second unbind call throw instead of repeating
    // the clearing.
    this.target = null;

    target.ivImage = null;
    target.tvTitle = null;
    target.tvSubTitle = null;
    target.ivBtnImg = null;
    target.tvBtnTxt = null;
    target.rlBtn = null;
    target.root = null;
  }
}
