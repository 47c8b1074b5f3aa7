/*
 * Clicks each of the four launcher buttons and checks which screen each one starts.
 */
package com.telsavia.btsignin;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Test
    public void eachButtonOpensItsScreen() {
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        int[] buttons = {R.id.btnScanParticipant, R.id.btnMySignInSitu, R.id.btnRecovery, R.id.btnSetBluetoothDeviceName};
        Class<?>[] screens = {ScanParticipantActivity.class, MySignInSituActivity.class, RecoveryActivity.class,
                SetBluetoothDeviceNameActivity.class};
        // buttons and screens pair up by index; getNextStartedActivity removes the intent it
        // returns, so each pass sees only its own click.
        for (int i = 0; i < buttons.length; i++) {
            main.findViewById(buttons[i]).performClick();
            assertEquals(screens[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }
    }
}
