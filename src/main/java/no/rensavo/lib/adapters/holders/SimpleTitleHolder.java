/*
 * Section header row: it shows a title, and shows a "see all" link only when a click listener is
 * supplied. Both text views get the RobotoRegular typeface on every bind.
 */
package no.rensavo.lib.adapters.holders;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import butterknife.BindView;

import co.splashmusic.R;

import no.rensavo.lib.utils.TypefaceUtils;

public class SimpleTitleHolder extends BaseViewHolder {

    @BindView(R.id.tvTitle)
    TextView tvTitle;

    @BindView(R.id.see_all)
    TextView seeAll;

    public static SimpleTitleHolder getHolder(@NonNull AppCompatActivity activity, @NonNull ViewGroup parent) {
        View v = LayoutInflater.from(activity).inflate(getLayoutRes(), parent, false);
        return new SimpleTitleHolder(v, activity);
    }


    public SimpleTitleHolder(View itemView, @NonNull AppCompatActivity activity) {
        super(itemView, activity);
    }

    /**
     * The link is hidden on every bind, so a recycled holder does not keep a link from its last
     * use.
     */
    public void bind(String title) {
        tvTitle.setText(title);
        TypefaceUtils.applyTypeFont(tvTitle, TypefaceUtils.FontType.RobotoRegular);
        TypefaceUtils.applyTypeFont(seeAll, TypefaceUtils.FontType.RobotoRegular);
        seeAll.setVisibility(View.GONE);
    }

    /**
     * With a null listener this behaves like bind(title). The link becomes visible only after a
     * non-null listener is attached.
     */
    public void bind(String title, View.OnClickListener seeAllListener) {
        bind(title);
        if (seeAllListener != null) {
            seeAll.setVisibility(View.VISIBLE);
            seeAll.setOnClickListener(seeAllListener);
        }

    }

    public static int getLayoutRes() {
        return R.layout.item_simple_title;
    }
}
