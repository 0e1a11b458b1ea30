/*
 * Tests the update check that MainActivity runs at start and from the about dialog, against a
 * local HTTPS server that reads a temporary output.json on each request. serve creates the file
 * and starts the server on its first call, then only rewrites the file, so a test can change the
 * answer between checks. The server is stopped after each test.
 */
package com.lanvaro.software.cellcountnumber;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import updates.UpdateServer;

public class UpdateCheckTest extends AppTestBase {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private UpdateServer server;
    private File json;

    private void serve(String body) throws Exception {
        if (json == null) {
            json = folder.newFile("output.json");
            server = UpdateServer.start(json.toPath());
        }
        Files.write(json.toPath(), body.getBytes(StandardCharsets.UTF_8));
    }

    private static String version(String code, String file) {
        // Builds an answer with a one-entry elements array that carries versionCode and outputFile
        // as strings.
        return "{\"elements\":[{\"versionCode\":\"" + code + "\",\"outputFile\":\"" + file + "\"}]}";
    }

    @After
    public void stopServer() {
        if (server != null) {
            server.stop();
        }
    }

    @Test
    public void newerVersionOffersDownloadAndAppPage() throws Exception {
        // Version code 5 is treated as newer and 4 as current.
        serve(version("5", "cellcountnumber-1.7.apk"));
        start();
        assertEquals("已检测到新版本！", startToast);
        assertEquals("版本更新提示", title(dialog()));
        press(DialogInterface.BUTTON_POSITIVE);
        // Positive opens outputFile on the update host, and negative opens the app's page.
        assertEquals("https://updates.example/cellcountnumber-1.7.apk",
                shadowOf(activity).getNextStartedActivity().getDataString());
        press(DialogInterface.BUTTON_NEGATIVE);
        assertEquals("https://www.coolapk.com/apk/com.lanvaro.software.cellcountnumber",
                shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void aboutCheckSeesAVersionPublishedSinceTheStart() throws Exception {
        serve(version("4", "cellcountnumber-1.6.apk"));
        start();
        assertEquals("当前应用为最新版本！", startToast);

        serve(version("5", "cellcountnumber-1.7.apk"));
        menu();
        select("关于");
        press(DialogInterface.BUTTON_NEUTRAL);
        assertEquals("已检测到新版本！", awaitToast());
    }

    @Test
    public void badAnswerAndNoServerHaveTheirToasts() throws Exception {
        // A body without an elements array gives the error toast; once the server is stopped, the
        // restart's check gets the network-failure toast.
        serve("{\"versionCode\":\"5\"}");
        start();
        assertEquals("检测更新出现异常，请稍后重试！", startToast);

        server.stop();
        server = null;
        restart();
        assertEquals("检测更新失败，请检查网络后重试！", startToast);
    }
}
