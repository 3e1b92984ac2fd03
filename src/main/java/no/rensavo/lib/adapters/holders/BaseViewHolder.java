package no.rensavo.lib.adapters.holders;

import android.os.SystemClock;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.ButterKnife;

/**
 * Base of the RecyclerView holders: binds the subclass's views and keeps the hosting activity.
 */
public abstract class BaseViewHolder extends RecyclerView.ViewHolder {

    /** Taps on the same holder closer together than this count as one. */
    private static final long DOUBLE_CLICK_MS = 1000;

    protected AppCompatActivity appCompatActivity;

    private long lastClickTime = 0;

    public BaseViewHolder(View itemView, AppCompatActivity appCompatActivity) {
        super(itemView);
        this.appCompatActivity = appCompatActivity;
        // Subclasses use their bound views right after super(), so binding happens here.
        ButterKnife.bind(this, itemView);
    }

    /**
     * Records a tap and tells whether it came within DOUBLE_CLICK_MS of the previous one, so
     * click handlers can ignore the repeat.
     */
    protected boolean doubleClick() {
        long now = SystemClock.elapsedRealtime();
        boolean repeated = lastClickTime != 0 && now - lastClickTime < DOUBLE_CLICK_MS;
        lastClickTime = now;
        return repeated;
    }
}
