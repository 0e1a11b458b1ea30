/*
 * Tests adding, counting, renaming and deleting items through the floating button, each row's plus
 * and minus buttons, and the long-press dialog. Each test seeds tableCell with store before
 * start(), then checks both the shown rows and total and the stored count. add and longPress
 * assert their dialog's title, so a wrong dialog fails early.
 */
package com.lanvaro.software.cellcountnumber;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Context;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class ListJobsTest extends AppTestBase {

    private void add(String name) {
        activity.findViewById(R.id.fab).performClick();
        assertEquals("添加项目", title(dialog()));
        ((EditText) dialog().findViewById(R.id.etName)).setText(name);
        press(DialogInterface.BUTTON_POSITIVE);
    }

    private void longPress(int i) {
        ListView listView = activity.findViewById(R.id.listView);
        // Calls the long-click listener directly with a built row view, using i as both position
        // and id.
        listView.getOnItemLongClickListener().onItemLongClick(listView, row(i), i, i);
        assertEquals("项目操作", title(dialog()));
    }

    @Test
    public void startListsStoredItemsAndTheirTotal() throws Exception {
        // The total is the sum of the counts, 3 + 5 = 8, and it is shown again after the restart.
        store("红细胞", 3);
        store("白细胞", 5);
        start();
        assertNotNull(activity.getSupportActionBar());
        assertEquals(2, rows());
        assertEquals("红细胞", text(row(0), R.id.tvName));
        assertEquals("5", text(row(1), R.id.tvCount));
        assertEquals("总数：8", total());

        restart();
        assertEquals(2, rows());
        assertEquals("总数：8", total());
    }

    @Test
    public void addStoresTrimmedNameAndRefusesEmptyOrRepeatedNames() throws Exception {
        start();
        // Surrounding spaces are trimmed, so the later add of the bare name counts as a repeat; a
        // new item starts at 0.
        add("  红细胞 ");
        assertEquals("添加项目成功！", ShadowToast.getTextOfLatestToast());
        add("白细胞");
        assertEquals(2, rows());
        assertEquals("红细胞", text(row(0), R.id.tvName));
        assertEquals("0", text(row(0), R.id.tvCount));

        add("红细胞");
        assertEquals("该项目已存在！", ShadowToast.getTextOfLatestToast());
        // An all-space name trims to empty and is refused; the row count stays 2 after both
        // refusals.
        add("   ");
        assertEquals("项目名称为空或异常，请检查后重新输入！", ShadowToast.getTextOfLatestToast());
        assertEquals(2, rows());
    }

    @Test
    public void plusAndMinusCountUnderTheLimitAndNeverBelowZero() throws Exception {
        store("红细胞", 0);
        // Stores a limit of 1 in the FAZHI preferences before start so the activity reads it.
        RuntimeEnvironment.getApplication().getSharedPreferences("FAZHI", Context.MODE_PRIVATE).edit().putInt("Fazhi", 1).commit();
        start();
        row(0).findViewById(R.id.btnAdd).performClick();
        assertEquals("1", text(row(0), R.id.tvCount));
        assertEquals("总数：1", total());
        assertEquals(1, storedCount("红细胞"));

        // At the limit, the second plus is refused with the limit toast, and neither the view nor
        // the database goes past 1.
        row(0).findViewById(R.id.btnAdd).performClick();
        assertEquals("细胞计数已达上限", ShadowToast.getTextOfLatestToast());
        assertEquals("1", text(row(0), R.id.tvCount));
        assertEquals(1, storedCount("红细胞"));

        row(0).findViewById(R.id.btnLess).performClick();
        // Two minuses from 1 leave 0, not -1.
        row(0).findViewById(R.id.btnLess).performClick();
        assertEquals("0", text(row(0), R.id.tvCount));
        assertEquals("总数：0", total());
        assertEquals(0, storedCount("红细胞"));
    }

    @Test
    public void longPressEditsOrDeletesAnItem() throws Exception {
        store("红细胞", 2);
        store("白细胞", 3);
        start();
        longPress(0);
        // The item dialog's positive button opens rename, and its negative button deletes.
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("修改名称", title(dialog()));
        ((EditText) dialog().findViewById(R.id.editName)).setText("血小板");
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("血小板", text(row(0), R.id.tvName));
        assertEquals(2, storedCount("血小板"));

        longPress(0);
        press(DialogInterface.BUTTON_POSITIVE);
        ((EditText) dialog().findViewById(R.id.editName)).setText("白细胞");
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("该项目已存在！", ShadowToast.getTextOfLatestToast());
        assertEquals(2, storedCount("血小板"));

        longPress(1);
        press(DialogInterface.BUTTON_NEGATIVE);
        assertEquals("删除成功！", ShadowToast.getTextOfLatestToast());
        assertEquals(1, rows());
        assertEquals("总数：2", total());
        // After the delete, the total drops from 5 to 2, and -1 shows that the table row is gone.
        assertEquals(-1, storedCount("白细胞"));
    }
}
