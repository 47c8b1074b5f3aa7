/*
 * Launcher screen with four buttons, each opening one top-level screen. All four share
 * DoOpenScreenListener, which picks the target class by comparing the clicked view with the button
 * fields set in onCreate.
 */
package com.telsavia.btsignin;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

/**
 * The launcher screen: one button per top-level screen.
 */
public class MainActivity extends AppCompatActivity {

    /**
     * Kept as fields because the shared listener tells the buttons apart by identity.
     */
    private Button btnScanParticipant, btnMySignInSitu, btnRecovery, btnSetBluetoothDeviceName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setLogo(R.drawable.applogo);
        actionBar.setDisplayUseLogoEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);

        btnScanParticipant = findViewById(R.id.btnScanParticipant);
        btnMySignInSitu = findViewById(R.id.btnMySignInSitu);
        btnRecovery = findViewById(R.id.btnRecovery);
        btnSetBluetoothDeviceName = findViewById(R.id.btnSetBluetoothDeviceName);
        btnScanParticipant.setOnClickListener(DoOpenScreenListener);
        btnMySignInSitu.setOnClickListener(DoOpenScreenListener);
        btnRecovery.setOnClickListener(DoOpenScreenListener);
        btnSetBluetoothDeviceName.setOnClickListener(DoOpenScreenListener);
    }

    private View.OnClickListener DoOpenScreenListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Default target: the scan button, and any other view given this listener, opens
            // ScanParticipantActivity.
            Class<?> screen = ScanParticipantActivity.class;
            if (view == btnMySignInSitu) {
                screen = MySignInSituActivity.class;
            } else if (view == btnRecovery) {
                screen = RecoveryActivity.class;
            } else if (view == btnSetBluetoothDeviceName) {
                screen = SetBluetoothDeviceNameActivity.class;
            }
            // No extras are added, so each screen starts with nothing from here.
            startActivity(new Intent(MainActivity.this, screen));
        }
    };
}
