/*
 * Robolectric tests of the group-buy deal editor, opened with an objId extra where 0 means a new
 * deal. The first test opens deal 4 before it exists, adds the deal with every field set, then
 * retries the failed load, edits and saves it. It then checks the stored deal and its pictures.
 * The second test shows that a missing upload token or a refused upload stops the save with a
 * message.
 */
package com.dorrivik.mptcstore.ui.mine.groupbuy;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.dorrivik.core.widget.EmptyView;
import com.dorrivik.mptcstore.AppTestCase;
import com.dorrivik.mptcstore.R;
import com.dorrivik.mptcstore.been.GBCommodityDetail;
import com.dorrivik.mptcstore.http.RetrofitFactory;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class AddGroupbuyCommodityActivityTest extends AppTestCase {

    /**
     * The objId extra selects the deal to load; the tests pass 0 to add a new one.
     */
    private static AddGroupbuyCommodityActivity open(int objId) {
        return launch(AddGroupbuyCommodityActivity.class,
                new Intent(context(), AddGroupbuyCommodityActivity.class).putExtra("objId", objId));
    }

    /**
     * Opens the yes/no popup of the field and picks the first choice.
     */
    private static void yes(AddGroupbuyCommodityActivity screen, int id) {
        click(screen, id);
        click(popup(screen, "popupwindow"), R.id.tv_type1);
    }

    /** Opens the CustomDatePicker of the field, drags its year column a year on if asked, confirms. */
    private static String pickTime(AddGroupbuyCommodityActivity screen, int id, boolean nextYear) {
        click(screen, id);
        // The picker view is the first child of the dialog's content; its second child holds the
        // columns, and the year column comes first.
        ViewGroup picker = (ViewGroup) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
        View year = ((ViewGroup) picker.getChildAt(1)).getChildAt(0);
        float y = year.getHeight() / 2f;
        // Down at the column's middle, then moves of 30 pixels and a further third of its height
        // upward; with nextYear false the array is empty and no touch is sent.
        float[] drag = nextYear ? new float[]{y, y - 30, y - 30 - year.getHeight() / 3f} : new float[0];
        for (int i = 0; i < drag.length; i++) {
            year.dispatchTouchEvent(MotionEvent.obtain(0, 0, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, year.getWidth() / 2f, drag[i], 0));
        }
        ((ViewGroup) picker.getChildAt(0)).getChildAt(1).performClick();
        return text(screen, id);
    }

    @Test
    public void addWithEveryFieldThenAFailedEditLoadRetriesAndSaves() throws Exception {
        loginAs(SETTLED_PHONE);
        // opened for the item about to be added: its load fails and the empty view offers a retry
        AddGroupbuyCommodityActivity later = open(4);
        // Deal 4 does not exist yet, so its load fails and the empty view shows its error mode.
        waitFor(() -> later.mEmptyView.getCurrentMode() == EmptyView.MODE_ERROR);

        AddGroupbuyCommodityActivity screen = open(0);
        type(screen, R.id.et_name, "午市套餐");
        click(screen, R.id.tv_add_spel);
        fillDialog(R.id.et_name, "牛肉面", R.id.et_num, "2", R.id.et_price, "22");
        // The total shows the entered price of 22, not 2 × 22, as 22.0.
        assertEquals("22.0", text(screen, R.id.tv_priceTotal));
        click(screen, R.id.tv_add_info);
        fillDialog(R.id.et_name, "仅限午市");
        type(screen, R.id.et_priceDiscount, "19.9");
        type(screen, R.id.et_numTotal, "30");
        yes(screen, R.id.tv_reserve);
        yes(screen, R.id.tv_isonebuy);
        yes(screen, R.id.tv_spike);
        click(screen, R.id.iv_recommend);
        click(screen, R.id.tv_useDate);
        // Unticking boxes 6 and 7 leaves Monday to Friday, stored below as 1,1,1,1,1,0,0.
        click(popup(screen, "popupwindow2"), R.id.checkbox_6, R.id.checkbox_7, R.id.tv_ok);
        assertEquals("周一、周二、周三、周四、周五", text(screen, R.id.tv_useDate));
        String begin = pickTime(screen, R.id.tv_spikeBeginTime, false);
        // Both times share one format, so a later end time also compares greater as a string.
        assertTrue(pickTime(screen, R.id.tv_spikeEndTime, true).compareTo(begin) > 0);
        // The first grid cell opens the picture picker.
        screen.mGridView.getChildAt(0).performClick();
        pickImages(screen, 2);
        assertEquals("添加成功", toastAfter(() -> click(screen, R.id.tv_right)));

        // Clicking the error view retries the load, which now finds the deal just added as 4.
        later.mEmptyView.performClick();
        waitFor(() -> later.mEmptyView.getVisibility() == View.GONE);
        assertEquals("午市套餐", text(later, R.id.et_name));
        // The begin time chosen earlier comes back unchanged from the server.
        assertEquals(begin, text(later, R.id.tv_spikeBeginTime));
        assertEquals("周一、周二、周三、周四、周五", text(later, R.id.tv_useDate));
        type(later, R.id.et_numTotal, "20");
        assertEquals("修改成功", toastAfter(() -> click(later, R.id.tv_right)));
        GBCommodityDetail saved = RetrofitFactory.getInstance(context()).getGBCommodityDetail(4).execute().body().getData();
        assertEquals(20, saved.getNumTotal());
        assertEquals(Arrays.asList(1, 1, 1, 1, 1, 0, 0), saved.getUseDate());
        assertTrue(saved.isRecommend() && saved.isReserve() && saved.isActivityOneYuan() && saved.isSpike());
        // The goods line keeps the number 2 entered in the dialog.
        assertEquals(2, saved.getGoods().get(0).getNumber());
        assertEquals(2, saved.getImgs().size());
        // Both uploaded pictures must be served at their stored addresses.
        assertServesPicture(0, saved.getImgs().get(0));
        assertServesPicture(1, saved.getImgs().get(1));
    }

    /** Fills in a new deal with one picture and saves: the upload stops the save with a message. */
    private static void saveStopsAtTheUpload(AddGroupbuyCommodityActivity screen) throws Exception {
        type(screen, R.id.et_name, "午市套餐");
        click(screen, R.id.tv_add_spel);
        fillDialog(R.id.et_name, "牛肉面", R.id.et_num, "2", R.id.et_price, "22");
        click(screen, R.id.tv_add_info);
        fillDialog(R.id.et_name, "仅限午市");
        type(screen, R.id.et_priceDiscount, "19.9");
        type(screen, R.id.et_numTotal, "30");
        screen.mGridView.getChildAt(0).performClick();
        pickImages(screen, 1);
        assertEquals("图片上传失败，请稍后再试", toastAfter(() -> click(screen, R.id.tv_right)));
        // The progress dialog of the save is closed again after the failure.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void uploadWithoutTokenOrFailingStopsTheSaveWithAMessage() throws Exception {
        loginAs(SETTLED_PHONE);
        // no network: the upload token never comes
        offline(() -> saveStopsAtTheUpload(open(0)));
        AddGroupbuyCommodityActivity screen = open(0);
        // The uploader field is set once the upload token has arrived.
        waitFor(() -> ReflectionHelpers.getField(screen, "uploadPhoto") != null);
        server.reset(); // the upload token has expired: every upload is refused
        saveStopsAtTheUpload(screen);
    }
}
