/*
 * Lists every ActivityRoom row, highest ActNo first, and opens BtDeviceListActivity for the one
 * tapped. onCreate gets the shared database helper and reads all rows through
 * GetActivityRoomDataFromDB. It turns each row into a map for a SimpleAdapter, then loads a banner
 * ad into banner_container. The tap handler reads the code and title back from the tapped row's
 * text views and passes them as the extras sendActCode and sendActTitle.
 */
package com.telsavia.btsignin;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ScanParticipantActivity extends AppCompatActivity {

    private ListView listSignIn;
    private AdView adView;
    private signinDbOpenHelper aDbOpenHelper;
    private ImageButton ibExit;
    final Context c = this;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan_participant);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setLogo(R.drawable.applogo);
        actionBar.setDisplayUseLogoEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);
        ibExit = findViewById(R.id.ibExit);

        ibExit.setOnClickListener(DoExitListener);
        aDbOpenHelper = signinDbOpenHelper.getInstance(this.getApplicationContext());
        // Must follow the getInstance call above, because the query reads aDbOpenHelper.
        PutActivityRoomDataInListview();
        adView = new AdView(this, "YOUR_PLACEMENT_ID", AdSize.BANNER_HEIGHT_50);
        LinearLayout adContainer = findViewById(R.id.banner_container);
        adContainer.addView(adView);
        adView.loadAd();
    }
    /**
     * Only code, title, date and start time go into each map; the other loaded columns are not
     * shown.
     */
    private void PutActivityRoomDataInListview(){
        ArrayList<ActivityRoomData> ArActivityData = GetActivityRoomDataFromDB();

        List<Map<String, Object>> items = new ArrayList<>();
        for(int i=0;i<ArActivityData.size();i++)
        {
            Map<String, Object> data = new HashMap<>();
            data.put("image", R.drawable.meetingform1);
            data.put("actCode", ArActivityData.get(i).cActCode);
            data.put("actTitle", ArActivityData.get(i).cActTitle);
            data.put("actDate", ArActivityData.get(i).cActDate);
            data.put("actStartTime", ArActivityData.get(i).cStartTime);
            items.add(data);
        }
        // The from keys and to view ids pair by position, for example image with ivbtIcon and
        // actCode with ls_tvActCode. Reordering one array without the other puts fields in the
        // wrong views.
        SimpleAdapter adapter = new SimpleAdapter(this,
                items,
                R.layout.list_signin_item,
                new String[]{"image", "actCode", "actTitle", "actDate", "actStartTime"},
                new int[]{R.id.ivbtIcon, R.id.ls_tvActCode, R.id.ls_tv_ActTitle, R.id.ls_tvActDate, R.id.ls_tvActStartTime});
        listSignIn = findViewById(R.id.listSignIn);
        listSignIn.setAdapter(adapter);
        listSignIn.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // Values come from the tapped row's views, so they are exactly what the adapter
                // bound for that position.
                TextView tvSelActCode = view.findViewById(R.id.ls_tvActCode);
                TextView tvSelActTitle = view.findViewById(R.id.ls_tv_ActTitle);
                Intent intent = new Intent();
                intent.setClass(ScanParticipantActivity.this, BtDeviceListActivity.class);

                Bundle bundle = new Bundle();
                bundle.putString("sendActCode", tvSelActCode.getText().toString());
                bundle.putString("sendActTitle", tvSelActTitle.getText().toString());
                intent.putExtras(bundle);
                ScanParticipantActivity.this.startActivity(intent);
            }

        });
    }
    /**
     * Reads all ActivityRoom rows ordered by ActNo descending; since ActNo autoincrements, the
     * most recently inserted activity comes first. With no rows, moveToFirst is false and an empty
     * list is returned.
     */
    private ArrayList<ActivityRoomData> GetActivityRoomDataFromDB(){
        ArrayList<ActivityRoomData> GetActRoomDataList = new ArrayList<ActivityRoomData>();
        SQLiteDatabase db = aDbOpenHelper.getWritableDatabase();
        Cursor cur = db.query("ActivityRoom", new String[] {"ActNo"
                        ,"ActCode","ActTitle","ActDate","StartTime",
                        "EndTime","ActLocation","CreateDate"}
                ,null, null, null, null, "ActNo desc", null);
        if (cur != null) {
            if (cur.moveToFirst()) {
                do {
                    ActivityRoomData result = new ActivityRoomData();

                    // Indexes 0 to 7 follow the projection order above, so changing that array
                    // means changing these indexes.
                    result.cActNo = cur.getInt(0);
                    result.cActCode = cur.getString(1);
                    result.cActTitle = cur.getString(2);
                    result.cActDate = cur.getString(3);
                    result.cStartTime = cur.getString(4);
                    result.cEndTime = cur.getString(5);
                    result.cActLocation = cur.getString(6);
                    result.cCreateDate = cur.getString(7);
                    GetActRoomDataList.add(result);
                } while (cur.moveToNext());
            }
            cur.close();
        }
        // The cursor is closed first, then the connection; the helper opens a new one on the next
        // getWritableDatabase.
        db.close();

        return GetActRoomDataList;
    }
    private View.OnClickListener DoExitListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            finish();
        }
    };
}
