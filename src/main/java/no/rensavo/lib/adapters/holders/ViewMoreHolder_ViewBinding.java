/*
 * Finds ViewMoreHolder's button by id, failing when it is missing or not a Button. unbind nulls
 * it, and a second unbind throws IllegalStateException.
 */
package no.rensavo.lib.adapters.holders;

import android.view.View;
import android.widget.Button;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import co.splashmusic.R;

public class ViewMoreHolder_ViewBinding implements Unbinder {
  private ViewMoreHolder target;

  public ViewMoreHolder_ViewBinding(ViewMoreHolder target, View source) {
    this.target = target;

    target.more = Utils.findRequiredViewAsType(source, R.id.more, "field 'more'", Button.class);
  }

  @Override
  public void unbind() {
    ViewMoreHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.more = null;
  }
}
