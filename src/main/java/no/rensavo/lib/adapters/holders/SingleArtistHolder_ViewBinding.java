/*
 * Looks up the four SingleArtistHolder views in the row by id and stores them in the holder's
 * fields. Each lookup fails when its view is absent or of the wrong type. unbind nulls the fields,
 * and a second call throws IllegalStateException.
 */
package no.rensavo.lib.adapters.holders;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import co.splashmusic.R;

public class SingleArtistHolder_ViewBinding implements Unbinder {
  private SingleArtistHolder target;

  public SingleArtistHolder_ViewBinding(SingleArtistHolder target, View source) {
    this.target = target;

    target.sectionTitle = Utils.findRequiredViewAsType(source, R.id.section_title, "field 'sectionTitle'", TextView.class);
    target.cover = Utils.findRequiredViewAsType(source, R.id.cover, "field 'cover'", ImageView.class);
    // The title view is found with the id from butterknife.R, not the app's own R class.
    target.title = Utils.findRequiredViewAsType(source, butterknife.R.id.title, "field 'title'", TextView.class);
    target.subTitle = Utils.findRequiredViewAsType(source, R.id.sub_title, "field 'subTitle'", TextView.class);
  }

  @Override
  public void unbind() {
    SingleArtistHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.sectionTitle = null;
    target.cover = null;
    target.title = null;
    target.subTitle = null;
  }
}
