/*
 * Binds a section header row with a title, an optional right-side logo and a login link. getHolder
 * inflates the layout without attaching it to the parent, and bind then sets visibility and text.
 * The nested HomeListHeaderHolder reuses the same binding with a different layout.
 */
package no.rensavo.lib.adapters.holders;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import butterknife.BindView;

import co.splashmusic.R;

import java.util.List;

import no.rensavo.lib.api.LoginManager;
import no.rensavo.lib.utils.TypefaceUtils;
import no.rensavo.lib.views.RobotoTextView;

public class ListHeaderHolder extends ExploreHolder {

    public static int getLayoutRes() {
        return R.layout.list_item_header;
    }


    @BindView(R.id.ivLogoRight)
    ImageView ivLogoRight;

    @BindView(butterknife.R.id.title)
    RobotoTextView title;

    @BindView(R.id.tvLogin)
    TextView tvLogin;




    public static ListHeaderHolder getHolder(AppCompatActivity appCompatActivity, ViewGroup parent) {
        return new ListHeaderHolder(LayoutInflater.from(appCompatActivity).inflate(getLayoutRes(), parent, false), appCompatActivity);
    }

    public ListHeaderHolder(View itemView, AppCompatActivity appCompatActivity) {
        super(itemView, appCompatActivity);
    }

    /**
     * Does nothing: this holder is filled through bind(String, ...) rather than from a list.
     */
    @Override
    public <T> void bindList(List<T> list, String extra, boolean showButton, View.OnClickListener viewAllListener) { }

    public void bind(String header){
        bind(header, false, false);
    }

    public void bind(String header, boolean needShowTvLogin, boolean needShowLogo){

        // ivLogoRight is bound as optional, so a layout without it leaves the field null.
        if (ivLogoRight!=null) ivLogoRight.setVisibility(needShowLogo?View.VISIBLE:View.GONE);


        // When needShowTvLogin is false, the link's visibility is not touched, so it keeps
        // whatever the layout or an earlier bind set.
        if (needShowTvLogin) tvLogin.setVisibility(LoginManager.get().isVisitor() ?View.VISIBLE:View.GONE);

        tvLogin.setOnClickListener(v -> LoginManager.get().logout(3));

        // When the logo is shown, the title is cleared and header is ignored; for example,
        // bind("Top", false, true) shows the logo with an empty title.
        if (needShowLogo){
            title.setText("");
        } else {
            title.setText(header);
        }

        TypefaceUtils.applyTypeFont(title, TypefaceUtils.FontType.RobotoBold);

    }

    public static class HomeListHeaderHolder extends ListHeaderHolder {

        public HomeListHeaderHolder(View itemView, AppCompatActivity appCompatActivity) {
            super(itemView, appCompatActivity);
        }

        /**
         * A separate factory is needed because getLayoutRes is static: the parent's getHolder
         * always resolves ListHeaderHolder.getLayoutRes, never this class's version.
         */
        public static ListHeaderHolder.HomeListHeaderHolder getHolder(AppCompatActivity appCompatActivity, ViewGroup parent) {
            return new ListHeaderHolder.HomeListHeaderHolder(LayoutInflater.from(appCompatActivity).inflate(getLayoutRes(), parent, false), appCompatActivity);
        }

        public static int getLayoutRes() {
            return R.layout.list_item_header_home;
        }

    }

}
