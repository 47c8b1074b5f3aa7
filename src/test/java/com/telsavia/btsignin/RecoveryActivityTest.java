/*
 * Tests restoring both tables from a text backup in the Documents subfolder named by
 * R.string.dirpath. Each test starts with the seeded database and no folder, makes the folder and
 * files it needs, launches the screen, taps a listed file and confirms the dialog. Lines starting
 * AR hold an ActivityRoom row and lines starting SI a SignInData row, comma-separated. The tests
 * expect a restore to empty both tables first, skip lines with too few fields, keep everything
 * when the file is gone, and ask for the storage permission when the folder is missing.
 */
package com.telsavia.btsignin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Environment;
import android.os.Looper;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileWriter;
import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class RecoveryActivityTest {
    private File folder;

    @Before
    public void newInstall() throws Exception {
        SigninTestDb.reset();
        // Only the path; whether the folder exists is up to each test.
        folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS),
                RuntimeEnvironment.getApplication().getString(R.string.dirpath));
    }

    @Test
    public void chosenFileReplacesBothTables() throws Exception {
        // mkdirs() returns true only if it created the folder, so this also proves none was left
        // over.
        assertTrue(folder.mkdirs());
        try (FileWriter file = new FileWriter(new File(folder, "backup.txt"))) {
            // AR fields: ActCode, ActTitle, ActDate, StartTime, EndTime, ActLocation, CreateDate;
            // SI fields: SignInID, ActCode, UserInfo, BtAddress, SignInDateTime.
            file.write("AR,Rc000001,備份會議,2021/07/01,09:00,10:00,第一會議室,2021/06/30 08:00\n"
                    + "SI,20210701090500,Rc000001,丁公司黃小芳,01:02:03:04:05:06,2021/07/01 09:05\n");
        }
        // A file with another extension, which the list must leave out.
        new File(folder, "notes.doc").createNewFile();
        RecoveryActivity activity = Robolectric.buildActivity(RecoveryActivity.class).setup().get();
        ListView files = activity.findViewById(R.id.lvFilesList);
        assertEquals(1, files.getAdapter().getCount());
        assertEquals("backup.txt", files.getAdapter().getItem(0));

        files.performItemClick(null, 0, 0);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs work the confirm button posted to the main looper before the tables are read.
        shadowOf(Looper.getMainLooper()).idle();
        // The seeded activity is gone, so the restore replaced the table rather than adding to it.
        assertEquals(Collections.singletonList("Rc000001|備份會議|2021/07/01|09:00|10:00|第一會議室|2021/06/30 08:00"),
                SigninTestDb.rows("SELECT ActCode, ActTitle, ActDate, StartTime, EndTime, ActLocation, CreateDate FROM ActivityRoom"));
        assertEquals(Arrays.asList("20210701090500|Rc000001|丁公司黃小芳|01:02:03:04:05:06|2021/07/01 09:05"),
                SigninTestDb.rows("SELECT SignInID, ActCode, UserInfo, BtAddress, SignInDateTime FROM SignInData"));
        // The count 2 is one AR line plus one SI line.
        assertEquals("資料還原成功!\n共有2筆", ShadowToast.getTextOfLatestToast());

        activity.onOptionsItemSelected(new RoboMenuItem(R.id.menu_subquit));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void missingFileKeepsTheDataAndShortLinesAreSkipped() throws Exception {
        assertTrue(folder.mkdirs());
        File backup = new File(folder, "backup.txt");
        assertTrue(backup.createNewFile());
        RecoveryActivity activity = Robolectric.buildActivity(RecoveryActivity.class).setup().get();
        ListView files = activity.findViewById(R.id.lvFilesList);
        // Deleted after the list was built, so the tap names a file that no longer exists.
        assertTrue(backup.delete());
        files.performItemClick(null, 0, 0);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("檔案不存在!", ShadowToast.getTextOfLatestToast());
        // Nothing was cleared: the seeded activity is still there.
        assertEquals(Collections.singletonList("AaBaCd02"), SigninTestDb.rows("SELECT ActCode FROM ActivityRoom"));

        try (FileWriter file = new FileWriter(backup)) {
            file.write("AR,Rc000001,短行\nSI,20210701090500,Rc000001,丁公司黃小芳,01:02:03:04:05:06,2021/07/01 09:05\nSI,短行\n");
        }
        files.performItemClick(null, 0, 0);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The tables were still emptied, so ActivityRoom ends up with no rows.
        assertEquals(Collections.emptyList(), SigninTestDb.rows("SELECT ActCode FROM ActivityRoom"));
        assertEquals(Collections.singletonList("20210701090500"), SigninTestDb.rows("SELECT SignInID FROM SignInData"));
    }

    @Test
    public void missingFolderAsksForThePermission() {
        // No folder is made here, so the screen finds none at start.
        Robolectric.buildActivity(RecoveryActivity.class).setup();
        assertEquals("請先同意可存取檔案的權限！", ShadowToast.getTextOfLatestToast());
    }
}
