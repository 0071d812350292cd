package com.dorrivik.mptcstore;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.donkingliang.imageselector.ImageSelectorActivity;
import com.dorrivik.core.widget.UploadPopupwindow;

import com.dorrivik.mptcstore.base.UserUtils;
import com.dorrivik.mptcstore.been.HttpBaseBean;
import com.dorrivik.mptcstore.been.Login;
import com.dorrivik.mptcstore.http.AjaxParams;
import com.dorrivik.mptcstore.http.RetrofitFactory;
import com.dorrivik.core.utils.MD5;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import backend.BackendServer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Shared by every screen test: one backend stand-in per run, reseeded before each test. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
    public static final String PASSWORD = "123456";
    public static final String SETTLED_PHONE = "13800001401";

    protected static BackendServer server;

    @Before
    public void startBackend() {
        if (server == null) {
            server = BackendServer.start(0);
            System.setProperty("api.base.url", server.baseUrl());
            System.setProperty("qiniu.up.host", "127.0.0.1:" + server.port());
        } else {
            server.reset();
        }
        // FileProvider keeps the storage roots of the first test; each test has new ones.
        try {
            java.lang.reflect.Field cache = android.support.v4.content.FileProvider.class.getDeclaredField("sCache");
            cache.setAccessible(true);
            ((java.util.Map<?, ?>) cache.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    protected static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** Runs the main looper until the condition holds (Retrofit answers arrive there). */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 8000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        fail("condition not met in time");
    }

    /** Logs in through the app's own Retrofit service and stores the session as the app does. */
    protected static Login loginAs(String phone) throws Exception {
        AjaxParams params = new AjaxParams();
        params.put("phone", phone);
        params.put("md5Password", MD5.getMD5(PASSWORD));
        HttpBaseBean<Login> body = RetrofitFactory.getInstance(context()).login(params.getUrlParams()).execute().body();
        UserUtils.saveUserInfo(context(), body.getData());
        return body.getData();
    }

    protected static <T extends Activity> T launch(Class<T> type) {
        return launch(type, new Intent(context(), type));
    }

    protected static <T extends Activity> T launch(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    protected static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    protected static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    /** The number of rows the list's adapter holds. */
    protected static int rows(RecyclerView list) {
        return list.getAdapter().getItemCount();
    }

    /** The view of row i once the list has laid it out. */
    protected static View row(RecyclerView list, int i) {
        waitFor(() -> list.findViewHolderForAdapterPosition(i) != null);
        return list.findViewHolderForAdapterPosition(i).itemView;
    }

    /** Scrolls to the very bottom, where the paged screens ask for their next page. */
    protected static void scrollToBottom(ScrollView view) {
        waitFor(() -> !view.isLayoutRequested());
        view.scrollTo(0, view.getChildAt(0).getHeight() - view.getHeight());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Ends a pull-to-refresh gesture: the layout tells its listener. */
    protected static void refresh(SwipeRefreshLayout layout) throws Exception {
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for the next toast and answers its text. */
    protected static String toastAfter(Runnable action) {
        ShadowToast.reset();
        action.run();
        waitFor(() -> ShadowToast.getLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    /** Waits until the activity starts another screen of the app and answers its intent. */
    protected static Intent nextStarted(Activity activity) {
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null
                && next[0].getComponent() != null);
        return next[0];
    }

    /** The content of the popup the screen keeps in the named UploadPopupwindow field. */
    protected static View popup(Activity screen, String field) throws Exception {
        Field f = screen.getClass().getDeclaredField(field);
        f.setAccessible(true);
        return ((UploadPopupwindow) f.get(screen)).getContentView();
    }

    /**
     * Answers the image picker the screen just opened: count new PNG files are offered by the
     * media store, ticked in the ImageSelector stand-in and confirmed.
     */
    protected static void pickImages(Activity screen, int count) throws Exception {
        Images.paths = new String[count];
        for (int i = 0; i < count; i++) {
            File f = File.createTempFile("pick", ".png", context().getCacheDir());
            try (FileOutputStream out = new FileOutputStream(f)) {
                Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            Images.paths[i] = f.getPath();
        }
        Robolectric.setupContentProvider(Images.class, MediaStore.AUTHORITY);
        Intent pick = nextStarted(screen);
        Activity picker = Robolectric.buildActivity(ImageSelectorActivity.class, pick).setup().get();
        ViewGroup root = (ViewGroup) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0);
        for (int i = 0; i < count; i++) {
            shadowOf((ListView) root.getChildAt(0)).performItemClick(i);
        }
        root.getChildAt(1).performClick();
        shadowOf(screen).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The device's media store, holding the images pickImages offers. */
    public static class Images extends ContentProvider {
        static String[] paths = {};

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor c = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            for (String p : paths) {
                c.addRow(new Object[]{p});
            }
            return c;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
