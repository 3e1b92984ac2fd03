/*
 * Checks, with AppTestCase's backend lifecycle, that Robolectric starts the manifest's application
 * as BeatApp in the splash flavour. It covers the package name, the flavour checks, the external
 * storage folder and the Play services check.
 */
package no.rensavo.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

public class BeatAppTest extends AppTestCase {

    @Test
    public void manifestApplicationStartsAsTheSplashFlavour() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof BeatApp);
        assertEquals("co.splashmusic", BeatApp.getAppContext().getPackageName());
        assertTrue(BeatApp.config().checkFlavor("gp", "splash"));
        assertFalse(BeatApp.config().checkFlavor("fabel", "vibe"));
        // Only the end of the path is checked: the folder named after the package.
        assertTrue(BeatApp.solver().appExternalStorageDir().endsWith("/co.splashmusic/files/"));
        // without Google Play services on the device, Chromecast stays off
        assertFalse(BeatApp.isPlayServicesAvailable(null));
    }
}
