/*
 * Shows the local Bluetooth adapter's name and address and lets the user rename it. onCreate turns
 * the adapter on if it is off, fills the two labels, wires the confirm, cancel and exit buttons,
 * and loads a banner ad. Confirm rejects an empty name with a toast and otherwise calls setName.
 * Cancel clears the field and closes the screen.
 */
package com.telsavia.btsignin;

import android.bluetooth.BluetoothAdapter;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;

public class SetBluetoothDeviceNameActivity extends AppCompatActivity {

    private TextView tvCurrentBTName,tvCurrentBTAddress;
    private EditText etNewBTName;
    private Button btnMakeSure,btnMakeCancel;
    private BluetoothAdapter mBTAdapter = null;
    private ImageButton ibExit;
    private AdView adView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_bluetooth_device_name);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setLogo(R.drawable.applogo);
        actionBar.setDisplayUseLogoEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);


        // getDefaultAdapter returns null on a device without Bluetooth; the lines below assume an
        // adapter exists.
        mBTAdapter = BluetoothAdapter.getDefaultAdapter();

        // enable only starts turning the adapter on and returns at once; it does not wait for the
        // adapter to be ready.
        if (!mBTAdapter.isEnabled()) {
            mBTAdapter.enable();
        }


        tvCurrentBTName = findViewById(R.id.tvCurrentBTName);
        // The name and address are read once here and are not refreshed while the screen is open.
        tvCurrentBTName.setText(mBTAdapter.getName());
        tvCurrentBTAddress = findViewById(R.id.tvCurrentBTAddress);
        tvCurrentBTAddress.setText(mBTAdapter.getAddress());
        etNewBTName = findViewById(R.id.etNewBTName);
        btnMakeSure = findViewById(R.id.btnMakeSure);
        btnMakeCancel = findViewById(R.id.btnMakeCancel);
        ibExit = findViewById(R.id.ibExit);

        ibExit.setOnClickListener(DoExitListener);

        btnMakeSure.setOnClickListener(DoMakeSureListener);

        btnMakeCancel.setOnClickListener(DoMakeCancelListener);

        adView = new AdView(this, "YOUR_PLACEMENT_ID", AdSize.BANNER_HEIGHT_50);
        LinearLayout adContainer = findViewById(R.id.banner_container);
        adContainer.addView(adView);
        adView.loadAd();

    }

    private View.OnClickListener DoExitListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            finish();
        }
    };

    private View.OnClickListener DoMakeSureListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The check is on the raw text, so a name made only of spaces passes and is sent to
            // setName.
            if (etNewBTName.getText().toString().isEmpty()){
                Toast.makeText(getBaseContext()
                        , R.string.asbdn_str_totastNotBTNameEmpty
                        , Toast.LENGTH_LONG).show();
            }else {
                // The label and the toast show the new name only when the adapter accepts it.
                if (mBTAdapter.setName(etNewBTName.getText().toString())) {
                    // The label is set from the field, not read back from the adapter.
                    tvCurrentBTName.setText(etNewBTName.getText());
                    Toast.makeText(getBaseContext()
                            , R.string.asbdn_str_totastUpdateBTName
                            , Toast.LENGTH_LONG).show();
                }
            }
        }
    };
    private View.OnClickListener DoMakeCancelListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            etNewBTName.setText("");
            finish();
        }
    };

    /**
     * Reads the address through reflection. It fetches the adapter's private mService field and,
     * if that is set, calls its getAddress method. A missing field or method, refused access, or
     * an exception thrown inside the call all leave the result as an empty string.
     */
    private String getBluetoothMacAddress() {
        String bluetoothMacAddress = "";
        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        try {
            Field mServiceField = mBluetoothAdapter.getClass().getDeclaredField("mService");
            mServiceField.setAccessible(true);

            Object btManagerService = mServiceField.get(mBluetoothAdapter);

            if (btManagerService != null) {
                bluetoothMacAddress = (String) btManagerService.getClass().getMethod("getAddress").invoke(btManagerService);
            }
        }  catch (NoSuchFieldException e) {

        } catch (NoSuchMethodException e) {

        } catch (IllegalAccessException e) {

        } catch (InvocationTargetException e) {
        }
        return bluetoothMacAddress;

    }
}
