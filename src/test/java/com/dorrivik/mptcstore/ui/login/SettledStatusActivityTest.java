/*
 * Covers SettledStatusActivity, which shows the outcome for an account's submitted form. While the
 * form awaits approval, the button dials support. After a refusal, the screen shows the backend's
 * remark, and the button reopens SettledActivity filled with the stored record, with warning icons
 * on the fields the record flags.
 */
package com.dorrivik.mptcstore.ui.login;

import android.Manifest;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.dorrivik.mptcstore.AppTestCase;
import com.dorrivik.mptcstore.R;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class SettledStatusActivityTest extends AppTestCase {

    @Test
    public void underReviewCallsTheSupportPhone() throws Exception {
        loginAs("13800001201");
        SettledStatusActivity status = launch(SettledStatusActivity.class,
                new Intent(context(), SettledStatusActivity.class).putExtra("settleStatus", 1201));
        assertEquals("联系客服", text(status, R.id.tv_button));
        // CALL_PHONE is granted before the tap so the screen can start ACTION_CALL directly.
        shadowOf(status.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        click(status, R.id.tv_button);
        assertEquals("tel:400-800-1234", startedAction(status, Intent.ACTION_CALL).getDataString());
    }

    @Test
    public void refusedShowsRemarkAndReopensTheFormWithWarnings() throws Exception {
        loginAs("13800001301");
        SettledStatusActivity status = launch(SettledStatusActivity.class,
                new Intent(context(), SettledStatusActivity.class).putExtra("settledStatus", SettledActivityTest.info()));
        assertEquals("信息审核失败", text(status, R.id.tv_status));
        assertEquals("营业执照照片不清晰，执照名称与照片不符，请重新上传", text(status, R.id.tv_content));
        click(status, R.id.tv_button);
        SettledActivity form = opened(status, SettledActivity.class);

        assertEquals("悦美发艺", text(form, R.id.et_shop_name));
        assertEquals("北京市北京市朝阳区", text(form, R.id.tv_address));
        assertEquals("北京悦美", text(form, R.id.et_licenseName));
        // settledGuideRecord [1901, 2102]: licence name and licence photo are marked
        TextView nameWarn = form.findViewById(R.id.tv_icenseName_warn);
        // getCompoundDrawables returns left, top, right and bottom, so index 2 is the warning icon
        // drawn at the right of the label.
        assertNotNull(nameWarn.getCompoundDrawables()[2]);
        assertEquals(View.VISIBLE, form.findViewById(R.id.iv_img_warn3).getVisibility());
        assertNull(((TextView) form.findViewById(R.id.tv_icenseNo_warn)).getCompoundDrawables()[2]);
        type(form, R.id.et_licenseName, "北京悦美发艺");
        // Editing the flagged field clears its warning at once, without saving.
        assertNull(nameWarn.getCompoundDrawables()[2]);
    }
}
