/*
 * Wraps the READ_CALL_LOG permission: construction asks the system for it only when it is not yet
 * granted, and a static flag caches the last checked state. The flag starts false and changes only
 * through updateCallLogReadAcceptance, so callers must refresh it before getCallLogReadAccepted is
 * meaningful.
 */
package com.fendarel.callresponsevisualiser;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

public class PermissionsManager {

    /**
     * The request code that MainActivity matches in onRequestPermissionsResult.
     */
    static final int CALL_LOG_PERMISSION_CODE = 1;
    private static boolean callLogReadAccepted;

    public PermissionsManager(MainActivity mainActivity, Context context) {
        requestCallLogReadPermissions(mainActivity, context);
    }

    protected static void updateCallLogReadAcceptance(Context context) {
        boolean callLogReadCheck = isCallLogReadPermissions(context);
        setCallLogReadAccepted(callLogReadCheck);
    }

    protected static boolean getCallLogReadAccepted() {
        return callLogReadAccepted;
    }

    private void requestCallLogReadPermissions(MainActivity mainActivity, Context context) {

        if(!isCallLogReadPermissions(context)) {
            // The system answers asynchronously through the activity callback, not through this
            // class.
            ActivityCompat.requestPermissions(mainActivity, new String[]{Manifest.permission.READ_CALL_LOG}, CALL_LOG_PERMISSION_CODE);
        }

    }

    private static boolean isCallLogReadPermissions(Context context) {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.READ_CALL_LOG) == PackageManager.PERMISSION_GRANTED;
    }

    private static void setCallLogReadAccepted(boolean state) {
        callLogReadAccepted = state;
    }

}
