/*
 * Wires a BasePlaylistHolder to its layout: the constructor assigns each cover view and the play
 * frame from source by id and type, and unbind sets them back to null. The three grid cells and
 * the single cover are required and throw when missing. The bottom-right cell and the play frame
 * are optional and become null instead, which is why the holder checks coverBR before using it.
 */
package no.rensavo.lib.adapters.holders;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import co.splashmusic.R;

public class BasePlaylistHolder_ViewBinding implements Unbinder {
  private BasePlaylistHolder target;

  public BasePlaylistHolder_ViewBinding(BasePlaylistHolder target, View source) {
    this.target = target;

    target.coverTL = Utils.findRequiredViewAsType(source, R.id.coverTL, "field 'coverTL'", ImageView.class);
    target.coverTR = Utils.findRequiredViewAsType(source, R.id.coverTR, "field 'coverTR'", ImageView.class);
    target.coverBL = Utils.findRequiredViewAsType(source, R.id.coverBL, "field 'coverBL'", ImageView.class);
    target.coverBR = Utils.findOptionalViewAsType(source, R.id.coverBR, "field 'coverBR'", ImageView.class);
    target.playFrame = Utils.findOptionalViewAsType(source, R.id.play_frame, "field 'playFrame'", FrameLayout.class);
    target.cover = Utils.findRequiredViewAsType(source, R.id.cover, "field 'cover'", ImageView.class);
  }

  @Override
  public void unbind() {
    BasePlaylistHolder target = this.target;
    // The first unbind sets target to null, so a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.coverTL = null;
    target.coverTR = null;
    target.coverBL = null;
    target.coverBR = null;
    target.playFrame = null;
    target.cover = null;
  }
}
