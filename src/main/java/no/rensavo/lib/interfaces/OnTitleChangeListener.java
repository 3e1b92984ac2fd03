package no.rensavo.lib.interfaces;

/**
 * Told when an edited title changes.
 */
public interface OnTitleChangeListener {
    void OnTitleChange(String title);
}
