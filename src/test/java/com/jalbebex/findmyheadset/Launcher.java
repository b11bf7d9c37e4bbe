/*
 * Launches the app from headsets given as system properties and saves a picture of its first
 * screen. Each comma-separated name@address entry in "headsets" is trimmed and paired. The entry
 * whose address equals "connected", ignoring case, is also connected. All of this is done before
 * the activity is built, so the launch sees the headsets. The activity is then set up and the main
 * looper idled. The decor view is drawn into a bitmap, saved as target/launcher.png, and the
 * action bar and headset bar texts are printed.
 */
package com.jalbebex.findmyheadset;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.TextView;

import com.jalbebex.findmyheadset.activities.MainFragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.FileOutputStream;

/**
 * Starts the app the way the host does (not a test; surefire runs it only when named):
 * -Dheadsets="name@address,..." are paired, -Dconnected=address is connected; the window is
 * written to target/launcher.png and what it shows is printed.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {
    @Test
    public void start() throws Exception {
        TestPhone phone = new TestPhone();
        String connected = System.getProperty("connected", "");
        // Entries that are empty, such as those between two commas, are skipped; the rest are
        // trimmed before pairing.
        for (String headset : System.getProperty("headsets", "").split(",")) {
            if (!headset.isEmpty()) {
                android.bluetooth.BluetoothDevice device = phone.pair(headset.trim());
                if (device.getAddress().equalsIgnoreCase(connected)) {
                    phone.connect(device);
                }
            }
        }
        MainFragmentActivity activity = Robolectric.buildActivity(MainFragmentActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        View window = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size, which exists only after setup and
        // idling. The native graphics mode lets draw paint real pixels into it.
        Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new android.graphics.Canvas(bitmap));
        // The path is relative to the working directory, so target/ must already exist there.
        FileOutputStream out = new FileOutputStream("target/launcher.png");
        // The quality of 100 has no effect on PNG, which is lossless.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("Action bar: " + ((TextView) activity.findViewById(R.id.actionbar_heading)).getText());
        System.out.println("Headset bar: " + ((TextView) activity.findViewById(R.id.persistentHeadsetInfo_headsetName)).getText());
        System.out.println("Screenshot: target/launcher.png");
    }
}
