// Stand-in for a phone's Toast.makeText: Robolectric's toast has no view, while on a phone, for the
// app's target SDK (below 30), it holds the platform's transient_notification layout with the text
// in android.R.id.message, which the app styles. Listed in robolectric.properties for every run.
package host;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

@Implements(Toast.class)
public class ToastWithViewShadow extends ShadowToast {

    @Implementation
    protected static Toast makeText(Context context, CharSequence text, int duration) {
        Toast toast = ShadowToast.makeText(context, text, duration);
        int layout = Resources.getSystem().getIdentifier("transient_notification", "layout", "android");
        View view = LayoutInflater.from(context).inflate(layout, null);
        ((TextView) view.findViewById(android.R.id.message)).setText(text);
        toast.setView(view);
        return toast;
    }
}
