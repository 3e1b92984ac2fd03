/*
 * Connects ArtistActivity's view fields and its back-button handler to views found under a root
 * view. The constructor looks up each required id, assigns it to the matching field and routes
 * ivBack clicks to onBacked. unbind clears these fields and the click listener, and a second call
 * throws. The one-argument constructor searches the window's decor view, so the activity's content
 * must already be set.
 */
package no.rensavo.lib.activities;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import co.splashmusic.R;

public class ArtistActivity_ViewBinding implements Unbinder {
    private ArtistActivity target;

    /**
     * Kept so that unbind can detach the click listener it installed.
     */
    private View ivBackView;

    public ArtistActivity_ViewBinding(ArtistActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    public ArtistActivity_ViewBinding(final ArtistActivity target, View source) {
        this.target = target;

        // Each lookup fails with an error naming the field when the id is absent or the view has
        // another type.
        target.txtMessage = Utils.findRequiredViewAsType(source, R.id.txtMessage, "field 'txtMessage'", TextView.class);
        target.rvArtistInfo = Utils.findRequiredViewAsType(source, R.id.rvArtistInfo, "field 'rvArtistInfo'", RecyclerView.class);
        target.swipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.swipeRefreshLayout, "field 'swipeRefreshLayout'", SwipeRefreshLayout.class);
        target.contentLayoutStub = Utils.findRequiredViewAsType(source, R.id.contentLayoutStub, "field 'contentLayoutStub'", LinearLayout.class);
        target.rlEmpty = Utils.findRequiredViewAsType(source, R.id.rlEmpty, "field 'rlEmpty'", RelativeLayout.class);
        target.rlRoot = Utils.findRequiredViewAsType(source, R.id.rlRoot, "field 'rlRoot'", RelativeLayout.class);
        View view;
        view = Utils.findRequiredView(source, R.id.ivBack, "method 'onBacked'");
        ivBackView = view;
        // The debouncing listener drops repeated clicks that come in quick succession, so a double
        // tap calls onBacked only once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onBacked();
            }
        });
    }

    @Override
    public void unbind() {
        ArtistActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Clearing the target first makes any later unbind hit the check above and throw.
        this.target = null;

        target.txtMessage = null;
        target.rvArtistInfo = null;
        target.swipeRefreshLayout = null;
        target.contentLayoutStub = null;
        target.rlEmpty = null;
        target.rlRoot = null;

        ivBackView.setOnClickListener(null);
        ivBackView = null;
    }
}
