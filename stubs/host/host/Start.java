// The start: runs the app in Robolectric and does the host's part, no more. It fills the call-log
// stand-in from a calls file (-Dcalls=FILE, stubs/sample-calls.txt by default; a line a call,
// "yyyy-MM-dd HH:mm:ss,TYPE"), launches MainActivity, answers its permission request as granted
// (as denied with -Ddenied=true), starts the service that it asked for, and prints the main screen.
// Run with: mvn -q test -Dtest=Start
package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.Button;
import android.widget.TextView;

import com.fendarel.callresponsevisualiser.MainActivity;
import com.fendarel.callresponsevisualiser.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void run() throws Exception {
        Application application = RuntimeEnvironment.getApplication();
        CallLogProvider.register();
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
        for (String line : Files.readAllLines(Paths.get(System.getProperty("calls", "stubs/sample-calls.txt")))) {
            if (line.isBlank()) continue;
            String[] call = line.split(",");
            CallLogProvider.addCall(application.getContentResolver(), format.parse(call[0].trim()).getTime(), Integer.parseInt(call[1].trim()));
        }

        MainActivity main = launchMainActivity(!Boolean.getBoolean("denied"));
        startRequestedService();

        System.out.println(((TextView) main.findViewById(R.id.text_view_1)).getText());
        for (int id : new int[]{R.id.button_1, R.id.button_2, R.id.button_3, R.id.button_4, R.id.button_5, R.id.button_6}) {
            Button button = main.findViewById(id);
            System.out.println("  " + button.getText() + (button.isEnabled() ? ": enabled" : ": disabled"));
        }
    }

    /** Launches MainActivity and answers its permission request, as the system's dialog would. */
    public static MainActivity launchMainActivity(boolean granted) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        if (request != null) {
            if (granted) shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
            int[] results = new int[request.requestedPermissions.length];
            Arrays.fill(results, granted ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
            main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        }
        return main;
    }

    /** Starts the service that the app last asked for, if any, as Android would. */
    public static void startRequestedService() throws ClassNotFoundException {
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        if (service != null) {
            Class<? extends Service> type = Class.forName(service.getComponent().getClassName()).asSubclass(Service.class);
            Robolectric.buildService(type, service).create().startCommand(0, 1);
        }
    }
}
