/*
 * Robolectric tests of the category manager for the settled owner. The first test adds, renames,
 * drags and deletes categories, checking each step on the screen and in the order the server
 * returns. The second makes a reorder fail and checks that the rows go back, so a later rename
 * changes the category shown. The names helper reads the server list, and the touch helper feeds
 * drag gestures through the activity.
 */
package com.dorrivik.mptcstore.ui.mine.classmanager;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.dorrivik.mptcstore.AppTestCase;
import com.dorrivik.mptcstore.R;
import com.dorrivik.mptcstore.been.ClassListItem;
import com.dorrivik.mptcstore.http.RetrofitFactory;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;

public class ClassManagerActivityTest extends AppTestCase {

    /**
     * Returns the category names in the order the server returns them.
     */
    private static List<String> names() throws Exception {
        List<String> out = new ArrayList<>();
        for (ClassListItem c : RetrofitFactory.getInstance(context()).getClassList().execute().body().getData()) {
            out.add(c.getName());
        }
        return out;
    }

    /**
     * Builds an event at the centre of the view in screen coordinates and dispatches it through
     * the activity, so the DragListView gets it as part of a gesture.
     */
    private static void touch(ClassManagerActivity screen, int action, View at) {
        int[] xy = new int[2];
        at.getLocationOnScreen(xy);
        MotionEvent e = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action,
                xy[0] + at.getWidth() / 2f, xy[1] + at.getHeight() / 2f, 0);
        screen.dispatchTouchEvent(e);
    }

    @Test
    public void addRenameReorderAndDeleteCategories() throws Exception {
        loginAs(SETTLED_PHONE);
        ClassManagerActivity screen = launch(ClassManagerActivity.class);
        DragListView list = screen.mListView;
        // The settled owner starts with four categories.
        waitFor(() -> list.getCount() == 4);

        click(screen, R.id.iv_add_class);
        assertEquals("添加成功", toastAfter(() -> fillDialog(R.id.et_msg, "汤品")));
        waitFor(() -> list.getCount() == 5);

        // Clicking a row's name opens the rename dialog for that row.
        list.getChildAt(0).findViewById(R.id.dl_plugin_name).performClick();
        fillDialog(R.id.et_msg, "今日推荐");
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals("今日推荐", screen.list.get(0).getName());

        // drag 饮品 (row 3) by its handle onto row 0
        touch(screen, MotionEvent.ACTION_DOWN, list.getChildAt(3).findViewById(R.id.dl_plugin_move));
        // Down on row 3's handle, a move over row 0 and up over row 0 make one drag.
        touch(screen, MotionEvent.ACTION_MOVE, list.getChildAt(0));
        touch(screen, MotionEvent.ACTION_UP, list.getChildAt(0));
        // the rows swap at once; the reload after the server answer refills the server order too
        waitFor(() -> screen.noChageList.size() == 5 && "饮品".equals(screen.noChageList.get(0).getName()));
        // The dragged category goes first and the others shift down one place, so the server order
        // is 饮品, 今日推荐, 招牌主食, 小吃凉菜, 汤品.
        assertEquals("[饮品, 今日推荐, 招牌主食, 小吃凉菜, 汤品]", names().toString());

        // Row 4 holds 汤品, the category added earlier.
        confirm(list.getChildAt(4), R.id.iv_remove);
        waitFor(() -> list.getCount() == 4);
        assertEquals("[饮品, 今日推荐, 招牌主食, 小吃凉菜]", names().toString());
    }

    @Test
    public void aRefusedReorderPutsTheRowsBackSoARenameHitsTheRowShown() throws Exception {
        loginAs(SETTLED_PHONE);
        ClassManagerActivity screen = launch(ClassManagerActivity.class);
        DragListView list = screen.mListView;
        waitFor(() -> list.getCount() == 4);
        // After the reset the session is gone, so the reorder request is answered with the login
        // message.
        server.reset();
        touch(screen, MotionEvent.ACTION_DOWN, list.getChildAt(3).findViewById(R.id.dl_plugin_move));
        touch(screen, MotionEvent.ACTION_MOVE, list.getChildAt(0));
        assertEquals("登录体验更多功能", toastAfter(() -> touch(screen, MotionEvent.ACTION_UP, list.getChildAt(0))));

        // Logging in again makes the rename below succeed.
        loginAs(SETTLED_PHONE);
        list.getChildAt(0).findViewById(R.id.dl_plugin_name).performClick();
        fillDialog(R.id.et_msg, "今日推荐");
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        List<String> shown = new ArrayList<>();
        screen.list.forEach(c -> shown.add(c.getName()));
        // The local order must equal the server order, which shows the refused drag was undone
        // before the rename.
        assertEquals(names(), shown);
    }
}
