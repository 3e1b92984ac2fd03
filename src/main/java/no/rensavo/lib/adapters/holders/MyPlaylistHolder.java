/*
 * Shows a user's playlist using PlaylistHolder's binding with a different layout. The static
 * getHolder picks that layout and inflates it without attaching it to the parent.
 */
package no.rensavo.lib.adapters.holders;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;

import co.splashmusic.R;

import no.rensavo.lib.adapters.holders.section.PlaylistHolder;

public class MyPlaylistHolder extends PlaylistHolder {

    public static int getLayoutRes() {
        return R.layout.item_my_playlist;
    }

    public MyPlaylistHolder(View itemView, AppCompatActivity appCompatActivity) {
        super(itemView, appCompatActivity);
    }

    public static MyPlaylistHolder getHolder(AppCompatActivity appCompatActivity, ViewGroup parent) {
        View inflated = LayoutInflater.from(appCompatActivity).inflate(getLayoutRes(), parent, false);
        return new MyPlaylistHolder(inflated, appCompatActivity);
    }

}
