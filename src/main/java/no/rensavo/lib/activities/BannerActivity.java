/*
 * Shows a banner screen. onCreate reads the banner id and name from the launching intent and
 * replaces the action bar content with a custom view. That view holds a back button, the title and
 * a right-hand button that opens the player, and onCreate then puts a BannerFragment in the
 * content area. While the activity is resumed, a local receiver listens for queue-change
 * broadcasts and enables or disables that right-hand button, recoloring its text and arrow icon.
 */
package no.rensavo.lib.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import co.splashmusic.R;

import no.rensavo.lib.BeatApp;
import no.rensavo.lib.fragments.BannerFragment;

public class BannerActivity extends BaseActivity {

	private ImageButton ibBack;
	private TextView tvTitleAction;
	/**
	 * Public so other code can read the id taken from the "BannerId" extra; it stays null when the
	 * intent has no such extra.
	 */
	public String bannerId;

	/**
	 * Assigned in onCreate, which runs before onResume registers the receiver that uses it.
	 */
	private LinearLayout llRight;

	private final BroadcastReceiver updateUIReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {

			// A missing extra counts as false, so the button is greyed out and disabled.
			boolean activePlayNow = intent.getBooleanExtra("ActivePlayNow", false);

			if (activePlayNow) {
				llRight.setClickable(true);
				llRight.setEnabled(true);
				llRight.findViewById(R.id.tvRight).setEnabled(true);
				((TextView) llRight.findViewById(R.id.tvRight)).setTextColor(getResources()
						.getColor(R.color.now_playing));
				try {
					Drawable d = getResources().getDrawable(R.drawable.ic_white_arrow);
					// mutate gives this drawable its own state, so the color filter does not tint
					// other drawables loaded from the same resource.
					d.mutate().setColorFilter(getResources().getColor(R.color.now_playing),
							PorterDuff.Mode.SRC_ATOP);
					((ImageView) llRight.findViewById(R.id.ivRight)).setImageDrawable(d);
				} catch (Exception e) {
				}
			} else {
				llRight.setClickable(false);
				llRight.setEnabled(false);
				llRight.findViewById(R.id.tvRight).setEnabled(false);
				((TextView) llRight.findViewById(R.id.tvRight)).setTextColor(getResources()
						.getColor(R.color.now_playing_disable));
				try {
					Drawable d = getResources().getDrawable(R.drawable.ic_white_arrow);
					d.mutate().setColorFilter(
							getResources().getColor(R.color.now_playing_disable),
							PorterDuff.Mode.SRC_ATOP);
					((ImageView) llRight.findViewById(R.id.ivRight)).setImageDrawable(d);
				} catch (Exception e) {
				}
			}
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
		// Registered on resume and removed on pause, so the button only follows queue changes
		// while the activity is in front.
		LocalBroadcastManager.getInstance(BeatApp.getAppContext()).registerReceiver(
				updateUIReceiver, new IntentFilter("no.rensavo.TRACK_QUEUE_CHANGED"));
	}

	@Override
	protected void onPause() {
		super.onPause();
		LocalBroadcastManager.getInstance(BeatApp.getAppContext()).unregisterReceiver(
				updateUIReceiver);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		bannerId = getIntent().getStringExtra("BannerId");

		getSupportActionBar().setDisplayShowHomeEnabled(false);
		getSupportActionBar().setDisplayShowTitleEnabled(false);

		// Inflated without a parent, so its layout params are supplied when it is set as the
		// custom view below.
		View v = LayoutInflater.from(this).inflate(R.layout.action_bar_album, null);
		tvTitleAction = (TextView) v.findViewById(R.id.tvTitle);
		tvTitleAction.setText(getIntent().getStringExtra("BannerName"));
		ibBack = (ImageButton) v.findViewById(R.id.ibBack);
		ibBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		llRight = (LinearLayout) v.findViewById(R.id.llRight);
		llRight.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(BannerActivity.this, PlayerActivity.class);
				startActivity(i);
				overridePendingTransition(R.anim.pull_up_from_bottom, R.anim.fade_out);
			}
		});

		ActionBar.LayoutParams layout = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT,
				ActionBar.LayoutParams.MATCH_PARENT);

		getSupportActionBar().setCustomView(v, layout);
		getSupportActionBar().setDisplayOptions(0, ActionBar.DISPLAY_SHOW_CUSTOM);
		getSupportActionBar().setDisplayShowCustomEnabled(true);
		((Toolbar) v.getParent()).setContentInsetsAbsolute(0, 0);
		((Toolbar) v.getParent()).setPadding(0, 0, 0, 0);

		BannerFragment musicFragment = new BannerFragment();
		Bundle args = new Bundle();
		// The fragment gets an empty argument bundle, so no banner data reaches it through its
		// arguments.
		musicFragment.setArguments(args);
		addContentFragment(musicFragment);
	}

	/**
	 * Overwrites the title first set from the "BannerName" extra; tvTitleAction exists only after
	 * onCreate has run.
	 */
	public void setTitle(String title) {
		tvTitleAction.setText(title);
	}

	@Override
	int getLayout() {
		// BaseActivity's onCreate inflates this layout, so it must hold the R.id.content container
		// that addContentFragment fills.
		return R.layout.activity_groups;
	}
}
