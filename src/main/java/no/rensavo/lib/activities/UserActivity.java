/*
 * Shows one user's screen. It reads the user id from the "UserId" extra and the cover URL from the
 * "CoverUrl" extra of the launch intent. It replaces the action bar with a custom view holding a
 * back button and a title, and other code fills the title through setUserName. Pressing back from
 * the root of the task opens SyncActivity instead of leaving the app.
 */
package no.rensavo.lib.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import co.splashmusic.R;

public class UserActivity extends BaseActivity {

    private String userId;
    public String coverUrl;
    private ImageButton ibBack;
    private TextView tvTitleAction;
    private LinearLayout llRight;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String action = getIntent().getAction();
        userId = getIntent().getStringExtra("UserId");
        coverUrl = getIntent().getStringExtra("CoverUrl");
        buildActionBar();
    }

    // Build Toolbar
    private void buildActionBar() {

        LayoutInflater inflator = LayoutInflater.from(this);
        // Inflated with no parent; its layout params are supplied when it is set as the action
        // bar's custom view.
        View v = inflator.inflate(R.layout.action_bar_album, null);
        tvTitleAction = ((TextView) v.findViewById(R.id.tvTitle));

        ibBack = ((ImageButton) v.findViewById(R.id.ibBack));
        ibBack.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        ActionBar.LayoutParams lp = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT);
        getSupportActionBar().setCustomView(v, lp);
        getSupportActionBar().setDisplayShowCustomEnabled(true);

        ((Toolbar)v.getParent()).setContentInsetsAbsolute(0,0);
        ((Toolbar)v.getParent()).setPadding(0, 0, 0, 0);
    }

    public String getUserIdExtra() {
        return userId;
    }

    /**
     * Works only after onCreate, since tvTitleAction is assigned in buildActionBar().
     */
    public void setUserName(String name) {
        tvTitleAction.setText(name);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // When this screen was the only activity in its task, SyncActivity opens and this screen
        // finishes.
        if (isTaskRoot()) {
            Intent i = new Intent(this, SyncActivity.class);
            startActivity(i);
            finish();
        }
    }

    @Override
    int getLayout() {
        return R.layout.activity_user;
    }

}
