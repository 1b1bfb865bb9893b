/*
 * Home screen that asks for call-log read permission, then enables five chart buttons and starts
 * CallLogHelper only while the permission is held. runPermissionsModules requests the permission
 * when it is missing, refreshes PermissionsManager's cached flag and updates the screen. The
 * system dialog's answer comes back in onRequestPermissionsResult, which refreshes the flag again
 * and reruns the update, this time allowing a delayed link. Each chart button's view tag is passed
 * to ChartActivity as the string extra that picks the call category.
 */
package com.fendarel.callresponsevisualiser;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

public class MainActivity extends AppCompatActivity {

    /**
     * Tick interval; the ticks do nothing, so only the 5 s total delay matters.
     */
    private static final int PERMISSIONS_LINK_COUNTDOWN = 1000;
    private static final int PERMISSIONS_LINK_DELAY_MILLIS = 5000;
    public static final String EXTRA_MESSAGE = "com.fendarel.callresponsevisualiser.extra.MESSAGE";
    private TextView permissionsLink;
    private Button settingsButton;
    private Button outgoingButton;
    private Button incomingButton;
    private Button acceptedButton;
    private Button rejectedButton;
    private Button missedButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        permissionsLink = findViewById(R.id.text_view_9);
        settingsButton = findViewById(R.id.button_6);
        outgoingButton = findViewById(R.id.button_1);
        incomingButton = findViewById(R.id.button_2);
        acceptedButton = findViewById(R.id.button_3);
        rejectedButton = findViewById(R.id.button_4);
        missedButton = findViewById(R.id.button_5);
        runPermissionsModules();
        setTouchListener();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        String permissionMessage;
        int textColor;
        Toast toast;

        if (requestCode == PermissionsManager.CALL_LOG_PERMISSION_CODE) {
            // Re-reads the real permission state before runPermissionsHandler relies on the cached
            // flag.
            PermissionsManager.updateCallLogReadAcceptance(this);

            // An empty result array, which a cancelled request produces, is treated as rejected.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                textColor = getResources().getColor(R.color.toast_text_success);
                permissionMessage = "Permissions accepted";
            } else {
                textColor = getResources().getColor(R.color.toast_text_fail);
                permissionMessage = "Permissions rejected";
            }

            toast = Toast.makeText(getApplicationContext(), permissionMessage, Toast.LENGTH_LONG);
            // Placed centred at the top, 200 px below the top edge.
            toast.setGravity(Gravity.CENTER | Gravity.TOP, 0, 200);

            View view = toast.getView();
            view.setBackgroundResource(R.drawable.toast_custom_color);

            TextView text = view.findViewById(android.R.id.message);
            text.setGravity(Gravity.CENTER);
            text.setTextSize(18);
            text.setTextColor(textColor);

            // true lets a denial schedule the permissions link; on first load (false) the link
            // stays hidden.
            runPermissionsHandler(true);
            toast.show();
        }
    }

    public void launchChartActivity(View view) {
        Intent intent = new Intent(this, ChartActivity.class);
        // The tag, 0 to 4, chooses the category; a view without a tag sends no extra.
        if (view.getTag() != null) intent.putExtra(EXTRA_MESSAGE, view.getTag().toString());
        startActivity(intent);
    }

    public void launchSettingsActivity(View view) {
        Intent intent = new Intent(this, SettingsActivity.class);
        startActivity(intent);
    }

    public void runPermissionsManager(View view) {
        // Calling this again re-requests the permission if it is still missing; the answer arrives
        // in onRequestPermissionsResult.
        new PermissionsManager(this, this);
    }

    private void showPermissionsLink() {
        // Shows the link 5 s after a denial instead of at once.
        new CountDownTimer(PERMISSIONS_LINK_DELAY_MILLIS, PERMISSIONS_LINK_COUNTDOWN) {
            public void onTick(long millisUntilFinished) { }
            public void onFinish() { permissionsLink.setVisibility(View.VISIBLE); }
        }.start();
    }

    private void runPermissionsHandler(boolean reRun) {
        TextView textTitle = findViewById(R.id.text_view_1);

        // Hidden on every run, so a link left from an earlier denial disappears once access is
        // granted.
        permissionsLink.setVisibility(View.GONE);

        if (PermissionsManager.getCallLogReadAccepted()) {
            // The service is started on each granted check, so every check re-syncs the call log
            // into the table.
            startService(new Intent(getBaseContext(), CallLogHelper.class));
            textTitle.setText(getString(R.string.main_title));
            enableChartButtons(true);
        } else {
            textTitle.setText(getString(R.string.permissions_denied_title));
            enableChartButtons(false);
            if (reRun) showPermissionsLink();
        }

    }

    private void setTouchListener() {
        ButtonEvent.applyTouchListener(settingsButton, ButtonEvent.Size.LARGE);
        ButtonEvent.applyTouchListener(outgoingButton, ButtonEvent.Size.LARGE);
        ButtonEvent.applyTouchListener(incomingButton, ButtonEvent.Size.LARGE);
        ButtonEvent.applyTouchListener(acceptedButton, ButtonEvent.Size.LARGE);
        ButtonEvent.applyTouchListener(rejectedButton, ButtonEvent.Size.LARGE);
        ButtonEvent.applyTouchListener(missedButton, ButtonEvent.Size.LARGE);
    }

    /**
     * The settings button is left out, so it stays usable without the permission.
     */
    private void enableChartButtons(boolean state) {
        outgoingButton.setEnabled(state);
        incomingButton.setEnabled(state);
        acceptedButton.setEnabled(state);
        rejectedButton.setEnabled(state);
        missedButton.setEnabled(state);
    }

    private void runPermissionsModules() {
        // The request is asynchronous, so the flag refreshed on the next line still reflects the
        // state before the user answers.
        new PermissionsManager(MainActivity.this, this);
        PermissionsManager.updateCallLogReadAcceptance(this);
        runPermissionsHandler(false);
    }
}
