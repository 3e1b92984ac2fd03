/*
 * Callback that passes an implementer two edit fields, two text views and one button in a single
 * call.
 */
package no.rensavo.lib.interfaces;

import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;

public interface ButtonsListener {
    void onInflate(AppCompatEditText amount,
                   AppCompatEditText song, TextView AlbumName,
                   Button playNowButton, TextView arrowDown);
}
