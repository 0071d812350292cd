/*
 * Checks the update prompt shown when LoginActivity launches. With storage permissions granted,
 * the launch shows an AlertDialog, and confirming it starts a VIEW intent for the APK on the test
 * backend. The backend is then reseeded from a copy of the seed file whose versionCode is lowered
 * to 1. A silent check on a new LoginActivity must then give only the up-to-date toast and no
 * dialog.
 */
package com.dorrivik.mptcstore.base;

import android.Manifest;
import android.content.Intent;
import android.support.v7.app.AlertDialog;

import com.dorrivik.mptcstore.AppTestCase;
import com.dorrivik.mptcstore.ui.login.LoginActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class UpdateUtilTest extends AppTestCase {

    @Test
    public void launchOffersOnlyANewerVersion() throws Exception {
        // the check runs once the storage permission is granted
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        LoginActivity login = launch(LoginActivity.class);
        // The version answer arrives on the main looper, so the test polls until a support
        // AlertDialog is shown.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        confirm();
        Intent download = shadowOf(login).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, download.getAction());
        // The port is read from the running server, because the first start asks for port 0.
        assertEquals("http://127.0.0.1:" + server.port() + "/files/download/mptcstore-1.1.0.apk", download.getDataString());

        // the backend now offers the app's own version 1: the silent check says nothing
        File seed = File.createTempFile("seed", ".json");
        String text = new String(Files.readAllBytes(Paths.get("stubs/backend/seed.json")), StandardCharsets.UTF_8);
        // String.replace matches only this exact spacing, so the seed file must keep that form for
        // the version to change.
        Files.write(seed.toPath(), text.replace("\"versionCode\": 2", "\"versionCode\": 1").getBytes(StandardCharsets.UTF_8));
        try {
            // The property is set only around reset and cleared in finally, so it does not stay
            // set for later tests even if reset throws.
            System.setProperty("backend.seed", seed.getPath());
            server.reset();
        } finally {
            System.clearProperty("backend.seed");
        }
        // Clearing the dialog record lets the final assertNull show that the second launch opened
        // none, instead of seeing the first dialog.
        ShadowDialog.reset();
        LoginActivity again = launch(LoginActivity.class);
        assertEquals("已是最新版本", toastAfter(() -> UpdateUtil.checkAppUpdate(again, true)));
        assertNull(ShadowDialog.getLatestDialog());
    }
}
