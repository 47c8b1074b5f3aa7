/*
 * Tests renaming the device's Bluetooth adapter. Setup gives the shadow adapter a name and address
 * before launch, and rename() types a name and taps confirm. A non-empty name must reach both the
 * adapter and the label; an empty one must leave the name as it was.
 */
package com.telsavia.btsignin;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SetBluetoothDeviceNameActivityTest {
    private BluetoothAdapter adapter;
    private SetBluetoothDeviceNameActivity activity;

    @Before
    public void start() {
        adapter = BluetoothAdapter.getDefaultAdapter();
        // Set before building, so the screen shows these values at start.
        adapter.setName("舊名稱");
        shadowOf(adapter).setAddress("00:11:22:33:44:55");
        activity = Robolectric.buildActivity(SetBluetoothDeviceNameActivity.class).setup().get();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private void rename(String name) {
        ((EditText) activity.findViewById(R.id.etNewBTName)).setText(name);
        // btnMakeSure is what applies the typed name.
        activity.findViewById(R.id.btnMakeSure).performClick();
    }

    @Test
    public void newNameRenamesTheAdapter() {
        assertEquals("舊名稱", text(R.id.tvCurrentBTName));
        assertEquals("00:11:22:33:44:55", text(R.id.tvCurrentBTAddress));
        rename("甲公司陳小華");
        assertEquals("甲公司陳小華", adapter.getName());
        // The label is refreshed too, not only the adapter.
        assertEquals("甲公司陳小華", text(R.id.tvCurrentBTName));
        assertEquals(activity.getString(R.string.asbdn_str_totastUpdateBTName), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void emptyNameIsRefused() {
        rename("");
        assertEquals("舊名稱", adapter.getName());
        // The refusal is reported by a toast, and the adapter name checked above is unchanged.
        assertEquals(activity.getString(R.string.asbdn_str_totastNotBTNameEmpty), ShadowToast.getTextOfLatestToast());
    }
}
