package no.rensavo.lib.adapters.holders.section;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import co.splashmusic.R;

/**
 * Links ArtistHolder's cover and text fields to required views in its item layout. Construction
 * fails if either view is missing or of the wrong type. unbind nulls both fields and may run only
 * once.
 */
public class ArtistHolder_ViewBinding implements Unbinder {
  private ArtistHolder target;

  public ArtistHolder_ViewBinding(ArtistHolder target, View source) {
    this.target = target;

    target.cover = Utils.findRequiredViewAsType(source, R.id.cover, "field 'cover'", ImageView.class);
    target.text = Utils.findRequiredViewAsType(source, R.id.text, "field 'text'", TextView.class);
  }

  @Override
  public void unbind() {
    ArtistHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.cover = null;
    target.text = null;
  }
}
