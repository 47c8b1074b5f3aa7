/*
 * Tests the online sign-in lookup against the in-memory Realtime Database stub. Setup empties the
 * tree, writes one activity under BtActivityRoom/AaBaCd02 and one sign-in under
 * BtSignInData/AaBaCd02/<SignInID>, then launches the screen. search() types a code, taps search
 * and runs what that posted. The tests expect details and masked addresses for a known code, live
 * updates from later writes, a dialog for an empty, unknown or unusable code, and that a new
 * search stops updates for the previous code.
 */
package com.telsavia.btsignin;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class MySignInSituActivityTest {
    private MySignInSituActivity activity;
    private DatabaseReference root;

    @Before
    public void startWithOneActivityOnline() {
        root = FirebaseDatabase.getInstance().getReference();
        // Removes the whole tree so nothing written by an earlier test is read.
        root.setValue(null);
        Map<String, Object> act = new HashMap<>();
        act.put("ActTitle", "資訊安全會議");
        act.put("ActDate", "2021/06/01");
        act.put("StartTime", "10:30");
        act.put("EndTime", "12:00");
        act.put("ActLocation", "資訊大樓會議室");
        root.child("BtActivityRoom").child("AaBaCd02").setValue(act);
        // Written before launch, so it is already stored when the first search reads.
        signIn("20210601102000", "平果公司王大明", "BE:AC:01:02:03:04");
        activity = Robolectric.buildActivity(MySignInSituActivity.class).setup().get();
    }

    private void signIn(String signInId, String userInfo, String btAddress) {
        Map<String, Object> row = new HashMap<>();
        row.put("UserInfo", userInfo);
        row.put("BtAddress", btAddress);
        row.put("SignInDateTime", "2021/06/01 10:20");
        root.child("BtSignInData").child("AaBaCd02").child(signInId).setValue(row);
    }

    private void search(String code) {
        ((EditText) activity.findViewById(R.id.etJoinActCode)).setText(code);
        activity.findViewById(R.id.ibActSearch).performClick();
        // Runs whatever the click posted to the main looper before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Adapter items are maps keyed like sUserInfo and sBtAddress.
     */
    private Map<?, ?> row(int position) {
        return (Map<?, ?>) ((ListView) activity.findViewById(R.id.listSignIn)).getAdapter().getItem(position);
    }

    @Test
    public void knownCodeShowsDetailsAndFollowsNewSignIns() {
        search("AaBaCd02");
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_ActInfo).getVisibility());
        assertEquals("名稱:資訊安全會議", ((TextView) activity.findViewById(R.id.tv_ActTitle)).getText().toString());
        assertEquals("地點:資訊大樓會議室", ((TextView) activity.findViewById(R.id.tv_ActLocation)).getText().toString());
        // Masking keeps the first two and last two octets: BE:AC:01:02:03:04 becomes
        // BE:AC:**:**:03:04.
        assertEquals("BE:AC:**:**:03:04", row(0).get("sBtAddress"));
        assertEquals("平果公司王大明", row(0).get("sUserInfo"));

        // A write after the search reaches the list with no new search, so the screen keeps
        // listening.
        signIn("20210601102500", "丙公司張志明", "12:34:56:78:9A:BC");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, ((ListView) activity.findViewById(R.id.listSignIn)).getAdapter().getCount());
        // The later SignInID sorts after the seeded one, so the new row is second.
        assertEquals("12:34:**:**:9A:BC", row(1).get("sBtAddress"));
    }

    @Test
    public void emptyAndUnknownCodesGetTheirDialogs() {
        search("");
        assertEquals("代碼不能是空白", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());

        search("AaBaCd02");
        // A bad code after a good one: the earlier details stay visible until the dialog's
        // positive button is pressed, and are then hidden.
        search("NoSuch99");
        AlertDialog wrongCode = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("代碼錯誤", shadowOf(wrongCode).getTitle().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_ActInfo).getVisibility());
        wrongCode.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, activity.findViewById(R.id.ll_ActInfo).getVisibility());

        // '.' and '#' are refused by DatabaseReference.child, which throws here as the real client
        // does; the screen must still answer with the wrong-code dialog.
        search("Aa.Ba#Cd");
        assertEquals("代碼錯誤", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
    }

    @Test
    public void laterCodeStopsFollowingTheEarlierOne() {
        search("AaBaCd02");
        // A second activity with only a title, so that search succeeds.
        root.child("BtActivityRoom").child("Bb000001").child("ActTitle").setValue("第二場");
        search("Bb000001");
        signIn("20210601102500", "丙公司張志明", "12:34:56:78:9A:BC");
        shadowOf(Looper.getMainLooper()).idle();
        // The sign-in goes to the first code after switching to the second, which has none; a
        // count of 0 shows the first code's updates no longer reach the list.
        assertEquals(0, ((ListView) activity.findViewById(R.id.listSignIn)).getAdapter().getCount());
    }
}
