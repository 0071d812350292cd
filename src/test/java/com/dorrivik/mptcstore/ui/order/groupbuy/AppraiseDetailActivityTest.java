/*
 * Follows a group-buy review from the order detail screen. The detail's button opens the review
 * screen, which fills reviewer, time, rating and text from the server. Its two images open the
 * zoom viewer at the tapped position, and saving from the viewer writes a file named after the
 * image address and reports success by toast. A second test resets the shared server after login,
 * so the detail request carries no valid session.
 */
package com.dorrivik.mptcstore.ui.order.groupbuy;

import android.content.Intent;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.dorrivik.core.ui.ZoomImageActivity;
import com.dorrivik.core.utils.Tools;
import com.dorrivik.mptcstore.AppTestCase;
import com.dorrivik.mptcstore.R;

import org.junit.Test;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class AppraiseDetailActivityTest extends AppTestCase {

    @Test
    public void reviewFromTheGroupBuyDetailZoomsAndSavesItsImages() throws Exception {
        loginAs(SETTLED_PHONE);
        GroupBuyOrderDetailActivity detail = launch(GroupBuyOrderDetailActivity.class,
                new Intent(context(), GroupBuyOrderDetailActivity.class).putExtra("orderNo", "TG20240529002"));
        // The button appears only once the order has loaded, so the test waits for it before
        // clicking.
        waitFor(() -> detail.tvBtn.getVisibility() == View.VISIBLE);
        click(detail, R.id.tv_btn);
        AppraiseDetailActivity review = opened(detail, AppraiseDetailActivity.class);
        waitFor(() -> text(review, R.id.tv_name).equals("曹先生"));
        assertEquals("2024-05-29 21:00", text(review, R.id.tv_time));
        // The rating bar and the grade label must both show the half-point score 3.5.
        assertEquals(3.5f, review.mRatingBar.getRating(), 0f);
        assertEquals("3.5分", text(review, R.id.tv_grade));
        assertEquals("菜品不错，就是周末人多需要排队。", text(review, R.id.tv_appraise));
        // Tapping grid child 1 below needs both images bound, so the wait covers the grid's child
        // count as well as the avatar.
        waitFor(() -> review.ivIcon.getDrawable() != null && review.mGridView.getChildCount() == 2);

        review.mGridView.getChildAt(1).findViewById(R.id.iv_icon).performClick();
        ZoomImageActivity zoom = opened(review, ZoomImageActivity.class);
        // The second image was tapped, so the viewer opens on it and titles it 2/2; paging to item
        // 0 changes the title to 1/2.
        assertEquals("2/2", text(zoom, com.dorrivik.core.R.id.ic_title));
        ((ViewPager) zoom.findViewById(com.dorrivik.core.R.id.zoom_viewpager)).setCurrentItem(0);
        assertEquals("1/2", text(zoom, com.dorrivik.core.R.id.ic_title));

        String url = zoom.getIntent().getStringArrayListExtra("picarray").get(0);
        // The expected path joins the store path, the external storage directory and the image's
        // file name. It must not exist before the save, so the length check afterwards proves the
        // save wrote it.
        File saved = new File(Tools.storePath + "/" + Environment.getExternalStorageDirectory() + "/review-image-0003-c92d5a6e.png");
        assertFalse(saved.exists());
        assertEquals("保存成功", toastAfter(() -> click(zoom, com.dorrivik.core.R.id.image_save)));
        assertTrue(saved.length() > 0);

        // a short address is saved under its own file name too
        String shortUrl = url.substring(0, url.indexOf("/files/") + 7) + "seed/tg-1.png";
        ZoomImageActivity one = launch(ZoomImageActivity.class, new Intent(context(), ZoomImageActivity.class)
                .putStringArrayListExtra("picarray", new ArrayList<>(Collections.singletonList(shortUrl))));
        assertEquals("保存成功", toastAfter(() -> click(one, com.dorrivik.core.R.id.image_save)));
        assertTrue(new File(Tools.storePath + "/" + Environment.getExternalStorageDirectory() + "/tg-1.png").length() > 0);
    }

    @Test
    public void aFailedGroupBuyDetailSaysSo() throws Exception {
        loginAs(SETTLED_PHONE);
        // Resetting the shared server clears every login token, so the detail request arrives
        // without a session and the screen's toast asks the user to log in.
        server.reset();
        assertEquals("登录体验更多功能", toastAfter(() -> launch(GroupBuyOrderDetailActivity.class,
                new Intent(context(), GroupBuyOrderDetailActivity.class).putExtra("orderNo", "TG20240529002"))));
    }
}
