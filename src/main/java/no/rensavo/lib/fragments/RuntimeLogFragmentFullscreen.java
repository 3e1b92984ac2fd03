/*
 * Renders every runtime log message as one HTML page in a WebView on each resume, using colors
 * taken from the app's resources. getHtml builds the body styled with the background and normal
 * text colors, then appends each message with its time.
 */
package no.rensavo.lib.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import co.splashmusic.R;

import java.util.List;

import no.rensavo.lib.utils.RuntimeLogMessage;
import no.rensavo.lib.utils.RuntimeLogger;

public class RuntimeLogFragmentFullscreen extends Fragment {
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_runtime_log_fullscreen, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();

        String html = getHtml();

        WebView webView = getView().findViewById(R.id.webView);
        // The page is loaded from a string with no base URL.
        webView.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
    }

    private String getHtml() {
        StringBuilder html = new StringBuilder();

        List<RuntimeLogMessage> messages = RuntimeLogger.getAllMessages();
        // Masking drops the alpha byte and %06x pads the rest to six hex digits, so 0xFF336699
        // becomes "336699".
        String normalMessageColor = String.format("%06x", getResources().getColor(R.color.primary_font) & 0x00ffffff);
        String backgroundColor = String.format("%06x", getResources().getColor(R.color.main_background) & 0x00ffffff);
        String errorMessageColor = String.format("%06x", getResources().getColor(R.color.runtime_log_error_message_font) & 0x00ffffff);

        html.append(String.format("<body style='background-color: #%1$s; color: #%2$s; font-size: 7pt'>", backgroundColor, normalMessageColor));

        // An empty log shows a placeholder line.
        if (messages.size() == 0) {
            html.append("No events yet");
        }

        for (RuntimeLogMessage message : messages) {
            if (message.isError) {
                // Only error messages are wrapped in a span with the error color, and the others
                // use the body color.
                html.append(String.format("<span style='color: #%1$s;'>%2$s</span>", errorMessageColor, message.messageWithTime()));
            } else {
                html.append(message.messageWithTime());
            }

            // Two line breaks leave a blank line between entries.
            html.append("<br/><br/>");
        }

        html.append("</body>");

        return html.toString();
    }
}
