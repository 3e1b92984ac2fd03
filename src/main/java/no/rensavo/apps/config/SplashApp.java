package no.rensavo.apps.config;

import no.rensavo.lib.activities.HomeActivity;

/**
 * The splash flavour's object graph: the Dagger component that screens inject themselves from.
 */
public enum SplashApp {
    INSTANCE;

    private AppComponent appComponent;

    public AppComponent getAppComponent() {
        if (appComponent == null) {
            appComponent = DaggerSplashApp_AppComponent.create();
        }
        return appComponent;
    }

    @dagger.Component
    public interface AppComponent {
        void inject(HomeActivity activity);
    }
}
