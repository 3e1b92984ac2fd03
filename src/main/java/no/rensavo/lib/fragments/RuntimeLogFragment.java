/*
 * Shows up to five runtime log messages in five fixed text lines, and opens RuntimeLogActivity
 * when the panel is tapped. The text views are looked up and filled in onResume. A receiver on
 * RUNTIME_LOG_UPDATE then refills them on each broadcast until onPause unregisters it. Colors mark
 * error messages apart from normal ones.
 */
package no.rensavo.lib.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import co.splashmusic.R;

import java.util.List;

import no.rensavo.lib.BeatApp;
import no.rensavo.lib.activities.RuntimeLogActivity;
import no.rensavo.lib.utils.RuntimeLogMessage;
import no.rensavo.lib.utils.RuntimeLogger;

public class RuntimeLogFragment extends Fragment {
    /**
     * The line views are null until the first onResume, so fillLogData works only after that
     * lookup.
     */
    TextView txt1;
    TextView txt2;
    TextView txt3;
    TextView txt4;
    TextView txt5;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_runtime_log, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();

        txt1 = (TextView) getView().findViewById(R.id.txtLn1);
        txt2 = (TextView) getView().findViewById(R.id.txtLn2);
        txt3 = (TextView) getView().findViewById(R.id.txtLn3);
        txt4 = (TextView) getView().findViewById(R.id.txtLn4);
        txt5 = (TextView) getView().findViewById(R.id.txtLn5);

        // The listener is set again on every resume, which replaces the earlier one.
        getView().findViewById(R.id.pnlMessages).setOnClickListener(v -> {
            startActivity(new Intent(getActivity(), RuntimeLogActivity.class));
        });

        fillLogData();

        // The lines are filled once before registering, so they show the current log even if no
        // update arrives.
        LocalBroadcastManager.getInstance(BeatApp.getAppContext())
                .registerReceiver(logUpdateReceiver, new IntentFilter("no.rensavo.RUNTIME_LOG_UPDATE"));
    }

    @Override
    public void onPause() {
        LocalBroadcastManager.getInstance(BeatApp.getAppContext())
                .unregisterReceiver(logUpdateReceiver);
        super.onPause();
    }

    BroadcastReceiver logUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            fillLogData();
        }
    };

    /**
     * Puts the message at index n on line n+1 and blanks lines that have no message. With two
     * messages, txt1 and txt2 get text and txt3 to txt5 are cleared. Messages past index 4 are not
     * shown.
     */
    void fillLogData() {
        List<RuntimeLogMessage> messages = RuntimeLogger.getLastMessages();

        if (messages.size() > 4) {
            setRuntimeMessage(txt5, messages.get(4));
        } else {
            setRuntimeMessage(txt5, null);
        }

        if (messages.size() > 3) {
            setRuntimeMessage(txt4, messages.get(3));
        } else {
            setRuntimeMessage(txt4, null);
        }

        if (messages.size() > 2) {
            setRuntimeMessage(txt3, messages.get(2));
        } else {
            setRuntimeMessage(txt3, null);
        }

        if (messages.size() > 1) {
            setRuntimeMessage(txt2, messages.get(1));
        } else {
            setRuntimeMessage(txt2, null);
        }

        if (messages.size() > 0) {
            setRuntimeMessage(txt1, messages.get(0));
        } else {
            setRuntimeMessage(txt1, null);
        }
    }

    void setRuntimeMessage(TextView txtLn, RuntimeLogMessage message)
    {
        // A null message clears only the text and leaves the last color, which the next non-null
        // message resets.
        if (message != null) {
            txtLn.setText(message.message);
            if (message.isError)
                txtLn.setTextColor(getResources().getColor(R.color.runtime_log_error_message_font));
            else
                txtLn.setTextColor(getResources().getColor(R.color.secondary_font));
        } else {
            txtLn.setText("");
        }
    }
}
