package no.rensavo.lib.views;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import co.splashmusic.R;

/**
 * Fills a parent with the empty-state layout and shows only the parts set through the chained
 * setters. Setters only ever make views visible; nothing here hides one again.
 */
public class EmptyScreenViewBuilder {
    @BindView(R.id.ivImage)
    ImageView ivImage;
    @BindView(R.id.tvTitle)
    TextView tvTitle;
    @BindView(R.id.tvSubTitle)
    TextView tvSubTitle;
    @BindView(R.id.ivBtnImg)
    ImageView ivBtnImg;
    @BindView(R.id.tvBtnTxt)
    TextView tvBtnTxt;
    @BindView(R.id.rlBtn)
    RelativeLayout rlBtn;
    @BindView(R.id.root)
    LinearLayout root;

    private Context context;

    public EmptyScreenViewBuilder(Context context, ViewGroup parent) {
        this.context = context;
        LayoutInflater inflater = LayoutInflater.from(context);
        // Passing false with the parent lets the parent supply layout params without attaching
        // yet; the view is added explicitly below.
        View v = inflater.inflate(R.layout.empty_view_layout, parent, false);

        // Discards whatever the parent held, so building a second empty view on the same parent
        // replaces the first.
        parent.removeAllViews();
        parent.addView(v);

        // Must run after inflation: the bound fields stay null until then, and every setter
        // dereferences them.
        ButterKnife.bind(this, v);
    }

    /**
     * Empty view with a title
     *
     * @param titleRes
     * @return builder
     */
    public EmptyScreenViewBuilder setTitle(int titleRes) {
        tvTitle.setVisibility(View.VISIBLE);
        tvTitle.setText(titleRes);
        return this;
    }

    /**
     * Empty view with a custom title.
     *
     * @param title
     * @return builder
     */
    public EmptyScreenViewBuilder setTitle(String title) {
        tvTitle.setVisibility(View.VISIBLE);
        tvTitle.setText(title);
        return this;
    }

    /**
     * Empty view with a subtitle
     *
     * @param titleRes
     * @return builder
     */
    public EmptyScreenViewBuilder setSubTitle(int titleRes) {
        tvSubTitle.setVisibility(View.VISIBLE);
        tvSubTitle.setText(titleRes);
        return this;
    }

    /**
     * Empty view with a custom subtitle.
     *
     * @param title
     * @return builder
     */
    public EmptyScreenViewBuilder setSubTitle(String title) {
        tvSubTitle.setVisibility(View.VISIBLE);
        tvSubTitle.setText(title);
        return this;
    }

    /**
     * Empty screen with an icon.
     *
     * @param icon
     * @return builder
     */
    public EmptyScreenViewBuilder setIcon(int icon) {
        ivImage.setVisibility(View.VISIBLE);
        ivImage.setImageResource(icon);
        return this;
    }

    /**
     * Clickable button with title & icon.
     *
     * @param text
     * @param icon
     * @param listener
     * @return builder
     */
    public EmptyScreenViewBuilder setButton(int text, int icon, View.OnClickListener listener) {
        // Resolved through the context captured in the constructor.
        return setButton(context.getString(text), icon, listener);
    }

    /**
     * Clickable button with title.
     *
     * @param text
     * @param listener
     * @return builder
     */
    public EmptyScreenViewBuilder setButton(String text, View.OnClickListener listener) {
        // An icon of 0 means no icon, matching the check below.
        return setButton(text, 0, listener);
    }

    /**
     * Clickable button without title & only icon.
     *
     * @param icon
     * @param listener
     * @return builder
     */
    public EmptyScreenViewBuilder setButton(int icon, View.OnClickListener listener) {
        // Null text means no label.
        return setButton(null, icon, listener);
    }

    /**
     * Clickable button with title & icon.
     *
     * @param text
     * @param icon
     * @param listener
     * @return builder
     */
    public EmptyScreenViewBuilder setButton(String text, int icon, View.OnClickListener listener) {
        rlBtn.setVisibility(View.VISIBLE);
        // Replaces any listener set by an earlier call.
        rlBtn.setOnClickListener(listener);
        // With null text an earlier label is left as it was, not cleared.
        if (text != null) {
            tvBtnTxt.setVisibility(View.VISIBLE);
            tvBtnTxt.setText(text);
        }
        if (icon != 0) {
            ivBtnImg.setVisibility(View.VISIBLE);
            ivBtnImg.setImageResource(icon);
        }
        return this;
    }
}
