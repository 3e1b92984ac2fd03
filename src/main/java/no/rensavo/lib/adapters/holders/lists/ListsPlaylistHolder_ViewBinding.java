/*
 * Fills the playlist holder's title, subtitle, menu button and optional play icon from the row
 * view after the base class has bound its own fields. On unbind it clears these four fields first
 * and then delegates to the base unbind. The title id is taken from the ButterKnife library's R
 * class, the others from the app's.
 */
package no.rensavo.lib.adapters.holders.lists;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.R;
import butterknife.internal.Utils;

import no.rensavo.lib.adapters.holders.BasePlaylistHolder_ViewBinding;

public class ListsPlaylistHolder_ViewBinding extends BasePlaylistHolder_ViewBinding {
  private ListsPlaylistHolder target;

  public ListsPlaylistHolder_ViewBinding(ListsPlaylistHolder target, View source) {
    super(target, source);

    this.target = target;

    target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
    target.subtTitle1 = Utils.findRequiredViewAsType(source, co.splashmusic.R.id.sub_title_1, "field 'subtTitle1'", TextView.class);
    target.ibContextMenu = Utils.findRequiredViewAsType(source, co.splashmusic.R.id.ibContextMenu, "field 'ibContextMenu'", ImageButton.class);
    // Optional lookup: ivPlay stays null when the layout has no play_ic view, which is why the
    // holder checks it before use.
    target.ivPlay = Utils.findOptionalViewAsType(source, co.splashmusic.R.id.play_ic, "field 'ivPlay'", ImageView.class);
  }

  @Override
  public void unbind() {
    ListsPlaylistHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.title = null;
    target.subtTitle1 = null;
    target.ibContextMenu = null;
    target.ivPlay = null;

    super.unbind();
  }
}
