/*
 * Inflates item_view_more without attaching it to the parent, and binds the label and click action
 * of its single button.
 */
package no.rensavo.lib.adapters.holders;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

import butterknife.BindView;

import co.splashmusic.R;

public class ViewMoreHolder extends BaseViewHolder {
    @BindView(R.id.more)
    Button more;


    public static ViewMoreHolder getHolder(AppCompatActivity mainActivity, ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(mainActivity);
        View view = inflater.inflate(getLayoutRes(), parent, false);
        return new ViewMoreHolder(view, mainActivity);
    }

    public ViewMoreHolder(View itemView, AppCompatActivity appCompatActivity) {
        super(itemView, appCompatActivity);
    }

    public void bind(View.OnClickListener bigBroadcastOnClickListener, String type) {
        // A null listener keeps whatever listener the button already had, so a recycled holder can
        // keep the action from an earlier bind. The label is always replaced with type.
        if (bigBroadcastOnClickListener != null) {
            more.setOnClickListener(bigBroadcastOnClickListener);
        }
        more.setText(type);
    }

    public static int getLayoutRes() {
        return R.layout.item_view_more;
    }
}
