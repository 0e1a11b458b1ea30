/*
 * Tests the options-menu jobs: search, the count-limit and vibration settings, delete all, saving
 * to a text file on external storage, and the about dialog. Each test seeds rows and calls start()
 * and then menu(), so select can find items by title. Results are checked through toasts,
 * preferences, the file, started intents and the clipboard.
 */
package com.lanvaro.software.cellcountnumber;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.os.Vibrator;
import android.view.View;
import android.widget.EditText;
import android.widget.SearchView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

public class MenuJobsTest extends AppTestBase {
    /**
     * Opens settings, flips the vibration switch once if asked, types the limit as given (even
     * empty) and presses OK.
     */
    private void settings(String limit, boolean toggleVibration) {
        select("设置");
        assertEquals("设置计数上限", title(dialog()));
        if (toggleVibration) {
            dialog().findViewById(R.id.switch1).performClick();
        }
        ((EditText) dialog().findViewById(R.id.etFazhi)).setText(limit);
        press(DialogInterface.BUTTON_POSITIVE);
    }

    @Test
    public void searchFiltersRowsAndClosingShowsAllAgain() throws Exception {
        store("红细胞", 1);
        store("白细胞", 2);
        store("血小板", 3);
        start();
        menu();
        SearchView sv = (SearchView) menu.findItem(R.id.sv).getActionView();
        // A query narrows the rows to names containing it, and the add button is hidden while
        // searching.
        sv.setQuery("细胞", false);
        assertEquals(2, rows());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.fab).getVisibility());
        sv.setQuery("板", true);
        assertEquals(1, rows());
        assertEquals("血小板", text(row(0), R.id.tvName));

        // Clearing the query and collapsing the view brings back all three rows, the button and
        // the full total, 1 + 2 + 3 = 6.
        sv.setQuery("", false);
        sv.setIconified(true);
        assertEquals(3, rows());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.fab).getVisibility());
        assertEquals("总数：6", total());
    }

    @Test
    public void settingsSaveLimitAndVibrationAcrossARestart() throws Exception {
        store("红细胞", 0);
        start();
        menu();
        select("设置");
        // On the first open the dialog shows a limit of 200 and vibration off.
        assertEquals("200", dialogText(R.id.etFazhi));
        assertEquals("震动：关闭", dialogText(R.id.tvSwitchState));
        press(DialogInterface.BUTTON_NEGATIVE);
        settings("1", true);

        restart();
        // After the restart, the saved limit of 1 stops the second plus, and the last vibration
        // lasted 70 ms, so the vibration setting was kept as well.
        row(0).findViewById(R.id.btnAdd).performClick();
        row(0).findViewById(R.id.btnAdd).performClick();
        assertEquals("细胞计数已达上限", ShadowToast.getTextOfLatestToast());
        assertEquals("总数：1", total());
        assertEquals(70, shadowOf((Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
    }

    @Test
    public void settingsRefuseAnEmptyLimitOrOneBelowTheTotal() throws Exception {
        store("红细胞", 5);
        start();
        menu();
        settings("", false);
        assertEquals("上限不能为空！", ShadowToast.getTextOfLatestToast());
        // The limit can't be below the current total: 4 < 5 is refused, the field is cleared, and
        // the preference still reads 200.
        settings("4", false);
        assertEquals("阈值设置错误，请重新设置！", ShadowToast.getTextOfLatestToast());
        assertEquals("", dialogText(R.id.etFazhi));
        assertEquals(200, activity.getSharedPreferences("FAZHI", Context.MODE_PRIVATE).getInt("Fazhi", 200));
    }

    @Test
    public void deleteAllEmptiesListAndDatabase() throws Exception {
        store("红细胞", 2);
        store("白细胞", 3);
        start();
        menu();
        select("全部删除");
        assertEquals("警告", title(dialog()));
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("已删除全部项目！", ShadowToast.getTextOfLatestToast());
        assertEquals(0, rows());
        assertEquals("总数：0", total());
        // -1 shows that the table row is gone too, not just the list row.
        assertEquals(-1, storedCount("红细胞"));
    }

    @Test
    public void saveWritesOneLinePerItemAndCopiesThePath() throws Exception {
        // Granting the permission beforehand lets the first save write straight away.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        store("红细胞", 2);
        store("白细胞", 3);
        start();
        menu();
        // Saving twice still lists each item once, so a save replaces the file instead of
        // appending to it.
        select("保存到本地");
        select("保存到本地");
        File file = new File(Environment.getExternalStorageDirectory(), "CountNumber/count.txt");
        assertEquals("名称：红细胞\t数量：2\n名称：白细胞\t数量：3\n",
                new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
        // The result dialog's message ends with the path, and its positive button copies that path
        // to the clipboard.
        assertTrue(dialogText(android.R.id.message).endsWith(file.getPath()));
        press(DialogInterface.BUTTON_POSITIVE);
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(file.getPath(), clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // Android 6.0 asks at run time as later versions do; older versions grant at install.
        for (int sdk : new int[]{Build.VERSION_CODES.M, Build.VERSION_CODES.LOLLIPOP_MR1}) {
            assertTrue(file.delete());
            // SDK_INT is set to each older level in turn and reset in finally, so a failing save
            // can't leave it changed; the file is deleted first so that exists() proves this save
            // wrote it.
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
            try {
                select("保存到本地");
            } finally {
                ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.VANILLA_ICE_CREAM);
            }
            assertTrue(file.exists());
        }
    }

    @Test
    public void saveAsksForThePermissionAndHandlesTheAnswer() throws Exception {
        store("红细胞", 2);
        start();
        menu();
        select("保存到本地");
        // Without the permission, save asks for it with request code 1; the test then passes the
        // answers to onRequestPermissionsResult by hand.
        assertEquals(1, shadowOf(activity).getLastRequestedPermission().requestCode);
        String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
        activity.onRequestPermissionsResult(1, permissions, new int[]{PackageManager.PERMISSION_GRANTED});
        assertTrue(new File(Environment.getExternalStorageDirectory(), "CountNumber/count.txt").exists());

        // A denial shows a toast and a prompt whose negative button opens this app's details page
        // in system settings.
        activity.onRequestPermissionsResult(1, permissions, new int[]{PackageManager.PERMISSION_DENIED});
        idle();
        assertEquals("已拒绝授权", ShadowToast.getTextOfLatestToast());
        assertEquals("提示", title(dialog()));
        press(DialogInterface.BUTTON_NEGATIVE);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", intent.getAction());
        assertEquals("package:com.lanvaro.software.cellcountnumber", intent.getDataString());
    }

    @Test
    public void aboutShowsVersionAndOpensTheAppPage() throws Exception {
        start();
        menu();
        select("关于");
        assertEquals("关于", title(dialog()));
        // The message gives the version name and the package name.
        assertEquals("软件版本：1.6\n包名：com.lanvaro.software.cellcountnumber",
                dialogText(android.R.id.message));
        press(DialogInterface.BUTTON_POSITIVE);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("https://www.coolapk.com/apk/com.lanvaro.software.cellcountnumber", intent.getDataString());
    }
}
