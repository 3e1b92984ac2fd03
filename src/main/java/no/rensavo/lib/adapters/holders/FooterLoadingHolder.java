/*
 * Holder for a row made only of the loading layout. getHolder inflates that layout without
 * attaching it to parent and wraps it in the holder, which has no bound views and no bind method.
 */
package no.rensavo.lib.adapters.holders;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;

import co.splashmusic.R;

public class FooterLoadingHolder extends BaseViewHolder {
    public FooterLoadingHolder(View itemView, AppCompatActivity appCompatActivity) {
        super(itemView, appCompatActivity);
    }

    public static FooterLoadingHolder getHolder(AppCompatActivity appCompatActivity, ViewGroup parent) {
        final View v = LayoutInflater.from(appCompatActivity).inflate(getLayoutRes(), parent, false);
        return new FooterLoadingHolder(v, appCompatActivity);
    }

    public static int getLayoutRes() {
        return R.layout.listitem_loading;
    }

}
