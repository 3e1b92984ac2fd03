/*
 * Wires an ArtistHeaderHolder to its row: the constructor finds the cover, title and sub-title
 * views in source by id and type and stores them in the holder's fields, and unbind clears those
 * fields again. If a view is missing or has the wrong type, the lookup throws during construction.
 */
package no.rensavo.lib.adapters.holders;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import co.splashmusic.R;

public class ArtistHeaderHolder_ViewBinding implements Unbinder {
  private ArtistHeaderHolder target;

  public ArtistHeaderHolder_ViewBinding(ArtistHeaderHolder target, View source) {
    this.target = target;

    target.cover = Utils.findRequiredViewAsType(source, R.id.cover, "field 'cover'", ImageView.class);
    target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
    target.subtTitle = Utils.findRequiredViewAsType(source, R.id.sub_title, "field 'subtTitle'", TextView.class);
  }

  @Override
  public void unbind() {
    ArtistHeaderHolder target = this.target;
    // The first unbind sets target to null, so a second call throws instead of clearing twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.cover = null;
    target.title = null;
    target.subtTitle = null;
  }
}
