/*
 * Binds the holder's description view by id and requires it to be an EllipsizingTextView, then
 * nulls it on unbind. A second unbind throws IllegalStateException because the target reference is
 * cleared first.
 */
package no.rensavo.lib.adapters.holders;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import co.splashmusic.R;

import no.rensavo.lib.views.EllipsizingTextView;

public class ArtistBioHolder_ViewBinding implements Unbinder {
  private ArtistBioHolder target;

  public ArtistBioHolder_ViewBinding(ArtistBioHolder target, View source) {
    this.target = target;

    target.description = Utils.findRequiredViewAsType(source, R.id.description, "field 'description'", EllipsizingTextView.class);
  }

  @Override
  public void unbind() {
    ArtistBioHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.description = null;
  }
}
