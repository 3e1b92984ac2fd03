package no.rensavo.lib.activities;

import android.os.Bundle;

import androidx.fragment.app.FragmentTabHost;

import co.splashmusic.R;

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;

/**
 * Base for activities that need to show tabs
 */
public abstract class BaseTabActivity extends BaseActivity {

	FragmentTabHost tabHost;
	/**
	 * This field is static, so getProgressBar returns the bar of the most recently created or
	 * resumed tab activity that has not been destroyed.
	 */
	private static SmoothProgressBar mHeaderProgressBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		tabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
		// The layout from getLayout(), set in super.onCreate, must contain the tab host and
		// realtabcontent.
		tabHost.setup(this, getSupportFragmentManager(), R.id.realtabcontent);

		mHeaderProgressBar = (SmoothProgressBar) findViewById(R.id.ptr_progress);
	}

	@Override
	protected void onResume() {
		super.onResume();
		mHeaderProgressBar = (SmoothProgressBar) findViewById(R.id.ptr_progress);
	}

	@Override
	protected void onDestroy() {
		if (mHeaderProgressBar == findViewById(R.id.ptr_progress)) {
			mHeaderProgressBar = null;
		}
		super.onDestroy();
	}

	public static SmoothProgressBar getProgressBar() {
		return mHeaderProgressBar;
	}

	/**
	 * Returns 0 before onCreate has set the tab host.
	 */
	public int getCurrentTab() {
		if (tabHost != null) {
			return tabHost.getCurrentTab();
		}
		return 0;
	}

	@Override
	public int getLayout() {
		return R.layout.activity_tabs_pager;
	}
}
