/*
 * Hosts SeeAllFragment in R.id.root, built from the launching intent. launch packs mode, title,
 * subtitle and data into one bundle stored under "data_bundle", and onCreate passes that intent on
 * through getInstance.
 */
package no.rensavo.lib.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import butterknife.ButterKnife;

import co.splashmusic.R;

import no.rensavo.lib.fragments.SeeAllFragment;

public class SeeAllActivity extends BaseActivity {

    public static void launch(Context context, String data, SeeAllFragment.Mode mode, String title, String subtitle) {
        Intent intent = new Intent(context, SeeAllActivity.class);

        Bundle bundle = new Bundle();
        // Stored as an ordinal, so reordering SeeAllFragment.Mode changes which mode a given
        // number means.
        bundle.putInt("mode", mode.ordinal());
        bundle.putString("title", title);
        bundle.putString("subtitle", subtitle);
        bundle.putString("data", data);

        intent.putExtra("data_bundle", bundle);

        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ButterKnife.bind(this);
        getSupportFragmentManager().beginTransaction().add(R.id.root, SeeAllFragment.getInstance(getIntent())).commit();
    }

    @Override
    int getLayout() {
        return R.layout.activity_see_all;
    }
}
