/*
 * Lets DiffUtil compare two lists of items that judge sameness themselves. A null list reports
 * size 0, and each position check asks the old item about the new one.
 */
package no.rensavo.lib.utils;

import androidx.recyclerview.widget.DiffUtil;

import java.util.List;

/**
 * Diffs two lists of items that can compare themselves with each other. A null list counts as
 * empty.
 */
public class ListDiffCallback<T extends ListDiffCallback.DiffComparable<T>> extends DiffUtil.Callback {

    /**
     * Implemented by list items: same identity, and same shown content.
     */
    public interface DiffComparable<T> {
        boolean areItemsTheSame(T other);

        /**
         * DiffUtil asks this only for pairs already found to be the same item; false reports the
         * item as changed.
         */
        boolean areContentsTheSame(T other);
    }

    private final List<T> oldList;
    private final List<T> newList;

    public ListDiffCallback(List<T> oldList, List<T> newList) {
        this.oldList = oldList;
        this.newList = newList;
    }

    @Override
    public int getOldListSize() {
        // At size 0, DiffUtil never asks the position checks about this list, so they never read
        // it while it is null.
        return oldList == null ? 0 : oldList.size();
    }

    @Override
    public int getNewListSize() {
        return newList == null ? 0 : newList.size();
    }

    @Override
    public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
        T oldItem = oldList.get(oldItemPosition);
        T newItem = newList.get(newItemPosition);
        // A null entry matches only another null, so two nulls count as equal.
        if (oldItem == null || newItem == null) {
            return oldItem == newItem;
        }
        return oldItem.areItemsTheSame(newItem);
    }

    @Override
    public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
        T oldItem = oldList.get(oldItemPosition);
        T newItem = newList.get(newItemPosition);
        if (oldItem == null || newItem == null) {
            return oldItem == newItem;
        }
        return oldItem.areContentsTheSame(newItem);
    }
}
