/*
 * Header row of the add-to-playlist list that switches between two modes. In start mode the title
 * asks to create a new playlist, the name field is hidden, the close icon finishes the activity
 * and the add button enters edit mode. Edit mode shows and focuses the name field and forces the
 * keyboard up. Both the keyboard action and the add button then send the typed name to
 * ChangesManager to create a playlist, and close returns to start mode. Each mode replaces the
 * click listeners the other set, so bind must run before either button is used.
 */
package no.rensavo.lib.adapters.holders;

import android.content.Context;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextSwitcher;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatEditText;

import butterknife.BindView;

import co.splashmusic.R;

import com.google.android.material.textfield.TextInputLayout;

import no.rensavo.lib.activities.BaseActivity;
import no.rensavo.lib.api.ChangesManager;
import no.rensavo.lib.api.NetworkManager;

public class AddToPlaylistHeaderHolder extends BaseViewHolder {

    @BindView(R.id.ivClose)
    ImageView ivClose;
    @BindView(R.id.btnAdd)
    Button btnAdd;
    @BindView(R.id.etName)
    AppCompatEditText etName;
    @BindView(R.id.tilName)
    TextInputLayout tilName;
    @BindView(R.id.textSwitcher)
    TextSwitcher switcher;
    @BindView(R.id.flBtn)
    FrameLayout flBtn;

    public static AddToPlaylistHeaderHolder getHolder(AppCompatActivity activity, ViewGroup parent) {
        View itemView = LayoutInflater.from(activity).inflate(getLayoutRes(), parent, false);
        return new AddToPlaylistHeaderHolder(itemView, activity);
    }

    public AddToPlaylistHeaderHolder(View itemView, AppCompatActivity activity) {
        super(itemView, activity);
        // The fade animations are set before any text so that later setText calls cross-fade,
        // while setCurrentText shows the first label without animating.
        switcher.setInAnimation(activity, android.R.anim.fade_in);
        switcher.setOutAnimation(activity, android.R.anim.fade_out);
        switcher.setCurrentText(activity.getString(R.string.create_new_playlist));
    }

    public void bind() {
        // The add button appears only when NetworkManager reports that syncing is possible;
        // without it, edit mode cannot be reached.
        btnAdd.setVisibility(NetworkManager.get().canSync() ? View.VISIBLE : View.GONE);
        initStart();
    }

    private void initStart() {
        switcher.setText(appCompatActivity.getString(R.string.create_new_playlist));
        tilName.setVisibility(View.GONE);
        ivClose.setOnClickListener(v -> appCompatActivity.finish());
        btnAdd.setOnClickListener(v -> initEdit());
    }

    private void initEdit() {
        switcher.setText(appCompatActivity.getString(R.string.done));
        tilName.setVisibility(View.VISIBLE);
        etName.requestFocus();
        etName.setOnEditorActionListener((v, actionId, event) -> {
            // A hardware key sends both a down and an up event. Only the down event, or an IME
            // action with no event, creates the playlist; the rest are consumed so the name is not
            // sent twice.
            if (event != null && event.getAction() != KeyEvent.ACTION_DOWN) {
                return true;
            }
            ChangesManager.get().createPlaylist(etName.getText().toString());
            InputMethodManager imm = (InputMethodManager) appCompatActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(etName.getWindowToken(), 0);
            }
            return true;
        });
        toggleKeyboard();
        ivClose.setOnClickListener(v -> {
            // The keyboard is hidden before returning to start mode, because initStart only hides
            // the name field.
            BaseActivity.hideSoftKeyboard(etName);
            initStart();
        });
        btnAdd.setOnClickListener(v -> ChangesManager.get().createPlaylist(etName.getText().toString()));
    }

    private void toggleKeyboard() {
        InputMethodManager imm = (InputMethodManager) appCompatActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
        }
    }

    public static int getLayoutRes() {
        return R.layout.item_add_to_playlist_header;
    }
}
