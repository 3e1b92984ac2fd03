/*
 * Looks up the header holder's views in the given root and assigns them to its fields, and unbind
 * clears them again. title and tvLogin are required, so construction fails if either is missing,
 * while ivLogoRight may come back null.
 */
package no.rensavo.lib.adapters.holders;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.R;
import butterknife.Unbinder;
import butterknife.internal.Utils;

import no.rensavo.lib.views.RobotoTextView;

public class ListHeaderHolder_ViewBinding implements Unbinder {
  private ListHeaderHolder target;

  public ListHeaderHolder_ViewBinding(ListHeaderHolder target, View source) {
    this.target = target;

    // The title id comes from butterknife's R class rather than the app's, matching the @BindView
    // on the field.
    target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", RobotoTextView.class);
    target.tvLogin = Utils.findRequiredViewAsType(source, co.splashmusic.R.id.tvLogin, "field 'tvLogin'", TextView.class);
    target.ivLogoRight = Utils.findOptionalViewAsType(source, co.splashmusic.R.id.ivLogoRight, "field 'ivLogoRight'", ImageView.class);
  }

  @Override
  public void unbind() {
    ListHeaderHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // target is cleared before the fields, so a second unbind call throws instead of passing
    // silently.
    this.target = null;

    target.title = null;
    target.tvLogin = null;
    target.ivLogoRight = null;
  }
}
