/*
 * Robolectric tests for the device sign-in screen, run against the seeded sign-in of code
 * AaBaCd02. Setup clears the database helper singleton and then launches the screen with that
 * code. found() fakes one discovery result and lets it run, so a test can feed devices in any
 * order and then check both the stored rows and the list.
 */
package com.telsavia.btsignin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothDevice;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class BtDeviceListActivityTest {
    private BtDeviceListActivity activity;

    @Before
    public void startForTheSeededActivity() throws Exception {
        // Must come before building the activity, so onCreate's getInstance makes a new helper
        // rather than reusing the last test's.
        SigninTestDb.reset();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BtDeviceListActivity.class)
                .putExtra("sendActCode", "AaBaCd02").putExtra("sendActTitle", "資訊安全會議");
        activity = Robolectric.buildActivity(BtDeviceListActivity.class, intent).setup().get();
    }

    private static void found(String address, String name) {
        BluetoothDevice device = ShadowBluetoothDevice.newInstance(address);
        shadowOf(device).setName(name);
        RuntimeEnvironment.getApplication().sendBroadcast(
                new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, device));
        // The broadcast is queued on the main looper; idling runs the receiver before the caller
        // asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void eachFoundDeviceSignsInOnce() {
        found("11:22:33:44:55:66", "甲公司陳小華");
        found("AA:BB:CC:DD:EE:FF", "乙公司林美玲");
        // Same address as the first call, so this must not add a row.
        found("11:22:33:44:55:66", "甲公司陳小華");

        // Seeded row first, then the two devices in the order found; the repeated address shows up
        // once.
        assertEquals(Arrays.asList("平果公司王大明|BE:AC:01:02:03:04", "甲公司陳小華|11:22:33:44:55:66",
                        "乙公司林美玲|AA:BB:CC:DD:EE:FF"),
                SigninTestDb.rows("SELECT UserInfo, BtAddress FROM SignInData WHERE ActCode = ? ORDER BY SDNo", "AaBaCd02"));
        // SDNo 2 is the first device added: its id must be 14 digits and its time of the form
        // yyyy/MM/dd HH:mm.
        assertTrue(SigninTestDb.rows("SELECT SignInID || ' ' || SignInDateTime FROM SignInData WHERE SDNo = 2").get(0)
                .matches("\\d{14} \\d{4}/\\d{2}/\\d{2} \\d{2}:\\d{2}"));
        ListView list = activity.findViewById(R.id.listSignIn);
        // Seed plus two devices gives 3 list rows, matching the table.
        assertEquals(3, list.getAdapter().getCount());
    }

    @Test
    public void printOpensTheSheetForThisActivity() {
        activity.findViewById(R.id.btnMakePrint).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(PrintDocumentActivity.class.getName(), started.getComponent().getClassName());
        // The print screen gets the same code this screen was started with.
        assertEquals("AaBaCd02", started.getStringExtra("sendActCode"));
    }
}
