/*
 * Looks up the four views of an artist row inside the given root view and stores them in the
 * holder's fields, then clears those fields again on unbind. Each lookup is required, so
 * construction fails if any id is absent or names a view of another type.
 */
package no.rensavo.lib.adapters.holders.lists;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import co.splashmusic.R;

public class ListsArtistHolder_ViewBinding implements Unbinder {
  private ListsArtistHolder target;

  public ListsArtistHolder_ViewBinding(ListsArtistHolder target, View source) {
    this.target = target;

    target.imgCover = Utils.findRequiredViewAsType(source, R.id.imgCover, "field 'imgCover'", ImageView.class);
    target.btnFavourite = Utils.findRequiredViewAsType(source, R.id.btnFavourite, "field 'btnFavourite'", Button.class);
    target.txtArtistName = Utils.findRequiredViewAsType(source, R.id.txtArtistName, "field 'txtArtistName'", TextView.class);
    target.txtArtistSubtitle = Utils.findRequiredViewAsType(source, R.id.txtArtistSubtitle, "field 'txtArtistSubtitle'", TextView.class);
  }

  @Override
  public void unbind() {
    ListsArtistHolder target = this.target;
    // A second unbind call fails here, because the first one nulls the stored target before
    // clearing the fields.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.imgCover = null;
    target.btnFavourite = null;
    target.txtArtistName = null;
    target.txtArtistSubtitle = null;
  }
}
