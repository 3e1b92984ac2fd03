/*
 * Adds a typed bind(T) to BaseViewHolder, so each section holder fills its views from one item of
 * its own model.
 */
package no.rensavo.lib.adapters.holders.section;

import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import no.rensavo.lib.adapters.holders.BaseViewHolder;

public abstract class BaseSectionHolder<T> extends BaseViewHolder {

    public BaseSectionHolder(View itemView, AppCompatActivity activity) {
        super(itemView, activity);
    }

    public abstract void bind(T item);
}
