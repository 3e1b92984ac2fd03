/*
 * Keeps trackContainerId across recreation by writing it under "BeatId" unless the activity is
 * finishing, and reading it back before the superclass restores views.
 */
package no.rensavo.lib.activities;

import android.os.Bundle;

public abstract class BaseTracklistActivity extends BaseActivity {

	public String trackContainerId;

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		if (!isFinishing()) {
			outState.putString("BeatId", trackContainerId);
		}
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		trackContainerId = savedInstanceState.getString("BeatId");
		super.onRestoreInstanceState(savedInstanceState);
	}

	public String getTrackContainerId() {
		return trackContainerId;
	}
}
