/*
 * Tests the print sheet for AaBaCd02 with two sign-ins, the seeded one and one inserted in setup.
 * page() reads the HTML last given to the WebView through loadDataWithBaseURL, so each assert sees
 * the sheet as the most recent redraw left it.
 */
package com.telsavia.btsignin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PrintDocumentActivityTest {
    private PrintDocumentActivity activity;

    @Before
    public void startForTheSeededActivity() throws Exception {
        SigninTestDb.reset();
        // Inserted after the seed row, so the sheet should list it second.
        SigninTestDb.db().execSQL("INSERT INTO SignInData (SignInID, ActCode, UserInfo, BtAddress, SignInDateTime)"
                + " VALUES (?, ?, ?, ?, ?)", new Object[]{"20210601102500", "AaBaCd02", "丙公司張志明", "12:34:56:78:9A:BC", "2021/06/01 10:25"});
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PrintDocumentActivity.class)
                .putExtra("sendActCode", "AaBaCd02");
        activity = Robolectric.buildActivity(PrintDocumentActivity.class, intent).setup().get();
    }

    private String page() {
        return shadowOf((WebView) activity.findViewById(R.id.web_view)).getLastLoadDataWithBaseURL().data;
    }

    @Test
    public void sheetListsTheSignInsInOrderWithMaskedAddresses() {
        String html = page();
        // The heading carries the title, the location, and the start and end times joined by '~'.
        assertTrue(html.contains("「資訊安全會議」會議紀錄") && html.contains("資訊大樓會議室") && html.contains("10:30~12:00"));
        int first = html.indexOf("BE:AC:**:**:03:04");
        int second = html.indexOf("12:34:**:**:9A:BC");
        // first > 0 proves the first address is present, and second > first that the seeded row
        // comes before the inserted one.
        assertTrue(first > 0 && second > first);
        // With no stored size the sheet uses 20px.
        assertTrue(html.contains("font-size:20px"));
    }

    @Test
    public void seekBarResizesAndPrintStoresTheSize() {
        SeekBar seekBar = activity.findViewById(R.id.simpleSeekBar);
        // A touch with no move must leave the label at the default 20.
        shadowOf(seekBar).getOnSeekBarChangeListener().onStartTrackingTouch(seekBar);
        shadowOf(seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(seekBar);
        assertEquals("20", ((TextView) activity.findViewById(R.id.tvFontSizeValue)).getText().toString());
        seekBar.setProgress(32);
        shadowOf(seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(seekBar);
        assertEquals("32", ((TextView) activity.findViewById(R.id.tvFontSizeValue)).getText().toString());
        // Size 32 puts both 32px and 42px (32 + 10) in the redrawn sheet.
        assertTrue(page().contains("font-size:42px") && page().contains("font-size:32px"));

        activity.findViewById(R.id.btnMakePrint).performClick();
        // Printing stores the size as the string "32" under FontSize in the signinfo preferences.
        assertEquals("32", activity.getSharedPreferences("signinfo", Context.MODE_PRIVATE).getString("FontSize", null));
    }
}
