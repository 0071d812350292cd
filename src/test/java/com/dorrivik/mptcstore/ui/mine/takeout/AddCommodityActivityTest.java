/*
 * Tests the dish editor in its two modes: adding into category 3 from blank fields, and editing a
 * dish passed in the commodity extra. goods reads a category's dishes back from the server, so
 * each test checks what was stored and not only what the screen shows. The third test runs
 * saveStopsAtTheUpload twice, once offline with no upload token and once after a server reset
 * refuses the token.
 */
package com.dorrivik.mptcstore.ui.mine.takeout;

import android.app.Activity;
import android.content.Intent;

import com.dorrivik.mptcstore.AppTestCase;
import com.dorrivik.mptcstore.R;
import com.dorrivik.mptcstore.been.Commodity;
import com.dorrivik.mptcstore.http.RetrofitFactory;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AddCommodityActivityTest extends AppTestCase {

    /**
     * Calls the list endpoint synchronously with execute and returns the body's data for the given
     * category.
     */
    private static List<Commodity> goods(int categoryId) throws Exception {
        return RetrofitFactory.getInstance(context()).getCommodityList(categoryId).execute().body().getData();
    }

    /**
     * setClass points the caller's intent at the editor and keeps whatever extras the caller put
     * in.
     */
    private static AddCommodityActivity open(Intent extras) {
        return launch(AddCommodityActivity.class, extras.setClass(context(), AddCommodityActivity.class));
    }

    @Test
    public void addSendsFieldsSpecOneYuanAndUploadedImage() throws Exception {
        loginAs(SETTLED_PHONE);
        AddCommodityActivity screen = open(new Intent().putExtra("categoryId", 3));
        type(screen, R.id.et_name, "拍黄瓜");
        type(screen, R.id.et_introl, "蒜香");
        type(screen, R.id.et_pack_price, "0.5");
        type(screen, R.id.et_discout, "9");
        click(screen, R.id.tv_add_spel);
        // The spec dialog takes a name and a price; 12 comes back as a price of 12.0 on the stored
        // spec.
        fillDialog(R.id.et_name, "份", R.id.et_price, "12");
        click(screen, R.id.tv_isonebuy);
        popup(screen, "popupwindow").findViewById(R.id.tv_type1).performClick();
        assertEquals("是", text(screen, R.id.tv_isonebuy));
        // The single grid cell is the add cell; tapping it starts the picker, which returns two
        // images.
        waitFor(() -> screen.mGridView.getChildCount() == 1);
        screen.mGridView.getChildAt(0).performClick();
        pickImages(screen, 2);

        assertEquals("添加成功", toastAfter(() -> click(screen, R.id.tv_right)));
        // The screen finishes some time after the toast, so this waits instead of asserting at
        // once.
        waitFor(screen::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        // The new dish is expected second in category 3, after the seeded one.
        Commodity added = goods(3).get(1);
        assertEquals("拍黄瓜", added.getName());
        assertEquals(12.0, added.getSpce().get(0).getPrice(), 0);
        assertTrue(added.isActivityOneYuan());
        assertEquals(2, added.getImgs().size());
        assertServesPicture(0, added.getImgs().get(0));
        assertServesPicture(1, added.getImgs().get(1));
    }

    @Test
    public void editOpensFilledInAndRefusesDiscountOverTen() throws Exception {
        loginAs(SETTLED_PHONE);
        // The dish comes from the server's category 4 list, so the editor must fill itself from
        // the passed object: its 8.5 discount, its two specs and its one-yuan flag.
        AddCommodityActivity screen = open(new Intent().putExtra("commodity", goods(4).get(0)).putExtra("categoryId", 4));
        assertEquals("柠檬茶", text(screen, R.id.et_name));
        assertEquals("8.5", text(screen, R.id.et_discout));
        assertEquals(2, screen.spce.size());
        assertEquals("否", text(screen, R.id.tv_isonebuy));

        // 12 is over ten, so the save is refused locally; 8 passes and is stored as 8.0.
        type(screen, R.id.et_discout, "12");
        assertEquals("请输入正确折扣", toastAfter(() -> click(screen, R.id.tv_right)));
        type(screen, R.id.et_discout, "8");
        assertEquals("修改成功", toastAfter(() -> click(screen, R.id.tv_right)));
        Commodity saved = goods(4).get(0);
        assertEquals(8.0, saved.getPriceDiscount(), 0);
        // Editing without touching the pictures keeps the dish's single image.
        assertEquals(1, saved.getImgs().size());
    }

    /** Fills in a new dish with one picture and saves: the upload stops the save with a message. */
    private static void saveStopsAtTheUpload(AddCommodityActivity screen) throws Exception {
        type(screen, R.id.et_name, "拍黄瓜");
        type(screen, R.id.et_introl, "蒜香");
        type(screen, R.id.et_pack_price, "0.5");
        click(screen, R.id.tv_add_spel);
        fillDialog(R.id.et_name, "份", R.id.et_price, "12");
        waitFor(() -> screen.mGridView.getChildCount() == 1);
        screen.mGridView.getChildAt(0).performClick();
        pickImages(screen, 1);
        assertEquals("图片上传失败，请稍后再试", toastAfter(() -> click(screen, R.id.tv_right)));
        // A dialog still showing or a finished screen would mean the failed upload was not
        // handled.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(screen.isFinishing());
    }

    @Test
    public void uploadWithoutTokenOrFailingStopsTheSaveWithAMessage() throws Exception {
        loginAs(SETTLED_PHONE);
        // no network: the upload token never comes
        offline(() -> saveStopsAtTheUpload(open(new Intent().putExtra("categoryId", 3))));
        AddCommodityActivity screen = open(new Intent().putExtra("categoryId", 3));
        // Waiting for uploadPhoto makes sure the token arrived before the reset makes it stale;
        // without the wait this case could repeat the offline one.
        waitFor(() -> ReflectionHelpers.getField(screen, "uploadPhoto") != null);
        server.reset(); // the upload token has expired: every upload is refused
        saveStopsAtTheUpload(screen);
    }
}
