/*
 * Checks the messages tab and the system notices screen. The tab lists a first page of ten
 * messages and loads three more on scrolling to the bottom. Unread messages show a visible tv_read
 * dot. The tab's more link opens MessageActivity for system notices only.
 */
package com.dorrivik.mptcstore.ui.mian;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.dorrivik.mptcstore.AppTestCase;
import com.dorrivik.mptcstore.R;
import com.dorrivik.mptcstore.ui.message.MessageActivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

public class MessageFragmentTest extends AppTestCase {

    private static int dot(RecyclerView list, int i) {
        // Returns the visibility of row i's unread dot: VISIBLE for unread, GONE for read.
        return row(list, i).findViewById(R.id.tv_read).getVisibility();
    }

    @Test
    public void messagesPageWithUnreadDotsAndOpenSystemNotices() throws Exception {
        MainActivity main = startMain(1301);
        click(main, R.id.radio_message);
        View root = shown(main).getView();
        RecyclerView list = root.findViewById(R.id.mRecyclerView);
        // Rows load asynchronously, so the count is awaited.
        waitFor(() -> rows(list) == 10);
        assertEquals("团购券已核销", text(row(list, 0), R.id.messageTitle));
        assertEquals("团购券 860100000002 已核销成功。", text(row(list, 0), R.id.tv_messageRecord));
        assertEquals(View.VISIBLE, dot(list, 0));
        assertEquals(View.GONE, dot(list, 3));
        scrollToBottom(root.findViewById(R.id.mScrollView));
        // Scrolling to the bottom fetches the next page, taking the list from 10 to 13 rows.
        waitFor(() -> rows(list) == 13);
        assertEquals("系统维护", text(row(list, 10), R.id.messageTitle));
        assertEquals(View.VISIBLE, dot(list, 10));
        assertEquals(View.GONE, dot(list, 11));

        root.findViewById(R.id.tv_more).performClick();
        Intent open = started(main, MessageActivity.class);
        // The default passed here is true, so reading false shows the screen set the extra itself.
        assertFalse(open.getBooleanExtra("orderMsg", true));
        MessageActivity notices = launch(MessageActivity.class, open);
        assertEquals("系统通知", text(notices, R.id.tv_title));
        RecyclerView system = notices.findViewById(R.id.mRecyclerView);
        waitFor(() -> rows(system) == 5);
        assertEquals("平台公告", text(row(system, 0), R.id.messageTitle));
        assertEquals(View.GONE, dot(system, 0)); // read once the tab listed it
        assertEquals("入驻成功", text(row(system, 4), R.id.messageTitle));
    }
}
