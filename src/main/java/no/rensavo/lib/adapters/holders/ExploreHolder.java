/*
 * Base for rows bound from a whole list at once. Subclasses implement the four-argument bindList,
 * and the three-argument overload forwards to it with a null click listener.
 */
package no.rensavo.lib.adapters.holders;

import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import java.util.List;

public abstract class ExploreHolder extends BaseViewHolder {

    public ExploreHolder(View itemView, AppCompatActivity appCompatActivity) {
        super(itemView, appCompatActivity);
    }

    public abstract <T> void bindList(List<T> data, String nextUrl, boolean hasExplicitContent, View.OnClickListener onClickListener);

    public <T> void bindList(List<T> data, String nextUrl, boolean hasExplicitContent) {
        bindList(data, nextUrl, hasExplicitContent, null);
    }
}
