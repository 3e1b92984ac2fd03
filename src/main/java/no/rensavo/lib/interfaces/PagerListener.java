package no.rensavo.lib.interfaces;

/**
 * Told when its page becomes the selected page of a pager.
 */
public interface PagerListener {
    void onPageSelected();
}
