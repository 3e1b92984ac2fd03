/*
 * Fills VerticalSongListHolder's title, row container and more-button fields from the section view
 * by id, failing when a view is missing or has another type. unbind nulls the three fields. Any
 * further call throws IllegalStateException because target has already been cleared.
 */
package no.rensavo.lib.adapters.holders;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import co.splashmusic.R;

public class VerticalSongListHolder_ViewBinding implements Unbinder {
  private VerticalSongListHolder target;

  public VerticalSongListHolder_ViewBinding(VerticalSongListHolder target, View source) {
    this.target = target;

    target.sectionTitle = Utils.findRequiredViewAsType(source, R.id.section_title, "field 'sectionTitle'", TextView.class);
    target.items = Utils.findRequiredViewAsType(source, R.id.items, "field 'items'", LinearLayout.class);
    target.more = Utils.findRequiredViewAsType(source, R.id.more, "field 'more'", Button.class);
  }

  @Override
  public void unbind() {
    VerticalSongListHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.sectionTitle = null;
    target.items = null;
    target.more = null;
  }
}
