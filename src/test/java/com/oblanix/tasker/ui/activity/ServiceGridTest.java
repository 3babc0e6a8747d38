/*
 * Checks the home screen's notice badge, the task center, the ranking, the services grid's web
 * links and the QR scanner against the test server. Each list on screen is compared with the same
 * request made straight to the server through AppRun.post. A HomeRun gives the home screen, taps
 * that start activities, pushes and page lookups, and run.tap and run.follow return the screen
 * that was started. The scanner is driven by calling the preview surface's callbacks and feeding
 * the camera a built preview frame that carries a QR code.
 */
package com.oblanix.tasker.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.oblanix.tasker.AppRun;
import com.oblanix.tasker.KMMainActivity;
import com.oblanix.tasker.R;
import com.oblanix.tasker.zxing.CameraManager;
import com.tencent.android.tpush.XGPushBaseReceiver;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Notices with the home badge, the task center, the ranking, the services grid and its web pages,
 * and scanning an order's QR code, against the server's data.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ServiceGridTest {
    /**
     * JUnit 4 builds a new instance for each test, so each test gets a fresh HomeRun.
     */
    private final HomeRun run;

    public ServiceGridTest() throws Exception {
        run = new HomeRun();
    }

    /** A notice push as the push service shows it: the total of notices in its custom content. */
    private void pushNotices(int total) {
        run.push(XGPushBaseReceiver.TYPE_NOTIFICATION_SHOWED, "{'type':0,'url':'notice/1','num':" + total + "}");
    }

    @Test
    public void noticeBadgeCountsNewNoticesUntilTheListIsSeen() throws Exception {
        KMMainActivity home = run.home();
        TextView badge = home.findViewById(R.id.tv_icon_1).findViewById(R.id.notice_num);
        pushNotices(3);
        assertTrue(badge.isShown());
        assertEquals("3", badge.getText().toString());

        NoticeActivity notices = run.tap(home, R.id.notice_tv, NoticeActivity.class);
        ListView list = notices.findViewById(R.id.mlist);
        run.idleUntil(() -> list.getCount() > 0, 5000);
        // The list must match the server's own notice list: the same length, and the first title
        // shown on screen.
        JSONArray server = AppRun.post("/api/Message/tasker_notice_list", "").getJSONArray("data");
        assertEquals(server.length(), list.getCount());
        assertTrue(AppRun.texts(notices).contains(server.getJSONObject(0).getString("title")));
        // Opening the list hides the badge.
        assertFalse(badge.isShown());
        list.performItemClick(list.getChildAt(0), 0, 0);
        // Tapping the first notice opens a web view on that notice's url.
        assertEquals(server.getJSONObject(0).getString("url"), run.page(run.follow(WebViewActivity.class)));

        pushNotices(4);
        // num is a running total, and the badge shows it minus the notices already seen: 4 − 3 =
        // 1.
        assertEquals("1", badge.getText().toString());
    }

    @Test
    public void taskCenterListsTheServersTasksAndOpensOne() throws Exception {
        TaskCenterActivity tasks = run.tap(run.home(), R.id.tv_icon_2, TaskCenterActivity.class);
        ListView list = tasks.findViewById(R.id.mlist);
        run.idleUntil(() -> list.getCount() > 0, 5000);
        // The server's task list is fetched with the tasker's token; the second row opens a detail
        // screen that shows that task's content.
        JSONArray server = AppRun.post("/api/Task/list", "token=" + run.app.getToken()).getJSONArray("data");
        assertEquals(server.length(), list.getCount());
        list.performItemClick(list.getChildAt(1), 1, 1);
        TaskDetailActivity task = run.follow(TaskDetailActivity.class);
        assertTrue(AppRun.texts(task).contains(server.getJSONObject(1).getString("content")));
    }

    @Test
    public void rankingShowsBothBoardsOfTheServer() throws Exception {
        AllServiceActivity grid = run.tap(run.home(), R.id.tv_icon_8, AllServiceActivity.class);
        RankActivity rank = run.tap(grid, R.id.tv_icon_3, RankActivity.class);
        ListView list = rank.findViewById(R.id.mlist);
        // Board type 2 is shown first, and the newbie button switches to board type 1. Each board
        // is checked after the loading dialog closes, by its row count and the first entry's p
        // field.
        for (String type : new String[] {"2", "1"}) {
            if (type.equals("1")) {
                rank.findViewById(R.id.btn_newbie).performClick();
            }
            run.idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing(), 5000);
            JSONArray board = AppRun.post("/api/Tasker/ranking", "type=" + type).getJSONObject("data")
                    .getJSONArray("content");
            assertEquals(board.length(), list.getCount());
            assertTrue(AppRun.texts(rank).contains(board.getJSONObject(0).getString("p")));
        }
    }

    @Test
    public void servicesGridOpensItsWebPages() throws Exception {
        AllServiceActivity grid = run.tap(run.home(), R.id.tv_icon_8, AllServiceActivity.class);
        // The two arrays pair by index, each icon with the page path it opens. run.web returns
        // that path, so both arrays must keep the same order and length.
        int[] icons = {R.id.tv_icon_4, R.id.tv_icon_6, R.id.tv_icon_7, R.id.tv_icon_8, R.id.tv_icon_9,
                R.id.tv_icon_10, R.id.tv_icon_12};
        String[] pages = {"faqHome", "my/rewards_punishment", "my/taskerOrderDistance", "my/handbook",
                "trainingType", "home/notice/1", "share"};
        for (int i = 0; i < icons.length; i++) {
            assertEquals(pages[i], run.web(grid, icons[i]));
        }
    }

    /** Opens the scanner from the services grid; the device creates its preview surface. */
    private ScanActivity scanner(KMMainActivity home) {
        AllServiceActivity grid = run.tap(home, R.id.tv_icon_8, AllServiceActivity.class);
        ScanActivity scan = run.tap(grid, R.id.tv_icon_11, ScanActivity.class);
        SurfaceView preview = scan.findViewById(R.id.preview_view);
        // Each callback registered on the fake holder is told the surface now exists.
        for (SurfaceHolder.Callback callback : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(preview.getHolder());
        }
        return scan;
    }

    /** A preview frame (NV21) showing text as a QR code on white. */
    private static byte[] frame(Camera camera, String text) throws Exception {
        // The frame is built at the camera's own preview size, so its buffer length matches that
        // size.
        Camera.Size size = camera.getParameters().getPreviewSize();
        BitMatrix qr = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 240, 240);
        // NV21 holds a full-size luminance plane followed by half as many chroma bytes, width ×
        // height × 3 / 2 in all. Only the luminance is written; the chroma stays zero.
        byte[] nv21 = new byte[size.width * size.height * 3 / 2];
        for (int y = 0; y < size.height; y++) {
            for (int x = 0; x < size.width; x++) {
                // The 240 × 240 code is centred. For a 480 × 320 preview it starts at x = 120, y =
                // 40; dark modules are 0 and everything else, inside or outside the code, is 255.
                int qx = x - (size.width - 240) / 2, qy = y - (size.height - 240) / 2;
                boolean dark = qx >= 0 && qy >= 0 && qx < 240 && qy < 240 && qr.get(qx, qy);
                nv21[y * size.width + x] = (byte) (dark ? 0 : 255);
            }
        }
        return nv21;
    }

    @Test
    public void scanningAnOrdersCodeAcceptsItAndOpensIt() throws Exception {
        run.online();
        // The grabbed order's first element is its id, which is put in the QR code and expected
        // back as the order_id extra.
        String[] order = HomeRun.grabOrder();
        scanner((KMMainActivity) run.main);
        Camera camera = CameraManager.get().getCamera();
        shadowOf(camera).invokePreviewCallback(frame(camera, order[0]));
        OrderWorkingActivity working = run.follow(OrderWorkingActivity.class);
        assertEquals(order[0], working.getIntent().getStringExtra("order_id"));
        run.idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing(), 5000);
        JSONObject info = AppRun.post("/api/Order/info", "token=" + run.app.getToken() + "&order_id=" + order[0]);
        assertEquals(0, info.getInt("error"));
        // After the scan, the server answers the order info with error 0 and state code 103.
        assertEquals(103, info.getJSONObject("data").getInt("state_code"));
    }

    @Test
    public void aRefusedCodeIsNotResentWhileInViewAndTheTorchSwitches() throws Exception {
        ScanActivity scan = scanner(run.home());
        Camera camera = CameraManager.get().getCamera();
        // 99999 is scanned while off work, and the scanner refuses it with a toast.
        shadowOf(camera).invokePreviewCallback(frame(camera, "99999"));
        run.idleUntil(() -> ShadowToast.shownToastCount() > 0, 5000);
        assertEquals("You are off work. Go online to take orders.", ShadowToast.getTextOfLatestToast());
        // The same code in a second frame raises no second toast, and the scanner stays open.
        shadowOf(camera).invokePreviewCallback(frame(camera, "99999"));
        run.idle(500);
        assertEquals(1, ShadowToast.shownToastCount());
        assertFalse(scan.isFinishing());

        TextView light = scan.findViewById(R.id.btn_light);
        // The light button switches the camera's flash between torch and off, and its label reads
        // Light off while lit.
        light.performClick();
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, camera.getParameters().getFlashMode());
        assertEquals("Light off", light.getText().toString());
        light.performClick();
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, camera.getParameters().getFlashMode());
    }
}
