/*
 * Drives a first launch with no signed-in user, starting from the package's launcher intent and
 * going through the splash, sync and home screens. It checks that the user is a visitor at the
 * sync step and saves a screenshot of each screen in order.
 */
package no.rensavo.lib.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import no.rensavo.lib.AppRun;
import no.rensavo.lib.AppTestCase;
import no.rensavo.lib.api.LoginManager;

public class StartTest extends AppTestCase {

    @Test
    public void newUserEntersAsVisitorAndReachesHome() throws Exception {
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // The manifest's launcher entry must be SplashActivity, or the flow below would start from
        // another screen.
        assertEquals(SplashActivity.class.getName(), launcher.getComponent().getClassName());
        SplashActivity splash = AppRun.open(SplashActivity.class, launcher);
        AppRun.screenshot(splash, "01_splash");
        SyncActivity sync = AppRun.follow(SyncActivity.class);
        assertTrue(LoginManager.get().isVisitor());
        AppRun.screenshot(sync, "02_sync");
        HomeActivity home = AppRun.follow(HomeActivity.class);
        AppRun.screenshot(home, "03_home");
    }
}
