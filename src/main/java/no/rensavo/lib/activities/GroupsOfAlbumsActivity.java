/*
 * Opens a screen for one group and shows its albums in a GroupsOfAlbumsFragment. launch puts the
 * group id and name into the intent under "GroupId" and "GroupName". onCreate copies them into the
 * fragment's argument bundle under the same keys, then adds the fragment.
 */
package no.rensavo.lib.activities;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import co.splashmusic.R;

import no.rensavo.lib.fragments.GroupsOfAlbumsFragment;

public class GroupsOfAlbumsActivity extends BaseActivity {

    public static void launch(final AppCompatActivity activity, String group_id, String group_name) {
        Intent i = new Intent(activity, GroupsOfAlbumsActivity.class);
        i.putExtra("GroupId", group_id);
        i.putExtra("GroupName", group_name);
        activity.startActivity(i);
    }

    @Override
    int getLayout() {
        return R.layout.activity_groups;
    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        GroupsOfAlbumsFragment groupsOfAlbumsFragment = new GroupsOfAlbumsFragment();
        // The bundle keys must match what GroupsOfAlbumsFragment reads from its arguments.
        Bundle bd = new Bundle();
        bd.putString("GroupId", getIntent().getStringExtra("GroupId"));
        bd.putString("GroupName", getIntent().getStringExtra("GroupName"));
        groupsOfAlbumsFragment.setArguments(bd);

        // Arguments are set before the fragment is added, because setArguments cannot be called
        // after the fragment's state has been saved.
        addContentFragment(groupsOfAlbumsFragment);
    }


}
