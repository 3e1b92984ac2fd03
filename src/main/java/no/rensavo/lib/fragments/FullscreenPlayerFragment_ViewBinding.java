/*
 * Wires the full-screen player fragment to its layout. The constructor looks up each of 26 views
 * by resource id in the given root view and stores it in the matching field of the fragment.
 * unbind later sets every one of those fields back to null. The binding keeps the fragment in
 * target between the two calls, and unbind may run only once, because a second call finds target
 * null and throws.
 */
package no.rensavo.lib.fragments;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.mediarouter.app.MediaRouteButton;
import androidx.recyclerview.widget.RecyclerView;

import at.technikum.mti.fancycoverflow.FancyCoverFlow;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import co.splashmusic.R;

import com.google.android.material.tabs.TabLayout;

import io.netopen.hotbitmapgg.library.view.RingProgressBar;

public class FullscreenPlayerFragment_ViewBinding implements Unbinder {
  /**
   * Holds the bound fragment until unbind; a null value marks the binding as already cleared.
   */
  private FullscreenPlayerFragment target;

  /**
   * Source must be the inflated root that contains every id below. findRequiredViewAsType fails
   * with an exception when an id is absent or the view is not of the requested class, and the
   * quoted field name is what that error message reports.
   */
  public FullscreenPlayerFragment_ViewBinding(FullscreenPlayerFragment target, View source) {
    this.target = target;

    target.ivBack = Utils.findRequiredViewAsType(source, R.id.ivBack, "field 'ivBack'", ImageView.class);
    target.imgCover = Utils.findRequiredViewAsType(source, R.id.imgCover, "field 'imgCover'", ImageView.class);
    target.llPlayerHeader = Utils.findRequiredViewAsType(source, R.id.llPlayerHeader, "field 'llPlayerHeader'", LinearLayout.class);
    target.llPlayer = Utils.findRequiredViewAsType(source, R.id.llPlayer, "field 'llPlayer'", LinearLayout.class);
    target.ivStreamingQuality = Utils.findRequiredViewAsType(source, R.id.ivStreamingQuality, "field 'ivStreamingQuality'", ImageView.class);
    target.txtTrackName = Utils.findRequiredViewAsType(source, R.id.txtTrackName, "field 'txtTrackName'", TextView.class);
    target.txtArtistAndAlbum = Utils.findRequiredViewAsType(source, R.id.txtArtistAndAlbum, "field 'txtArtistAndAlbum'", TextView.class);
    target.mrbChrome = Utils.findRequiredViewAsType(source, R.id.mrbChrome, "field 'mrbChrome'", MediaRouteButton.class);
    target.ivFavDownload = Utils.findRequiredViewAsType(source, R.id.ivFavDownload, "field 'ivFavDownload'", ImageView.class);
    target.ivMore = Utils.findRequiredViewAsType(source, R.id.ivMore, "field 'ivMore'", ImageView.class);
    target.playerLayout = Utils.findRequiredViewAsType(source, R.id.playerLayout, "field 'playerLayout'", LinearLayout.class);
    target.ivShuffle = Utils.findRequiredViewAsType(source, R.id.ivShuffle, "field 'ivShuffle'", ImageView.class);
    target.tvShuffle = Utils.findRequiredViewAsType(source, R.id.tvShuffle, "field 'tvShuffle'", TextView.class);
    target.llShuffle = Utils.findRequiredViewAsType(source, R.id.llShuffle, "field 'llShuffle'", LinearLayout.class);
    target.ivRepeat = Utils.findRequiredViewAsType(source, R.id.ivRepeat, "field 'ivRepeat'", ImageView.class);
    target.tvRepeat = Utils.findRequiredViewAsType(source, R.id.tvRepeat, "field 'tvRepeat'", TextView.class);
    target.llRepeat = Utils.findRequiredViewAsType(source, R.id.llRepeat, "field 'llRepeat'", LinearLayout.class);
    target.tvEdit = Utils.findRequiredViewAsType(source, R.id.tvEdit, "field 'tvEdit'", TextView.class);
    target.tabs = Utils.findRequiredViewAsType(source, R.id.tabs, "field 'tabs'", TabLayout.class);
    target.rvQueue = Utils.findRequiredViewAsType(source, R.id.rvQueue, "field 'rvQueue'", RecyclerView.class);
    target.rpbDownload = Utils.findRequiredViewAsType(source, R.id.rpbDownload, "field 'rpbDownload'", RingProgressBar.class);
    // The ids coverflow and video_player_btn don't match their field names mCoverFlow and
    // videoPlayerBtn, so renaming either side means editing this lookup and the matching line in
    // unbind.
    target.mCoverFlow = Utils.findRequiredViewAsType(source, R.id.coverflow, "field 'mCoverFlow'", FancyCoverFlow.class);
    target.videoPlayerBtn = Utils.findRequiredViewAsType(source, R.id.video_player_btn, "field 'videoPlayerBtn'", FrameLayout.class);
    target.llShuffleRepeat = Utils.findRequiredViewAsType(source, R.id.llShuffleRepeat, "field 'llShuffleRepeat'", LinearLayout.class);
    target.llButtons = Utils.findRequiredViewAsType(source, R.id.llButtons, "field 'llButtons'", LinearLayout.class);
    target.rlTitle = Utils.findRequiredViewAsType(source, R.id.rlTitle, "field 'rlTitle'", RelativeLayout.class);
  }

  @Override
  public void unbind() {
    // Reads target into a local before clearing the field, so the views can still be nulled on the
    // fragment after the binding drops its own reference.
    FullscreenPlayerFragment target = this.target;
    // Guards against unbinding twice: the first call leaves target null, so any later call lands
    // here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Each field cleared here matches one assigned in the constructor; a field added there must be
    // cleared here too, or the fragment keeps that view after unbind.
    target.ivBack = null;
    target.imgCover = null;
    target.llPlayerHeader = null;
    target.llPlayer = null;
    target.ivStreamingQuality = null;
    target.txtTrackName = null;
    target.txtArtistAndAlbum = null;
    target.mrbChrome = null;
    target.ivFavDownload = null;
    target.ivMore = null;
    target.playerLayout = null;
    target.ivShuffle = null;
    target.tvShuffle = null;
    target.llShuffle = null;
    target.ivRepeat = null;
    target.tvRepeat = null;
    target.llRepeat = null;
    target.tvEdit = null;
    target.tabs = null;
    target.rvQueue = null;
    target.rpbDownload = null;
    target.mCoverFlow = null;
    target.videoPlayerBtn = null;
    target.llShuffleRepeat = null;
    target.llButtons = null;
    target.rlTitle = null;
  }
}
