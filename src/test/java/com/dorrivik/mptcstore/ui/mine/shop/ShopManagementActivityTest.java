/*
 * Covers the shop profile screen opened from the main screen. It edits every field, sets the logo
 * from the camera, picks a sub-type on the type screen and edits the environment photo grid. After
 * the save it checks the server, a relaunched screen and the main screen's fragment. Camera and
 * storage permissions are granted before any photo work, and the camera is faked with a PNG
 * written where the capture intent asked. The second test covers an upload with no token because
 * the network is off, and one refused after a server reset.
 */
package com.dorrivik.mptcstore.ui.mine.shop;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.text.InputType;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.dorrivik.mptcstore.AppTestCase;
import com.dorrivik.mptcstore.R;
import com.dorrivik.mptcstore.been.ShopInfo;
import com.dorrivik.mptcstore.http.RetrofitFactory;
import com.dorrivik.mptcstore.ui.mian.MainActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ShopManagementActivityTest extends AppTestCase {

    /**
     * Opens a plain HTTP connection and returns its status code; it is used to check that the
     * saved logo URL can be fetched.
     */
    private static int served(String url) throws Exception {
        return ((HttpURLConnection) new URL(url).openConnection()).getResponseCode();
    }

    @Test
    public void editedProfileIsSavedAndShownByScreenAndSummary() throws Exception {
        loginAs(SETTLED_PHONE);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity main = launch(MainActivity.class);
        // The fragment in main_frame is kept so its mShopInfo can be compared with the saved logo
        // at the end.
        Fragment mine = main.getSupportFragmentManager().findFragmentById(R.id.main_frame);
        click(main, R.id.tv_shop_mananger);
        ShopManagementActivity shop = opened(main, ShopManagementActivity.class);
        // Waiting for the seeded phone number makes sure the profile has loaded before anything is
        // edited over it.
        waitFor(() -> text(shop, R.id.tv_phone).equals("0571-88886666"));

        // logo: the camera writes the photo where it was told (photo1.png) and answers OK without data
        click(shop, R.id.iv_logo);
        popup(shop, "popupwindow").findViewById(R.id.photo_pop_take).performClick();
        Intent camera = shadowOf(shop).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        assertTrue(camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT).toString().endsWith("/image/photo1.png"));
        // The file must exist before the OK result is delivered, because the result carries no
        // data and only the path named in the intent leads to the photo.
        png(new File(Environment.getExternalStorageDirectory(), "image/photo1.png"), 0);
        shadowOf(shop).receiveResult(camera, Activity.RESULT_OK, null);
        // Editing continues only once the latest dialog has closed after the logo step.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());

        click(shop, R.id.tv_phone);
        fillDialog(R.id.et_msg, "0571-12345678");
        click(shop, R.id.tv_person_of_price);
        TextView price = ShadowDialog.getLatestDialog().findViewById(R.id.et_msg);
        // Masking with TYPE_MASK_CLASS compares only the input class and ignores variation and
        // flag bits, so this checks that the per-person price field takes numbers.
        assertEquals(InputType.TYPE_CLASS_NUMBER, price.getInputType() & InputType.TYPE_MASK_CLASS);
        fillDialog(R.id.et_msg, "60");
        click(shop, R.id.tv_send_price);
        fillDialog(R.id.et_msg, "25");
        click(shop, R.id.tv_start_time);
        TimePicker time = popup(shop, "popupwindow2").findViewById(R.id.time_picker_start);
        // 8 and 5 are expected back as "08:05" after the relaunch, which checks zero padding of
        // both parts.
        time.setHour(8);
        time.setMinute(5);
        popup(shop, "popupwindow2").findViewById(R.id.tv_ok).performClick();
        // self delivery asks for its fee
        click(shop, R.id.tv_send_type);
        popup(shop, "popupwindow2").findViewById(R.id.tv_type1).performClick();
        // The fee 6 reappears as "6.0" in the delivery text after the relaunch.
        fillDialog(R.id.et_msg, "6");

        // sub-type: a second category's children, then one of them
        click(shop, R.id.tv_busines_type);
        ThreeShopTypeActivity types = opened(shop, ThreeShopTypeActivity.class);
        RecyclerView kinds = types.findViewById(R.id.tyRecyclerView);
        RecyclerView children = types.findViewById(R.id.mRecyclerView);
        // The three children belong to the first category; after the second category is tapped the
        // list must change to its two children, the first named KTV.
        waitFor(() -> rows(children) == 3);
        row(kinds, 1).performClick();
        waitFor(() -> rows(children) == 2 && text(row(children, 0), R.id.tv_name).equals("KTV"));
        row(children, 0).performClick();
        // returnResult hands the picked type back to the shop screen, which later shows KTV as the
        // business type.
        returnResult(shop, types);

        // environment photos: 2 seeded + 8 picked reach the limit of 10
        GridView grid = shop.findViewById(R.id.mGridView);
        // Three cells are the two seeded photos plus the add cell at index 2; after eight picks
        // there are eleven, with the add cell at index 10.
        waitFor(() -> grid.getChildCount() == 3);
        grid.getChildAt(2).performClick();
        pickImages(shop, 8);
        waitFor(() -> grid.getChildCount() == 11);
        assertEquals("最多只能上传10张", toastAfter(() -> grid.getChildAt(10).performClick()));
        // drop the first seeded photo and the last six picks: pictures 0 and 1 follow the other one
        for (int at : new int[]{0, 3, 3, 3, 3, 3, 3}) {
            // Each deletion waits for the grid to shrink by one, because each index refers to the
            // current grid. Removing index 0 leaves seed 2 first and picks 0 to 7 at indexes 1 to
            // 8; removing index 3 six times drops picks 2 to 7 and leaves seed 2 with picks 0 and
            // 1.
            int before = grid.getChildCount();
            grid.getChildAt(at).findViewById(R.id.tv_photo_delete).performClick();
            waitFor(() -> grid.getChildCount() == before - 1);
        }

        // The save must finish the screen on success; its result is then passed back to the main
        // screen.
        assertEquals("保存成功", toastAfter(() -> click(shop, R.id.tv_right)));
        assertTrue(shop.isFinishing());
        returnResult(main, shop);

        // The profile is fetched again straight from the server, not from any screen.
        ShopInfo saved = RetrofitFactory.getInstance(context()).getShopInfo().execute().body().getData();
        assertEquals(3, saved.getEnvironmentImg().size());
        // The kept seed keeps its stored path, and the two picks follow it as uploaded pictures 0
        // and 1.
        assertTrue(saved.getEnvironmentImg().get(0).endsWith("/seed/env-2.png"));
        assertServesPicture(0, saved.getEnvironmentImg().get(1));
        assertServesPicture(1, saved.getEnvironmentImg().get(2));
        assertEquals(200, served(saved.getLogo()));
        // The fragment's copy of the shop info is updated after the returned result, so this waits
        // until its logo matches the saved one.
        waitFor(() -> saved.getLogo().equals(ReflectionHelpers.<ShopInfo>getField(mine, "mShopInfo").getLogo()));

        ShopManagementActivity again = launch(ShopManagementActivity.class);
        waitFor(() -> text(again, R.id.tv_phone).equals("0571-12345678"));
        assertEquals("08:05", text(again, R.id.tv_start_time));
        assertEquals("KTV", text(again, R.id.tv_busines_type));
        // The display formats differ by field: the per-person price is shown as typed after two
        // spaces, and the delivery price and fee as decimals.
        assertEquals("￥  60", text(again, R.id.tv_person_of_price));
        assertEquals("商家配送￥6.0", text(again, R.id.tv_send_type));
        assertEquals("￥ 25.0", text(again, R.id.tv_send_price));
        // Four adapter items are the three saved photos plus the add cell.
        assertEquals(4, ((GridView) again.findViewById(R.id.mGridView)).getAdapter().getCount());
    }

    @Test
    public void uploadsWithoutTokenOrFailingStopWithAMessage() throws Exception {
        loginAs(SETTLED_PHONE);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        offline(() -> { // no network: the upload token never comes
            ShopManagementActivity shop = launch(ShopManagementActivity.class);
            click(shop, R.id.iv_logo);
            popup(shop, "popupwindow").findViewById(R.id.photo_pop_take).performClick();
            Intent camera = shadowOf(shop).getNextStartedActivity();
            png(new File(Environment.getExternalStorageDirectory(), "image/photo1.png"), 0);
            // The camera result is delivered while offline, so the failure toast is expected at
            // the moment the result arrives.
            assertEquals("图片上传失败，请稍后再试", toastAfter(() -> shadowOf(shop).receiveResult(camera, Activity.RESULT_OK, null)));
        });

        loginAs(SETTLED_PHONE);
        ShopManagementActivity shop = launch(ShopManagementActivity.class);
        GridView grid = shop.findViewById(R.id.mGridView);
        // Waiting until uploadPhoto is set makes sure the token was fetched before the server
        // reset makes it stale.
        waitFor(() -> grid.getChildCount() == 3 && ReflectionHelpers.getField(shop, "uploadPhoto") != null);
        server.reset(); // the upload token has expired: every upload is refused
        grid.getChildAt(2).performClick();
        pickImages(shop, 1);
        // Here the failing upload happens on save: afterwards no dialog may be left showing and
        // the screen must stay open.
        assertEquals("图片上传失败，请稍后再试", toastAfter(() -> click(shop, R.id.tv_right)));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(shop.isFinishing());
    }
}
