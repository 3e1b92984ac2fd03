/*
 * Fills the holder's annotated view fields from its inflated row and clears them again. The
 * constructor looks up each view by id and checks its type, failing if a required view is missing
 * or of another type. unbind nulls every field and can run only once, because it finds no target
 * on a second call and throws.
 */
package no.rensavo.lib.adapters.holders;

import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextSwitcher;

import androidx.appcompat.widget.AppCompatEditText;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import co.splashmusic.R;

import com.google.android.material.textfield.TextInputLayout;

public class AddToPlaylistHeaderHolder_ViewBinding implements Unbinder {
  private AddToPlaylistHeaderHolder target;

  public AddToPlaylistHeaderHolder_ViewBinding(AddToPlaylistHeaderHolder target,
      View source) {
    this.target = target;

    target.ivClose = Utils.findRequiredViewAsType(source, R.id.ivClose, "field 'ivClose'", ImageView.class);
    target.btnAdd = Utils.findRequiredViewAsType(source, R.id.btnAdd, "field 'btnAdd'", Button.class);
    target.etName = Utils.findRequiredViewAsType(source, R.id.etName, "field 'etName'", AppCompatEditText.class);
    target.tilName = Utils.findRequiredViewAsType(source, R.id.tilName, "field 'tilName'", TextInputLayout.class);
    target.switcher = Utils.findRequiredViewAsType(source, R.id.textSwitcher, "field 'switcher'", TextSwitcher.class);
    target.flBtn = Utils.findRequiredViewAsType(source, R.id.flBtn, "field 'flBtn'", FrameLayout.class);
  }

  @Override
  public void unbind() {
    AddToPlaylistHeaderHolder target = this.target;
    // The target reference is cleared before the fields, so a repeated unbind fails fast with
    // IllegalStateException instead of touching the holder again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivClose = null;
    target.btnAdd = null;
    target.etName = null;
    target.tilName = null;
    target.switcher = null;
    target.flBtn = null;
  }
}
