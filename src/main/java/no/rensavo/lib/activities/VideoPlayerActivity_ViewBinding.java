/*
 * Binds a VideoPlayerActivity's toolbar, menu icon and title view by resource id, and wires the
 * menu and back views to the activity's onMenu and onBack handlers. unbind undoes all of this. The
 * one-argument constructor searches the window's decor view, and unbind may run only once, because
 * a second call throws.
 */
package no.rensavo.lib.activities;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.onesignal.R;

public class VideoPlayerActivity_ViewBinding implements Unbinder {
  private VideoPlayerActivity target;

  private View view7f090138;

  private View view7f09015a;

  public VideoPlayerActivity_ViewBinding(VideoPlayerActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public VideoPlayerActivity_ViewBinding(final VideoPlayerActivity target, View source) {
    this.target = target;

    View view;
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    view = Utils.findRequiredView(source, co.splashmusic.R.id.ic_menu, "field 'ic_menu' and method 'onMenu'");
    target.ic_menu = Utils.castView(view, co.splashmusic.R.id.ic_menu, "field 'ic_menu'", ImageView.class);
    // Kept so that unbind can detach the click listener later; this view both fills ic_menu and
    // triggers onMenu.
    view7f090138 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onMenu();
      }
    });
    target.tvTitle = Utils.findRequiredViewAsType(source, co.splashmusic.R.id.tvTitle, "field 'tvTitle'", TextView.class);
    view = Utils.findRequiredView(source, co.splashmusic.R.id.ivBack, "method 'onBack'");
    // No activity field holds the back view, so this binding keeps the only reference that unbind
    // needs to clear its listener.
    view7f09015a = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onBack();
      }
    });
  }

  @Override
  public void unbind() {
    VideoPlayerActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target first means a repeated unbind reaches the exception above instead of
    // touching the activity again.
    this.target = null;

    target.toolbar = null;
    target.ic_menu = null;
    target.tvTitle = null;

    view7f090138.setOnClickListener(null);
    view7f090138 = null;
    view7f09015a.setOnClickListener(null);
    view7f09015a = null;
  }
}
