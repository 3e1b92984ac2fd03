package no.rensavo.lib.interfaces;

/**
 * Told when the item at a list position is to be deleted.
 */
public interface DeleteListener {
    void onDeletePosition(int position);
}
