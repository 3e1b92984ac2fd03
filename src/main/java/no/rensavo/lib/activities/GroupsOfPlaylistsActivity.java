/*
 * Opens a screen for one group and shows its playlists in a GroupsOfPlaylistsFragment. launch
 * stores the group id and name as "GroupId" and "GroupName" intent extras. onCreate copies those
 * extras into the fragment's arguments under the same keys and adds the fragment.
 */
package no.rensavo.lib.activities;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import co.splashmusic.R;

import no.rensavo.lib.fragments.GroupsOfPlaylistsFragment;

public class GroupsOfPlaylistsActivity extends BaseActivity {

    public static void launch(final AppCompatActivity activity, String group_id, String group_name) {
        Intent i = new Intent(activity, GroupsOfPlaylistsActivity.class);
        i.putExtra("GroupId", group_id);
        i.putExtra("GroupName", group_name);
        activity.startActivity(i);
    }

    @Override
    int getLayout() {
        return R.layout.activity_groups_of_playlists;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        GroupsOfPlaylistsFragment groupsOfPlaylistsFragment = new GroupsOfPlaylistsFragment();
        // The keys here must match those the fragment reads back from its arguments.
        Bundle bd = new Bundle();
        bd.putString("GroupId", getIntent().getStringExtra("GroupId"));
        bd.putString("GroupName", getIntent().getStringExtra("GroupName"));
        groupsOfPlaylistsFragment.setArguments(bd);
        // Added only after setArguments, so the fragment has its group id and name as soon as it
        // is attached.
        addContentFragment(groupsOfPlaylistsFragment);
    }

}
