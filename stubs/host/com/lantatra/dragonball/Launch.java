package com.lantatra.dragonball;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the game the way Android launches it, with Robolectric as the host and the native game's
 * stand-in (ShadowJniHelper): mvn test -Dtest=Launch
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

    @Test
    public void start() {
        Robolectric.buildActivity(DragonballMain.class).setup();
        System.out.println("DragonballMain started on " + JniHelper.getPhoneBrand() + " " + JniHelper.getPhoneModel()
                + ", external storage " + JniHelper.getExternalPath() + ", Wi-Fi MAC " + JniHelper.getMacAddress());
    }
}
