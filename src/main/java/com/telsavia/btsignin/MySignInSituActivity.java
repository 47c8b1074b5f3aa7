/*
 * Looks up a sign-in sheet by the code typed in and shows its event details and the people who
 * signed in, both read from the Firebase Realtime Database. The search button checks the code,
 * then starts a one-time read of BtActivityRoom/<code> that fills the header views, and a live
 * listener on BtSignInData/<code>. That listener refills the shared alSignInData list and rebuilds
 * the ListView on each change. Only one live listener is kept at a time: a new search and
 * onDestroy each detach the previous one through signInDataRef and signInDataListener. Bluetooth
 * addresses are partly masked before display.
 */
package com.telsavia.btsignin;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseException;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

//查詢簽到情形
public class MySignInSituActivity extends AppCompatActivity {

    private EditText etJoinActCode;
    private ImageButton ibExit;
    private ImageButton ibActSearch;
    /**
     * Holds the four event-detail text views. It is hidden at start and after a failed lookup, and
     * shown only once BtActivityRoom/<code> exists.
     */
    private LinearLayout ll_ActInfo;
    private TextView tv_ActCode;
    private TextView tv_ActTitle;
    private TextView tv_ActDateTime;
    private TextView tv_ActLocation;
    /**
     * Reused by every onDataChange call and cleared first, so it only ever holds the rows of the
     * latest snapshot.
     */
    private ArrayList<SignInDataInfo> alSignInData = new ArrayList<>();
    private ListView listSignIn;
    // view created in code
    private AdView adView;
    // The sign-in list's live listener, removed when another code is searched or the screen closes.
    private DatabaseReference signInDataRef;
    private ValueEventListener signInDataListener;

    /**
     * Tag used when a cancelled sign-in listener is logged.
     */
    private static final String LOG_TAG = "錯誤訊息:";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_sign_in_situ);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setLogo(R.drawable.applogo);
        actionBar.setDisplayUseLogoEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);

        etJoinActCode = findViewById(R.id.etJoinActCode);
        ll_ActInfo = findViewById(R.id.ll_ActInfo);
        tv_ActCode = findViewById(R.id.tv_ActCode);
        tv_ActTitle = findViewById(R.id.tv_ActTitle);
        tv_ActDateTime = findViewById(R.id.tv_ActDateTime);
        tv_ActLocation = findViewById(R.id.tv_ActLocation);
        ibExit = findViewById(R.id.ibExit);
        ibActSearch = findViewById(R.id.ibActSearch);
        ibExit.setOnClickListener(DoExitListener);
        ibActSearch.setOnClickListener(DoActSearchListener);
        // Hidden until a search finds the event, so no empty labels show before the first lookup.
        ll_ActInfo.setVisibility(View.GONE);

        // Find the Ad Container
        LinearLayout adContainer = findViewById(R.id.banner_container);
        // Add the ad view to your activity layout
        adView = new AdView(this, "YOUR_PLACEMENT_ID", AdSize.BANNER_HEIGHT_50);
        adContainer.addView(adView);
        // Request an ad
        adView.loadAd();
    }

    @Override
    protected void onDestroy() {
        // Detaches the live listener so it stops calling back into the views of a destroyed
        // screen. A null reference means no search was ever made.
        if (signInDataRef != null) signInDataRef.removeEventListener(signInDataListener);
        super.onDestroy();
    }

    private View.OnClickListener DoExitListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            finish();
        }
    };

    //搜尋活動
    private View.OnClickListener DoActSearchListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // isEmpty is true only for zero length, so a code made of spaces passes and goes on to
            // the database lookups.
            if(TextUtils.isEmpty(etJoinActCode.getText().toString())) {        //代碼是否空白, 空白提示
                new AlertDialog.Builder(MySignInSituActivity.this).setTitle("代碼不能是空白").setIcon(R.mipmap.appicon)
                        .setMessage("請輸入你要查詢的簽到單代碼!").setPositiveButton("確定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                    }
                }).show();
            } else {
                // The activity details are read once, while the sign-in list keeps following the
                // database. Both lookups use the same code text, and a code the database can't take
                // as a path gets the wrong-code dialog.
                try {
                    GetActivityRoomFromFB(etJoinActCode.getText().toString());
                    GetSignInDataFromFB(etJoinActCode.getText().toString());
                } catch (DatabaseException e) {
                    new AlertDialog.Builder(MySignInSituActivity.this).setTitle("代碼錯誤").setIcon(R.mipmap.appicon)
                            .setMessage("錯誤代碼, 無法取得資料!").setPositiveButton("確定", null).show();
                }
            }

        }
    };

    //讀取簽到資料
    private void GetSignInDataFromFB(final String sendActCode) {
        FirebaseDatabase database = FirebaseDatabase.getInstance();
        DatabaseReference databaseRef = database.getReference();
        // This listener stays attached until the next search or onDestroy. Every change under
        // BtSignInData/<code> until then calls onDataChange again and rebuilds the whole list.
        if (signInDataRef != null) signInDataRef.removeEventListener(signInDataListener);
        signInDataRef = databaseRef.child("BtSignInData").child(sendActCode).orderByChild(sendActCode).getRef();
        signInDataListener = signInDataRef
                .addValueEventListener(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        // Clearing first keeps rows from an earlier snapshot or an earlier code
                        // from piling up. An empty or missing node leaves the list empty, and so
                        // empties the ListView.
                        alSignInData.clear();
                        Iterator<DataSnapshot> childItems = dataSnapshot.getChildren().iterator();
                        while (childItems.hasNext()) {
                            SignInDataInfo mSignInData = new SignInDataInfo();     //資料模型
                            DataSnapshot childkey = childItems.next();
                            // Each child is one sign-in entry, and its id is the child's key
                            // itself, not a stored field.
                            mSignInData.cSignInID = childkey.getKey();
                            mSignInData.cActCode = sendActCode;     //ActCode
                            DataSnapshot info = childkey.child("UserInfo");
                            // String.valueOf turns a missing child's null value into the text
                            // "null", so these fields are never null and the later length check on
                            // the address can't fail.
                            mSignInData.cUserInfo = String.valueOf(info.getValue());
                            DataSnapshot btAdd = childkey.child("BtAddress");
                            mSignInData.cBtAddress = String.valueOf(btAdd.getValue());
                            DataSnapshot signInDateTime = childkey.child("SignInDateTime");
                            mSignInData.cSignInDateTime = String.valueOf(signInDateTime.getValue());
                            alSignInData.add(mSignInData);
                        }
                        PutSignInDataInListview(alSignInData);
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                        // A cancelled listener only logs, and the list keeps whatever it last
                        // showed.
                        Log.d(LOG_TAG, databaseError.getMessage());
                    }
                });
    }

    //顯示簽到資料於ListView
    private void PutSignInDataInListview(ArrayList<SignInDataInfo> slist) {
        // Builds one map per row, keyed by the names the SimpleAdapter below binds to views in the
        // same order as its from and to arrays.
        List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
        for (int i=0; i < slist.size(); i++) {
            String sAddr = slist.get(i).cBtAddress;
            // Addresses of 16 or more characters get characters 6 to 10 masked. For
            // 11:22:33:44:55:66, substring(6, 11) is 33:44, and the shown text becomes
            // 11:22:**:**:55:66. replaceAll swaps every place that text appears. Shorter values,
            // such as "null", are shown as they are.
            if (sAddr.length() >= 16) {
                String placeF = sAddr.substring(6, 11);
                sAddr = sAddr.replaceAll(placeF, "**:**");       //遮蔽部分藍牙位址
            }
            Map<String, Object> item = new HashMap<String, Object>();
            item.put("image", R.drawable.signincheck);
            item.put("sSignInID", slist.get(i).cSignInID);
            item.put("sUserInfo", slist.get(i).cUserInfo);
            item.put("sBtAddress", sAddr);
            item.put("sSignInDateTime", slist.get(i).cSignInDateTime);
            items.add(item);
        }
        //建立新SimpleAdapter物件
        SimpleAdapter adapter = new SimpleAdapter(MySignInSituActivity.this, items, R.layout.list_signed_user,
                new String[] {"image", "sSignInID", "sUserInfo", "sBtAddress", "sSignInDateTime"},
                new int[] {R.id.ivUserIcon, R.id.ls_tvSignInID, R.id.ls_tvUserInfo, R.id.ls_tvBtAddress, R.id.ls_tvSignInDateTime});

        // A new adapter is set on each call, so the ListView is fully replaced rather than updated
        // in place.
        listSignIn = findViewById(R.id.listSignIn);
        listSignIn.setAdapter(adapter);
    }

    /**
     * Reads BtActivityRoom/<actCode> only once and doesn't follow later changes, unlike the
     * sign-in list. The sign-in lookup runs on its own, whatever this read finds.
     */
    private void GetActivityRoomFromFB(String actCode) {
        FirebaseDatabase database = FirebaseDatabase.getInstance();
        DatabaseReference databaseRef = database.getReference();
        databaseRef.child("BtActivityRoom").child(actCode).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // A missing node means the code matches no event, so the details are not filled.
                if (dataSnapshot.exists()) {
                    ActivityRoomData mActRoom = new ActivityRoomData();
                    mActRoom.cActCode = dataSnapshot.getKey();  //ActCode
                    mActRoom.cActTitle = String.valueOf(dataSnapshot.child("ActTitle").getValue());
                    mActRoom.cActDate = String.valueOf(dataSnapshot.child("ActDate").getValue());
                    mActRoom.cStartTime = String.valueOf(dataSnapshot.child("StartTime").getValue());
                    mActRoom.cEndTime = String.valueOf(dataSnapshot.child("EndTime").getValue());
                    mActRoom.cActLocation = String.valueOf(dataSnapshot.child("ActLocation").getValue());
                    tv_ActCode.setText("簽到單代碼：" + mActRoom.cActCode);
                    tv_ActTitle.setText("名稱:" + mActRoom.cActTitle);
                    // Date, start and end times are joined as "date start~end".
                    tv_ActDateTime.setText("舉辦時間:" + mActRoom.cActDate + " " +
                            mActRoom.cStartTime + "~" + mActRoom.cEndTime);
                    tv_ActLocation.setText("地點:" + mActRoom.cActLocation);
                    ll_ActInfo.setVisibility(View.VISIBLE);
                } else {
                    new AlertDialog.Builder(MySignInSituActivity.this).setTitle("代碼錯誤").setIcon(R.mipmap.appicon)
                            .setMessage("錯誤代碼, 無法取得資料!").setPositiveButton("確定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // The panel hides only when the dialog's button is pressed, so details
                            // from an earlier search stay visible behind the dialog.
                            ll_ActInfo.setVisibility(View.GONE);
                        }
                    }).show();
                }
            }
            @Override
            public void onCancelled(DatabaseError databaseError) {
                // On a failed read the error text is shown and the panel hidden. The live sign-in
                // listener is not touched.
                Toast.makeText(getBaseContext(), databaseError.getMessage(), Toast.LENGTH_LONG).show();
                ll_ActInfo.setVisibility(View.GONE);
            }
        });
    }
}
