/*
 * Exercises SettledActivity, the form a shop fills in to be admitted: photo capture and upload,
 * saving a draft, submitting for approval and refusing an incomplete submission. The static
 * helpers are shared with other test classes: form opens the screen with a record built from JSON,
 * and info reads back from the backend what the screen sent. Photo tests grant camera and storage
 * permissions before the form opens. They then go through photo, which drives a slot's popup and
 * returns the Intent the screen started.
 */
package com.dorrivik.mptcstore.ui.login;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;

import com.dorrivik.mptcstore.AppTestCase;
import com.dorrivik.mptcstore.R;
import com.dorrivik.mptcstore.been.SettledStatus;
import com.dorrivik.mptcstore.http.RetrofitFactory;
import com.google.gson.Gson;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.InputStream;
import java.net.URL;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SettledActivityTest extends AppTestCase {

    /** The onboarding record the backend keeps for the logged-in account. */
    public static SettledStatus info() throws Exception {
        // execute() runs the request on the calling thread, so the record is available as soon as
        // this returns; callers log in first so it is their account's record.
        return RetrofitFactory.getInstance(context()).getSettledStatusInfo().execute().body().getData();
    }

    /** The form as opened with a record (JSON of a SettledStatus). */
    public static SettledActivity form(String record) {
        // Gson's fromJson reads leniently, which is why records such as
        // {settledGuideRecord:[1701]} can leave the key unquoted; fields the JSON omits keep their
        // defaults.
        return launch(SettledActivity.class, new Intent(context(), SettledActivity.class)
                .putExtra("settledStatus", new Gson().fromJson(record, SettledStatus.class)));
    }

    /** Taps a photo slot, then a popup entry; answers the picker or camera the screen started. */
    private static Intent photo(SettledActivity form, int slot, int source) {
        // The slot is clicked first because the entry is looked up in the latest popup the
        // application showed.
        click(form, slot);
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(source).performClick();
        // getNextStartedActivity takes the Intent off Robolectric's queue, so each call answers
        // the one start that followed this click.
        return shadowOf(form).getNextStartedActivity();
    }

    @Test
    public void photosAreCompressedUploadedAndServedBack() throws Exception {
        loginAs("13800001000");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        SettledActivity form = form("{settledGuideRecord:[1701,1801,2102]}");
        offerImages(1);
        // One gallery answer, the media item with id 7, serves both gallery slots.
        Intent picked = new Intent().setData(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "7"));
        // the upload token (qn_upload) has come: uploads can start
        waitFor(() -> ReflectionHelpers.getField(form, "uploadPhoto") != null);
        // ID card front and licence from the gallery, the back from the camera
        Intent gallery = photo(form, R.id.iv_dutyCardFront, R.id.photo_pop_select);
        assertEquals(Intent.ACTION_PICK, gallery.getAction());
        shadowOf(form).receiveResult(gallery, Activity.RESULT_OK, picked);
        // Waiting for the slot's warning icon to hide keeps the three uploads in sequence;
        // iv_img_warn1, 2 and 3 belong to the front, back and licence slots in that order.
        waitFor(() -> form.findViewById(R.id.iv_img_warn1).getVisibility() == View.GONE);
        Intent camera = photo(form, R.id.iv_dutyCardReverse, R.id.photo_pop_take);
        // the camera app writes to the file behind the screen's "output" Uri
        assertEquals("/external/image/photo.png", ((Uri) camera.getParcelableExtra("output")).getPath());
        // The test acts as the camera app: it writes the PNG to that same file, then answers
        // RESULT_OK with no data, so the screen has to read the image from its own output Uri.
        png(new File(Environment.getExternalStorageDirectory(), "image/photo.png"), 0);
        shadowOf(form).receiveResult(camera, Activity.RESULT_OK, null);
        waitFor(() -> form.findViewById(R.id.iv_img_warn2).getVisibility() == View.GONE);
        shadowOf(form).receiveResult(photo(form, R.id.iv_licenseImg, R.id.photo_pop_select), Activity.RESULT_OK, picked);
        waitFor(() -> form.findViewById(R.id.iv_img_warn3).getVisibility() == View.GONE);

        // Saving sends the three photo URLs; info() then returns them as the backend stored them.
        assertEquals("保存成功", toastAfter(() -> click(form, R.id.tv_right)));
        SettledStatus sent = info();
        for (String url : new String[]{sent.getDutyCardFront(), sent.getDutyCardReverse(), sent.getLicenseImg()}) {
            assertTrue(url, url.startsWith("http://127.0.0.1:" + server.port() + "/files/shop/1/icon_"));
            try (InputStream in = new URL(url).openStream()) {
                byte[] head = new byte[2];
                assertEquals(2, in.read(head));
                // ImageCompress made a JPEG copy of the PNG
                assertEquals(0xFFD8, ((head[0] & 0xFF) << 8) | (head[1] & 0xFF));
            }
        }
    }

    @Test
    public void draftIsSavedUncheckedAndReopensAfterLogin() throws Exception {
        loginAs("13800001000");
        SettledActivity form = launch(SettledActivity.class);
        type(form, R.id.et_shop_name, "河坊茶馆");
        type(form, R.id.et_person_name, "周一");
        assertEquals("保存成功", toastAfter(() -> click(form, R.id.tv_right)));
        assertFalse(form.isFinishing());

        // A fresh password login after the save routes back to the form and carries the stored
        // record with status 1101, not the 1201 a submission gives.
        Intent next = started(logIn("13800001000", PASSWORD), SettledActivity.class);
        assertEquals(1101, ((SettledStatus) next.getSerializableExtra("settledStatus")).getSettledStatus());
        // Relaunching with that Intent shows that the form refills its fields from the record.
        SettledActivity reopened = launch(SettledActivity.class, next);
        assertEquals("河坊茶馆", text(reopened, R.id.et_shop_name));
        assertEquals("周一", text(reopened, R.id.et_person_name));
    }

    @Test
    public void submitIsUnderReviewAndLoginRoutesToStatus() throws Exception {
        loginAs("13800001301");
        SettledActivity form = launch(SettledActivity.class,
                new Intent(context(), SettledActivity.class).putExtra("settledStatus", info()));
        assertEquals("提交成功，请等待审核", toastAfter(() -> click(form, R.id.iv_commit)));
        SettledStatusActivity status = opened(form, SettledStatusActivity.class);
        assertTrue(form.isFinishing());
        assertEquals("信息正在审核中", text(status, R.id.tv_status));
        SettledStatus sent = info();
        // Submitting moves the stored record to status 1201, the status that routes a login to
        // SettledStatusActivity.
        assertEquals(1201, sent.getSettledStatus());
        assertEquals("39.9219", sent.getLatitude());
        assertEquals("116.4436", sent.getLongitude());

        started(logIn("13800001301", PASSWORD), SettledStatusActivity.class);
    }

    @Test
    public void submitNamesTheFirstMissingField() throws Exception {
        loginAs("13800001000");
        SettledActivity form = launch(SettledActivity.class);
        type(form, R.id.et_shop_name, "河坊茶馆");
        // Only the shop name is filled, and the message asks for the shop address.
        assertEquals("请选择店铺地址", toastAfter(() -> click(form, R.id.iv_commit)));
        assertEquals(1000, info().getSettledStatus());
    }

    @Test
    public void photoWithoutUploadTokenIsRefusedWithAMessage() throws Exception {
        loginAs("13800001000");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        offline(() -> { // no network: the upload token never comes
            SettledActivity form = form("{settledGuideRecord:[1701]}");
            offerImages(1);
            Intent gallery = photo(form, R.id.iv_dutyCardFront, R.id.photo_pop_select);
            Intent picked = new Intent().setData(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "7"));
            // The refusal is raised while the result is handled, so toastAfter wraps receiveResult
            // itself.
            assertEquals("图片上传失败，请稍后再试", toastAfter(() -> shadowOf(form).receiveResult(gallery, Activity.RESULT_OK, picked)));
            assertEquals(View.VISIBLE, form.findViewById(R.id.iv_img_warn1).getVisibility());
        });
    }
}
