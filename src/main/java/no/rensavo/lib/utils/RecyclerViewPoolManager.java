/*
 * Lazily creates one process-wide instance that holds a single shared
 * RecyclerView.RecycledViewPool, so RecyclerViews given this pool can reuse each other's view
 * holders.
 */
package no.rensavo.lib.utils;

import androidx.recyclerview.widget.RecyclerView;

public class RecyclerViewPoolManager {

    private RecyclerView.RecycledViewPool pool;
    private static RecyclerViewPoolManager instance;

    private RecyclerViewPoolManager() {
    }

    public static RecyclerViewPoolManager get() {
        if (instance == null) {
            instance = new RecyclerViewPoolManager();
        }
        return instance;
    }

    /**
     * The pool is created on the first call, and the same pool is returned afterwards.
     */
    public RecyclerView.RecycledViewPool getPool() {
        if (pool == null) {
            pool = new RecyclerView.RecycledViewPool();
        }
        return pool;
    }

}
