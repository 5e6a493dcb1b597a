/*
 * Fills the screen with a HwScanView and shows each scan result broadcast on the view's tip text.
 * Spotting starts in onResume and stops in onPause. The broadcast receiver and the camera are
 * released in onDestroy.
 */
package com.zhunpeida;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.vellara.scan.draw.HwScanView;

/**
 * The launcher: the scan view as the whole screen, showing each result that it broadcasts.
 */
public class MainActivity extends Activity {
    private HwScanView scanView;

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Joins the value, company and phone extras with spaces, so an empty phone leaves a
            // trailing space and an absent extra shows as "null".
            scanView.setScanText(intent.getStringExtra("value") + " " + intent.getStringExtra("company")
                    + " " + intent.getStringExtra("phone"));
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        scanView = new HwScanView(this, this, null);
        setContentView(scanView);
        // Only asks for camera permission, and the result is not awaited before onResume starts
        // spotting.
        if (checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.CAMERA}, 1);
        }
        // RECEIVER_NOT_EXPORTED limits the receiver to broadcasts sent from this app.
        registerReceiver(receiver, new IntentFilter("com.zlxx356.barcode"), Context.RECEIVER_NOT_EXPORTED);
    }

    @Override
    protected void onResume() {
        super.onResume();
        scanView.startSpot();
    }

    @Override
    protected void onPause() {
        super.onPause();
        scanView.stopSpot();
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(receiver);
        scanView.onDestroy();
        super.onDestroy();
    }
}
