package com.dorrivik.mptcstore;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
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
import com.dorrivik.mptcstore.been.TakeOutOrderList;
import com.dorrivik.mptcstore.http.AjaxParams;
import com.dorrivik.mptcstore.http.RetrofitFactory;
import com.dorrivik.mptcstore.ui.login.LoginActivity;
import com.dorrivik.mptcstore.ui.mian.MainActivity;
import com.dorrivik.core.utils.MD5;
import com.pacific.adapter.RecyclerAdapter;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedMessageQueue;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Shared by every screen test: one backend stand-in per run, reseeded before each test. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
    public static final String PASSWORD = "123456";
    public static final String SETTLED_PHONE = "13800001401";
    /** What MainActivity asks for at its start. */
    protected static final String[] PERMISSIONS = {Manifest.permission.ACCESS_NETWORK_STATE,
            Manifest.permission.ACCESS_WIFI_STATE, Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.CHANGE_WIFI_STATE, Manifest.permission.ACCESS_LOCATION_EXTRA_COMMANDS,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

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
        ReflectionHelpers.<Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
    }

    /** A test step that may throw. */
    protected interface Step {
        void run() throws Exception;
    }

    /**
     * Runs the step with the backend stand-in down, so that every request fails as with no
     * network; then a new one starts on the same port.
     */
    protected static void offline(Step step) throws Exception {
        int port = server.port();
        server.stop();
        try {
            step.run();
        } finally {
            server = BackendServer.start(port);
        }
    }

    protected static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds (Retrofit answers arrive there). */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 8000;
        while (System.currentTimeMillis() < end) {
            idle();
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

    /** The login screen after typing phone and password and tapping login. */
    protected static LoginActivity logIn(String phone, String password) {
        LoginActivity login = launch(LoginActivity.class);
        type(login, R.id.et_phone, phone);
        type(login, R.id.et_password, password);
        click(login, R.id.tv_login);
        return login;
    }

    /** Runs the action with the ShareSDK stand-in signing in as that WeChat account. */
    protected static void asWeChat(String account, Runnable action) {
        System.setProperty("wechat.account", account);
        try {
            action.run();
        } finally {
            System.clearProperty("wechat.account");
        }
    }

    /**
     * MainActivity of the settled owner (its start permissions granted) once the shop's run type,
     * set through the stand-in's shop edit path, has arrived.
     */
    protected static MainActivity startMain(int runType) throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
        loginAs(SETTLED_PHONE);
        AjaxParams params = new AjaxParams();
        params.put("runType", runType);
        assertTrue(RetrofitFactory.getInstance(context()).editShopInfo(params.getUrlParams()).execute().body().success);
        MainActivity main = launch(MainActivity.class);
        waitFor(() -> ReflectionHelpers.<Integer>getField(main, "runType") == runType);
        return main;
    }

    /** The orders tab of MainActivity for a shop of that run type. */
    protected static Fragment ordersTab(int runType) throws Exception {
        MainActivity main = startMain(runType);
        click(main, R.id.radio_home);
        return shown(main);
    }

    /** The tab fragment MainActivity shows now. */
    protected static Fragment shown(MainActivity main) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f.getId() == R.id.main_frame && !f.isHidden()) {
                return f;
            }
        }
        return null;
    }

    protected static <T extends Activity> T launch(Class<T> type) {
        return launch(type, new Intent(context(), type));
    }

    /** The controller of the activity launched last: to pause and resume it, or to recreate it. */
    protected static ActivityController<?> launched;

    protected static <T extends Activity> T launch(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        launched = controller;
        idle();
        return controller.get();
    }

    protected static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    /** Taps the views of root in turn. */
    protected static void click(View root, int... ids) {
        for (int id : ids) {
            root.findViewById(id).performClick();
            idle();
        }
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

    /** Fills the fields of the dialog on show (id, text pairs) and taps its tv_ok. */
    protected static void fillDialog(Object... idText) {
        Dialog d = ShadowDialog.getLatestDialog();
        for (int i = 0; i < idText.length; i += 2) {
            ((TextView) d.findViewById((Integer) idText[i])).setText((String) idText[i + 1]);
        }
        d.findViewById(R.id.tv_ok).performClick();
        idle();
    }

    /** The positive button of the alert dialog (platform or support). */
    private static View positive(Dialog d) {
        return d instanceof AlertDialog ? ((AlertDialog) d).getButton(AlertDialog.BUTTON_POSITIVE)
                : ((android.app.AlertDialog) d).getButton(AlertDialog.BUTTON_POSITIVE);
    }

    /** Taps the positive button of the alert dialog on show (platform or support). */
    protected static void confirm() {
        positive(ShadowDialog.getLatestDialog()).performClick();
        idle();
    }

    /**
     * Taps the view in each of the two rows and confirms both dialogs, the second before the
     * answer to the first one's request is handled: that tap waits in the main looper ahead of it.
     */
    protected static void confirmBoth(View first, View second, int id) throws InterruptedException {
        click(first, id);
        Dialog dialog = ShadowDialog.getLatestDialog();
        click(second, id);
        positive(dialog).performClick();
        positive(ShadowDialog.getLatestDialog()).performClick();
        shadowOf(Looper.getMainLooper()).runOneTask();
        ShadowPausedMessageQueue queue = (ShadowPausedMessageQueue) shadowOf(Looper.getMainLooper().getQueue());
        int waiting = queue.internalGetSize();
        long end = System.currentTimeMillis() + 8000;
        while (queue.internalGetSize() == waiting && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
        idle();
    }

    /** Taps the view, then the positive button of the alert dialog it shows. */
    protected static void confirm(View root, int id) {
        click(root, id);
        confirm();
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

    /** The row of the order in a list of orders. */
    protected static View rowOf(RecyclerView list, String orderNo) {
        List<TakeOutOrderList.DataBean> all = ((RecyclerAdapter<TakeOutOrderList.DataBean>) list.getAdapter()).getAll();
        for (int i = 0; i < all.size(); i++) {
            if (orderNo.equals(all.get(i).getOrderNo())) {
                return row(list, i);
            }
        }
        throw new AssertionError(orderNo + " not listed");
    }

    /** Scrolls to the very bottom, where the paged screens ask for their next page. */
    protected static void scrollToBottom(ScrollView view) {
        waitFor(() -> !view.isLayoutRequested());
        view.scrollTo(0, view.getChildAt(0).getHeight() - view.getHeight());
        idle();
    }

    /** Ends a pull-to-refresh gesture: the layout tells its listener. */
    protected static void refresh(SwipeRefreshLayout layout) {
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(layout, "mListener").onRefresh();
        idle();
    }

    /**
     * The paged list under root (mRecyclerView in mScrollView in mVpSwipeRefreshLayout) holds each
     * page's count as the bottom is reached, and the first page again after a pull to refresh.
     */
    protected static RecyclerView pages(View root, int... counts) {
        RecyclerView list = root.findViewById(R.id.mRecyclerView);
        for (int i = 0; i < counts.length; i++) {
            if (i > 0) {
                scrollToBottom(root.findViewById(R.id.mScrollView));
            }
            int count = counts[i];
            waitFor(() -> rows(list) == count);
        }
        refresh(root.findViewById(R.id.mVpSwipeRefreshLayout));
        waitFor(() -> rows(list) == counts[0]);
        return list;
    }

    /** Waits for the next toast and answers its text. */
    protected static String toastAfter(Runnable action) {
        ShadowToast.reset();
        action.run();
        waitFor(() -> ShadowToast.getLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    /** Waits until the activity starts an intent that matches (other starts are passed over). */
    private static Intent nextStarted(Activity activity, Predicate<Intent> match) {
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null && match.test(next[0]));
        return next[0];
    }

    /** The intent of the next screen of the app the activity starts (permission requests are passed over). */
    protected static Intent started(Activity activity, Class<? extends Activity> type) {
        Intent next = nextStarted(activity, i -> i.getComponent() != null);
        assertEquals(type.getName(), next.getComponent().getClassName());
        return next;
    }

    /** The next screen the activity starts, running; it must be of that type. */
    protected static <T extends Activity> T opened(Activity activity, Class<T> type) {
        return launch(type, started(activity, type));
    }

    /** The next intent with that action the activity starts. */
    protected static Intent startedAction(Activity activity, String action) {
        return nextStarted(activity, i -> action.equals(i.getAction()));
    }

    /** Hands the result the screen has set back to the activity that started it. */
    protected static void returnResult(Activity caller, Activity screen) {
        shadowOf(caller).receiveResult(screen.getIntent(), shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        idle();
    }

    /** The content of the popup the screen keeps in the named UploadPopupwindow field. */
    protected static View popup(Object screen, String field) {
        return ReflectionHelpers.<UploadPopupwindow>getField(screen, field).getContentView();
    }

    /** The colour of picture i: each picture has bytes of its own. */
    private static int colour(int i) {
        return Color.rgb(255 - 30 * i, 30 * i, 0);
    }

    /** Writes a small PNG picture, a square of picture i's colour, into the file; answers its path. */
    protected static String png(File f, int i) throws IOException {
        Bitmap picture = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        picture.eraseColor(colour(i));
        try (FileOutputStream out = new FileOutputStream(f)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return f.getPath();
    }

    /** Asserts that the URL serves (the uploaded JPEG copy of) picture i. */
    protected static void assertServesPicture(int i, String url) throws IOException {
        try (InputStream in = new URL(url).openStream()) {
            assertEquals(Color.red(colour(i)), Color.red(BitmapFactory.decodeStream(in).getPixel(0, 0)), 8);
        }
    }

    /** The device's media store now offers count new PNG files, pictures 0 to count - 1 (whatever the query asks). */
    protected static void offerImages(int count) throws IOException {
        Images.paths = new String[count];
        for (int i = 0; i < count; i++) {
            Images.paths[i] = png(File.createTempFile("pick", ".png", context().getCacheDir()), i);
        }
        Robolectric.setupContentProvider(Images.class, MediaStore.AUTHORITY);
    }

    /**
     * Answers the image picker the screen just opened: count new PNG files are offered by the
     * media store, ticked in the ImageSelector stand-in and confirmed.
     */
    protected static void pickImages(Activity screen, int count) throws Exception {
        offerImages(count);
        Activity picker = opened(screen, ImageSelectorActivity.class);
        ViewGroup root = (ViewGroup) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0);
        for (int i = 0; i < count; i++) {
            shadowOf((ListView) root.getChildAt(0)).performItemClick(i);
        }
        root.getChildAt(1).performClick();
        returnResult(screen, picker);
    }

    /** The device's media store, holding the images offerImages offers. */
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
