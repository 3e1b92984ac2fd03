/*
 * Connects CompactPlayerFragment to its inflated layout. It copies eleven views into the
 * fragment's fields by ID, with each checked against its expected type. unbind clears the same
 * eleven fields and the fragment reference. No listeners are set here; the fragment sets its own
 * click listeners after binding.
 */
package no.rensavo.lib.fragments;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import co.splashmusic.R;

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;

public class CompactPlayerFragment_ViewBinding implements Unbinder {
  /**
   * Set until unbind; null means the bindings have already been cleared.
   */
  private CompactPlayerFragment target;

  /**
   * Every lookup is required, so a missing ID or a view of another type makes construction throw
   * before the fragment uses any field.
   */
  public CompactPlayerFragment_ViewBinding(CompactPlayerFragment target, View source) {
    this.target = target;

    // The indeterminate bar is a SmoothProgressBar from the smoothprogressbar library, not a
    // platform ProgressBar.
    target.indeterminateProgressBar = Utils.findRequiredViewAsType(source, R.id.indeterminateProgressBar, "field 'indeterminateProgressBar'", SmoothProgressBar.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progressBar, "field 'progressBar'", ProgressBar.class);
    target.imgCover = Utils.findRequiredViewAsType(source, R.id.imgCover, "field 'imgCover'", ImageView.class);
    target.imgBackward = Utils.findRequiredViewAsType(source, R.id.imgBackward, "field 'imgBackward'", ImageView.class);
    target.chkPlayPause = Utils.findRequiredViewAsType(source, R.id.chkPlayPause, "field 'chkPlayPause'", ImageView.class);
    target.imgForward = Utils.findRequiredViewAsType(source, R.id.imgForward, "field 'imgForward'", ImageView.class);
    target.panelPlayControls = Utils.findRequiredViewAsType(source, R.id.panelPlayControls, "field 'panelPlayControls'", LinearLayout.class);
    target.txtTrackName = Utils.findRequiredViewAsType(source, R.id.txtTrackName, "field 'txtTrackName'", TextView.class);
    target.txtArtist = Utils.findRequiredViewAsType(source, R.id.txtArtist, "field 'txtArtist'", TextView.class);
    target.panelInfo = Utils.findRequiredViewAsType(source, R.id.panelInfo, "field 'panelInfo'", LinearLayout.class);
    target.rootView = Utils.findRequiredViewAsType(source, R.id.rootView, "field 'rootView'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    CompactPlayerFragment target = this.target;
    // Only the first unbind succeeds; any later call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // The fields are cleared through the local copy after the binding has already dropped its own
    // reference.
    target.indeterminateProgressBar = null;
    target.progressBar = null;
    target.imgCover = null;
    target.imgBackward = null;
    target.chkPlayPause = null;
    target.imgForward = null;
    target.panelPlayControls = null;
    target.txtTrackName = null;
    target.txtArtist = null;
    target.panelInfo = null;
    target.rootView = null;
  }
}
