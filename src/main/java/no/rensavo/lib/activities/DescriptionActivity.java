/*
 * Shows a title and an HTML-formatted description that arrive through the launch intent, under a
 * custom action bar that has only a back button. getLaunchIntent stores both strings as extras
 * under "title" and "desc", and onCreate reads them back by those same keys, so the two must stay
 * in step. A value that fails ValidationUtils.present leaves its view's text as the layout defines
 * it.
 */
package no.rensavo.lib.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import co.splashmusic.R;

import no.rensavo.lib.utils.ValidationUtils;

public class DescriptionActivity extends BaseActivity {
    private TextView tvDescription;
    private String title, desc;

    /**
     * Builds the intent that starts this screen; the extra keys here must match the ones read in
     * onCreate.
     */
    public static Intent getLaunchIntent(Context context, String title, String desc) {
        Intent intent = new Intent(context, DescriptionActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("desc", desc);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_description);
        // Turns off the default home icon and title so only the custom view inflated below is
        // shown.
        getSupportActionBar().setDisplayShowHomeEnabled(false);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        LayoutInflater inflator = LayoutInflater.from(this);
        // Inflated without a parent; its size comes from the MATCH_PARENT layout params passed to
        // setCustomView.
        View v = inflator.inflate(R.layout.action_bar_album, null);
        TextView tvTitle = (TextView) v.findViewById(R.id.tvTitle);
        View llRight = v.findViewById(R.id.llRight);
        llRight.setVisibility(View.GONE);


        ImageButton ibBack = (ImageButton) v.findViewById(R.id.ibBack);
        ibBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        ActionBar.LayoutParams layoutParams = new ActionBar.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        getSupportActionBar().setCustomView(v, layoutParams);
        getSupportActionBar().setDisplayOptions(0, ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        // Once setCustomView has run, the custom view's parent is the Toolbar; clearing its
        // content insets and padding lets the custom bar span the full width.
        Toolbar parent = (Toolbar) v.getParent();
        parent.setContentInsetsAbsolute(0, 0);

        parent.setPadding(0, 0, 0, 0);

        title = getIntent().getStringExtra("title");
        desc = getIntent().getStringExtra("desc");

        if (ValidationUtils.present(title)) {
            tvTitle.setText(title);
        }

        tvDescription = (TextView) findViewById(R.id.tvDescription);

        if (ValidationUtils.present(desc)) {
            // Html.fromHtml turns markup in desc into styled text instead of showing the raw tags.
            tvDescription.setText(Html.fromHtml(desc));
        }

    }


}
