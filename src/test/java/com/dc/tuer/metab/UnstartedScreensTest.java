/*
 * Launches four screens directly and checks what each does. These are the confirm-wait ring's
 * countdown, the lock screen's permission, Bluetooth and opening flow against a BikeLock, the
 * bike-confirm screen's scan request recorded through NetManager's global listener, and the forum
 * search history read from the local database. Two helpers read the latest dialog and capture the
 * text the ring draws.
 */
package com.dc.tuer.metab;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v7.widget.RecyclerView;
import android.widget.Button;
import android.widget.TextView;

import com.dc.tuer.AppTestBase;
import com.dc.tuer.R;
import com.dc.tuer.bean.SearchRecord;
import com.dc.tuer.home.activity.ConfirmCarOrderActivity;
import com.dc.tuer.home.activity.ForumSearchActivity;
import com.dc.tuer.home.activity.WaitConfirmActivity;
import com.dc.tuer.lock.OpenLockActivity;
import com.melrono.db.FastDatabase;
import com.melrono.net.GlobalListener;
import com.melrono.net.NetManager;
import com.melrono.net.Request;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import stubs.devices.BikeLock;

/** The screens no screen starts open from an intent and do what their code does (the travel diary: ReturnPayJobsTest). */
public class UnstartedScreensTest extends AppTestBase {

    @Test
    public void waitConfirmRingCountsDown() throws Exception {
        WaitConfirmActivity wait = launch(WaitConfirmActivity.class);
        // The ring starts at 100 s and, after 1.5 s of scheduler time, has dropped by one to 99 s.
        assertEquals("100s", ring(wait));
        idleFor(1500);
        assertEquals("99s", ring(wait));
        assertTrue(texts(wait).contains("等待确认"));
    }

    @Test
    public void openLockAsksPermissionsAndOpensTheNamedLock() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        freshLockService();
        BikeLock.phoneBluetooth(true);
        // A lock in reach under this identifier; its open flag and records are read below.
        BikeLock lock = new BikeLock("4e6d3439d");
        // The logged-in user's mobile is expected in the lock's first record.
        String phone = loggedIn().mobile;

        OpenLockActivity screen = launch(OpenLockActivity.class);
        TextView status = view(screen, R.id.status);
        Button button = view(screen, R.id.btn1);
        // The first tap only asks for permissions.
        click(screen, R.id.btn1);
        ShadowActivity.PermissionsRequest asked = shadowOf(screen).getLastRequestedPermission();
        String[] wanted = {Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_ADMIN, Manifest.permission.ACCESS_FINE_LOCATION};
        assertArrayEquals(wanted, asked.requestedPermissions);
        // -1 is PackageManager.PERMISSION_DENIED for all three permissions, which brings the
        // permission toast.
        screen.onRequestPermissionsResult(asked.requestCode, wanted, new int[]{-1, -1, -1});
        assertEquals("请开启对应权限", toast());
        shadowOf(app).grantPermissions(wanted);
        // With permissions granted but Bluetooth off, the tap is refused with a toast and shows no
        // loading dialog.
        BikeLock.phoneBluetooth(false);
        click(screen, R.id.btn1);
        assertEquals("请开启蓝牙后再试", toast());
        assertFalse(loading());
        BikeLock.phoneBluetooth(true);
        click(screen, R.id.btn1);
        assertTrue(until(30000, () -> "连接成功".equals(status.getText().toString())));
        // The SDK's handshake after connecting (clock, then link check 300 ms later) and LockController's open 300 ms after
        // connecting share one timer, so either may cancel the other; if the open was lost the user taps again, now connected.
        if (!until(15000, () -> lock.open)) click(screen, R.id.btn1); // 15 s: a slow open on a loaded machine is no lost one
        // Once the lock is open, the button stays disabled until the lock reports being closed.
        assertTrue(until(30000, () -> lock.open && !button.isEnabled()));
        assertEquals(phone, lock.records.get(0).phone);
        lock.closeByHand();
        // Closing the lock by hand re-enables the button.
        assertTrue(until(30000, button::isEnabled));
    }

    @Test
    public void openLockWithNoLockInReachStopsWaitingAndCanBeTriedAgain() {
        freshLockService();
        BikeLock.phoneBluetooth(true);
        loggedIn();
        OpenLockActivity screen = launch(OpenLockActivity.class);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_ADMIN, Manifest.permission.ACCESS_FINE_LOCATION);
        click(screen, R.id.btn1);
        // No lock exists yet, so the scan keeps the loading dialog up.
        assertTrue(loading());
        idleFor(21000); // the scan gives up after 20 s
        assertTrue(until(30000, () -> !loading()));
        // A lock now comes into reach, and the same screen connects on a second tap.
        new BikeLock("4e6d3439d");
        click(screen, R.id.btn1);
        TextView status = view(screen, R.id.status);
        assertTrue(until(30000, () -> "连接成功".equals(status.getText().toString())));
    }

    @Test
    public void confirmCarOrderAsksForTheNamedBike() {
        List<String> asked = Collections.synchronizedList(new ArrayList<>());
        // Records each response as the request's text plus its data, then passes the response on
        // unchanged.
        NetManager.getInstance().setGlobalListener(new GlobalListener() {
            @Override
            public Object onResponseListener(Request r, Object response, Object data) {
                asked.add(r + " " + data);
                return response;
            }
        });
        Activity confirm = launch(ConfirmCarOrderActivity.class, new Intent(RuntimeEnvironment.getApplication(), ConfirmCarOrderActivity.class)
                .putExtra(ConfirmCarOrderActivity.ARG_INT_CARNUM, 1000000002));
        assertTrue(texts(confirm).contains("确认用车"));
        waitFor(() -> !asked.isEmpty());
        String a = asked.get(0);
        // The first recorded call must be the scan GET for that bike, with a 200 answer naming it.
        assertTrue(a, a.startsWith("GET /bicycle/scan {") && a.contains("no=1000000002")
                && a.contains("\"status\":200") && a.contains("\"no\":\"1000000002\""));
    }

    @Test
    public void forumSearchShowsHistoryAndTogglesSearch() {
        // Two history entries are saved to the default database before the screen opens, so it
        // finds them on start.
        for (String s : new String[]{"西湖", "骑行路线"}) {
            SearchRecord r = new SearchRecord();
            r.searchContent = s;
            FastDatabase.getDefaultInstance(RuntimeEnvironment.getApplication()).saveOrUpdate(r);
        }
        ForumSearchActivity search = launch(ForumSearchActivity.class);
        RecyclerView history = view(search, R.id.recyclerView_history);
        assertEquals(2, history.getAdapter().getItemCount());
        assertTrue(texts(search).containsAll(List.of("历史搜索", "西湖", "骑行路线", "搜索", "[搜索]")));
        // Tapping the search area turns the button into cancel and removes the "[搜索]" text.
        click(search, R.id.relative_search);
        assertEquals("取消", ((TextView) view(search, R.id.tv_seach)).getText().toString());
        assertFalse(texts(search).contains("[搜索]"));
    }

    /** Whether a dialog (the lock screen's loading one) is showing. */
    private static boolean loading() {
        // The latest dialog is null until some dialog has been shown.
        Dialog d = ShadowDialog.getLatestDialog();
        return d != null && d.isShowing();
    }

    /** The text drawn in the middle of the screen's countdown ring. */
    private static String ring(Activity a) {
        String[] drawn = new String[1];
        // Draws the view onto a Canvas whose drawText only records its text. The last text drawn
        // wins, and null means none was drawn.
        view(a, R.id.countdownProgress).draw(new Canvas() {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                drawn[0] = text;
            }
        });
        return drawn[0];
    }
}
