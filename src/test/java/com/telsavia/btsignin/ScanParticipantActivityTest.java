/*
 * Tests the activity picker list: on a new install it holds just the seeded activity, the newest
 * row comes first, and a tap opens the device sign-in screen with that activity's code and title.
 */
package com.telsavia.btsignin;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ScanParticipantActivityTest {
    @Before
    public void newInstall() throws Exception {
        // Fresh helper, so each test starts from the seeded database.
        SigninTestDb.reset();
    }

    private static String actCodeAt(ListView list, int position) {
        // List items are maps, and the code is under "actCode".
        return (String) ((Map<?, ?>) list.getAdapter().getItem(position)).get("actCode");
    }

    @Test
    public void newInstallListsTheSeededActivity() {
        ScanParticipantActivity activity = Robolectric.buildActivity(ScanParticipantActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.listSignIn);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("AaBaCd02", actCodeAt(list, 0));
    }

    @Test
    public void newestActivityComesFirstAndATapOpensItsSignIn() {
        // Inserted before launch with only code and title, so it is the latest row when the list
        // is built.
        SigninTestDb.db().execSQL("INSERT INTO ActivityRoom (ActCode, ActTitle) VALUES (?, ?)",
                new Object[]{"New00001", "新會議"});
        ScanParticipantActivity activity = Robolectric.buildActivity(ScanParticipantActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.listSignIn);
        // The row added last comes before the seeded one.
        assertEquals("New00001", actCodeAt(list, 0));
        assertEquals("AaBaCd02", actCodeAt(list, 1));

        // A row view is built so the click listener gets one, as on a device.
        View row = list.getAdapter().getView(0, null, list);
        list.performItemClick(row, 0, 0);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(BtDeviceListActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("New00001", started.getStringExtra("sendActCode"));
        // The extras are the two BtDeviceListActivity reads in onCreate, sendActCode and
        // sendActTitle.
        assertEquals("新會議", started.getStringExtra("sendActTitle"));
    }
}
