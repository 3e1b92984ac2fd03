/*
 * Looks up the four album header views by id and type into the holder's fields, failing on a
 * missing or mistyped view, and nulls them on unbind. unbind works only once: it clears the target
 * reference first, so a second call throws IllegalStateException instead of touching the holder
 * again.
 */
package no.rensavo.lib.adapters.holders;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import co.splashmusic.R;

public class AlbumHeaderHolder_ViewBinding implements Unbinder {
  private AlbumHeaderHolder target;

  public AlbumHeaderHolder_ViewBinding(AlbumHeaderHolder target, View source) {
    this.target = target;

    target.cover = Utils.findRequiredViewAsType(source, R.id.cover, "field 'cover'", ImageView.class);
    target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
    target.subtTitle1 = Utils.findRequiredViewAsType(source, R.id.sub_title_1, "field 'subtTitle1'", TextView.class);
    target.subtTitle2 = Utils.findRequiredViewAsType(source, R.id.sub_title_2, "field 'subtTitle2'", TextView.class);
  }

  @Override
  public void unbind() {
    AlbumHeaderHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.cover = null;
    target.title = null;
    target.subtTitle1 = null;
    target.subtTitle2 = null;
  }
}
