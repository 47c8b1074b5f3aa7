/*
 * Signs in discovered Bluetooth devices for the activity whose code and title come in the
 * launching intent. onCreate loads the stored sign-ins into the list, asks for the adapter to be
 * switched on when it is off, registers a receiver for ACTION_FOUND and then starts discovery.
 * onDestroy cancels discovery and unregisters that receiver. Each found device is matched by
 * address against alSignInData, and after every insert PutSignInDataInListview reloads that list
 * from the database, so the repeat check and the screen both show the rows stored for this code,
 * including rows from earlier visits. The print button hands the same code to
 * PrintDocumentActivity.
 */
package com.telsavia.btsignin;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Signs in, for one activity, each nearby Bluetooth device that discovery finds, once per address.
 * The device's name is the participant's own information.
 */
public class BtDeviceListActivity extends AppCompatActivity {

    private TextView tvActTitle;
    private ListView listSignIn;
    private Button btnMakePrint;
    private ImageButton ibExit;
    /**
     * Set in onCreate; onDestroy calls it with no null check, so it relies on onCreate having
     * reached the adapter lookup.
     */
    private BluetoothAdapter mBTAdapter = null;
    private signinDbOpenHelper aDbOpenHelper;
    /**
     * Replaced as a whole on every reload, not added to; the receiver reads it for the repeat
     * check.
     */
    private ArrayList<SignInDataInfo> alSignInData = new ArrayList<>();
    /**
     * ActCode key used both to read and to write sign-in rows, and passed on to the print screen.
     */
    String global_ActCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bt_device_list);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setLogo(R.drawable.applogo);
        actionBar.setDisplayUseLogoEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);

        // The extra keys are the ones ScanParticipantActivity puts.
        global_ActCode = getIntent().getExtras().getString("sendActCode");
        aDbOpenHelper = signinDbOpenHelper.getInstance(getApplicationContext());
        tvActTitle = findViewById(R.id.tvActTitle);
        tvActTitle.setText(getIntent().getExtras().getString("sendActTitle"));
        listSignIn = findViewById(R.id.listSignIn);
        btnMakePrint = findViewById(R.id.btnMakePrint);
        ibExit = findViewById(R.id.ibExit);
        btnMakePrint.setOnClickListener(DoMakePrintListener);
        ibExit.setOnClickListener(DoExitListener);
        // Loaded before discovery starts, so the first found broadcast is already checked against
        // rows stored earlier.
        PutSignInDataInListview();

        mBTAdapter = BluetoothAdapter.getDefaultAdapter();
        if (!mBTAdapter.isEnabled()) {
            mBTAdapter.enable();
        }
        // Registered before startDiscovery, so an ACTION_FOUND broadcast never arrives with no
        // receiver in place.
        registerReceiver(DoDeviceFoundReceiver, new IntentFilter(BluetoothDevice.ACTION_FOUND));
        mBTAdapter.startDiscovery();
    }

    @Override
    protected void onDestroy() {
        // Undoes the last two steps of onCreate; an Activity that is destroyed with a receiver
        // still registered leaks it.
        mBTAdapter.cancelDiscovery();
        unregisterReceiver(DoDeviceFoundReceiver);
        super.onDestroy();
    }

    private BroadcastReceiver DoDeviceFoundReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            // Linear scan over stored addresses: a device seen again, in this discovery or after
            // an earlier visit, adds no row.
            for (SignInDataInfo signedIn : alSignInData) {
                if (device.getAddress().equals(signedIn.cBtAddress)) {
                    return;
                }
            }
            // The same formats as the seed row in signinDbOpenHelper.
            Date now = new Date();
            // Both times come from one Date, so the 14-digit second-level SignInID and the
            // minute-level sign-in time describe the same moment. getName() gives null when the
            // device's name is not known, and that value is passed on unchanged.
            RecoveryActivity.AddSignInData(aDbOpenHelper,
                    new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault()).format(now),
                    global_ActCode, device.getName(), device.getAddress(),
                    new SimpleDateFormat("yyyy/MM/dd HH:mm", Locale.getDefault()).format(now));
            // Reloading here also refreshes alSignInData, so the device just added is caught on
            // its next broadcast.
            PutSignInDataInListview();
        }
    };

    /**
     * Lists this activity's sign-ins in SDNo order, and keeps them for the repeat check.
     */
    private void PutSignInDataInListview() {
        // Rows for global_ActCode in SDNo order; this one list is both what is shown and what the
        // receiver checks against.
        alSignInData = PrintDocumentActivity.GetSignInDataOrderSDNo(aDbOpenHelper, global_ActCode);
        List<Map<String, Object>> items = new ArrayList<>();
        for (SignInDataInfo signedIn : alSignInData) {
            Map<String, Object> item = new HashMap<>();
            item.put("image", R.drawable.signincheck);
            item.put("sSignInID", signedIn.cSignInID);
            item.put("sUserInfo", signedIn.cUserInfo);
            item.put("sBtAddress", signedIn.cBtAddress);
            item.put("sSignInDateTime", signedIn.cSignInDateTime);
            items.add(item);
        }
        // The from-keys and to-ids pair up by position, so "image" fills ivUserIcon, "sSignInID"
        // fills ls_tvSignInID, and so on; every row shows the same check icon.
        SimpleAdapter adapter = new SimpleAdapter(this, items, R.layout.list_signed_user,
                new String[] {"image", "sSignInID", "sUserInfo", "sBtAddress", "sSignInDateTime"},
                new int[] {R.id.ivUserIcon, R.id.ls_tvSignInID, R.id.ls_tvUserInfo, R.id.ls_tvBtAddress, R.id.ls_tvSignInDateTime});
        listSignIn.setAdapter(adapter);
    }

    private View.OnClickListener DoMakePrintListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Only the activity code goes with the intent, under the same key this screen was
            // given it.
            Intent intent = new Intent();
            intent.setClass(BtDeviceListActivity.this, PrintDocumentActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("sendActCode", global_ActCode);
            intent.putExtras(bundle);
            startActivity(intent);
        }
    };

    private View.OnClickListener DoExitListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // finish() leads to onDestroy, which stops discovery and unregisters the receiver.
            finish();
        }
    };
}
