/*
 * Connects each view field of a PlaylistHolder to the view with its id in the inflated row, and
 * cuts those links on unbind. The constructor fills every field. unbind nulls them and marks the
 * binding cleared, so it may be called only once.
 */
package no.rensavo.lib.adapters.holders.section;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import co.splashmusic.R;

public class PlaylistHolder_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until unbind; null marks the binding as cleared.
   */
  private PlaylistHolder target;

  @UiThread
  public PlaylistHolder_ViewBinding(PlaylistHolder target, View source) {
    this.target = target;

    // Required lookups fail if the id is missing or the view has another type; the quoted text
    // names the field in that error.
    target.coverTL = Utils.findRequiredViewAsType(source, R.id.coverTL, "field 'coverTL'", ImageView.class);
    target.coverTR = Utils.findRequiredViewAsType(source, R.id.coverTR, "field 'coverTR'", ImageView.class);
    target.coverBL = Utils.findRequiredViewAsType(source, R.id.coverBL, "field 'coverBL'", ImageView.class);
    target.cover = Utils.findRequiredViewAsType(source, R.id.cover, "field 'cover'", ImageView.class);
    target.text = Utils.findRequiredViewAsType(source, butterknife.R.id.text, "field 'text'", TextView.class);
    // Optional lookups leave the field null when the view is absent, matching the @Nullable fields
    // that PlaylistHolder.bind checks.
    target.ivPlay = Utils.findOptionalViewAsType(source, R.id.play_ic, "field 'ivPlay'", ImageView.class);
    target.playframe = Utils.findOptionalViewAsType(source, R.id.play_frame, "field 'playframe'", FrameLayout.class);
    target.coverContainer = Utils.findRequiredView(source, R.id.cover_container, "field 'coverContainer'");
  }

  @Override
  @CallSuper
  public void unbind() {
    PlaylistHolder target = this.target;
    // A second unbind throws IllegalStateException.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.coverTL = null;
    target.coverTR = null;
    target.coverBL = null;
    target.cover = null;
    target.text = null;
    target.ivPlay = null;
    target.playframe = null;
    target.coverContainer = null;
  }
}
