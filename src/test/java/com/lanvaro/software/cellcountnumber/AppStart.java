package com.lanvaro.software.cellcountnumber;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import updates.UpdateServer;

// The app's start (README): MainActivity in its host, Robolectric, with the update server's
// stand-in serving stubs/output.json. Not part of the test run; it prints the first screen.
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    @Test
    public void start() throws Exception {
        UpdateServer server = UpdateServer.start(Paths.get("stubs/output.json"));
        try {
            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            for (int i = 0; i < 100 && ShadowToast.getLatestToast() == null; i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
            }
            System.out.println("== " + activity.getTitle());
            ListView listView = (ListView) activity.findViewById(R.id.listView);
            for (int i = 0; i < listView.getChildCount(); i++) {
                System.out.println(((TextView) listView.getChildAt(i).findViewById(R.id.tvName)).getText()
                        + "  " + ((TextView) listView.getChildAt(i).findViewById(R.id.tvCount)).getText());
            }
            System.out.println(((TextView) activity.findViewById(R.id.tvAllNum)).getText());
            System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        } finally {
            server.stop();
        }
    }
}
