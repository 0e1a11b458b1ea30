package com.lanvaro.software.cellcountnumber;

import java.nio.file.Paths;

import org.junit.Test;

import updates.UpdateServer;

// The app's start (README): MainActivity in its host, Robolectric, with the update server's
// stand-in serving stubs/output.json. Not part of the test run; it prints the first screen.
public class AppStart extends AppTestBase {
    @Test
    public void run() throws Exception {
        UpdateServer server = UpdateServer.start(Paths.get("stubs/output.json"));
        try {
            start();
            System.out.println("== " + activity.getTitle());
            for (int i = 0; i < rows(); i++) {
                System.out.println(text(row(i), R.id.tvName) + "  " + text(row(i), R.id.tvCount));
            }
            System.out.println(total());
            System.out.println("toast: " + startToast);
        } finally {
            server.stop();
        }
    }
}
