/*
 * Exercises the HTTP Request class against an in-process HttpServer on a free port. The server
 * logs each request as its method, path, and decoded query and body joined by "|". It answers
 * login calls according to whether that text contains password=right, and answers /road/list with
 * two titles per page up to page 2. Before each test, NetManager is pointed at the server with a
 * global ticket, which is reset afterwards. Replies reach the listeners through the main looper,
 * so each check waits with await, which idles the looper between polls.
 */
package com.melrono.net;

import android.support.v4.util.Pair;
import android.widget.FrameLayout;

import com.dc.tuer.bean.Response;
import com.dc.tuer.bean.ResponseList;
import com.dc.tuer.bean.RoadbookInfoBean;
import com.dc.tuer.manager.user.User;
import com.melrono.adapter.SingleAdapterForRecycler;
import com.melrono.base.CommonViewHolder;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ThreadPoolExecutor;

import static org.junit.Assert.*;

/** Request against a local HTTP server: params, global ticket, parsing by the listeners, self-paging adapters. */
@RunWith(RobolectricTestRunner.class)
public class RequestTest {
    private HttpServer server;
    private final List<String> seen = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            String q = ex.getRequestURI().getRawQuery();
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            // Query and body are decoded together, so both GET parameters and form bodies can be
            // matched as plain text: the part before "|" is the query, the part after it is the
            // body.
            String all = URLDecoder.decode((q == null ? "" : q) + "|" + body, "UTF-8");
            // The handler runs on the server's thread while the test reads seen, hence the lock
            // here and in last().
            synchronized (seen) { seen.add(ex.getRequestMethod() + " " + ex.getRequestURI().getPath() + " " + all); }
            String reply;
            if (ex.getRequestURI().getPath().equals("/road/list")) {
                // The regex keeps only the digits after page=, e.g. "ticket=global-t&page=3|"
                // gives 3; a request without page= would make parseInt throw.
                int page = Integer.parseInt(all.replaceAll(".*page=(\\d+).*", "$1"));
                // Pages above 2 get an empty list, which the adapter test uses as its end of data.
                reply = page > 2 ? "{\"status\":200,\"data\":{\"list\":[]}}"
                        : "{\"status\":200,\"data\":{\"list\":[{\"title\":\"r" + page + "a\"},{\"title\":\"r" + page + "b\"}]}}";
            } else if (all.contains("password=right")) {
                reply = "{\"status\":200,\"msg\":\"ok\",\"data\":{\"uid\":7,\"nickname\":\"小明\",\"ticket\":\"t-7\"}}";
            } else reply = "{\"status\":400,\"msg\":\"账号或密码错误\",\"data\":null}";
            byte[] b = reply.getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, b.length);
            try (OutputStream o = ex.getResponseBody()) { o.write(b); }
        });
        server.start();
        NetManager.getInstance().setRootAddress("http://127.0.0.1:" + server.getAddress().getPort());
        NetManager.getInstance().setGlobalParams(Pair.create("ticket", "global-t"));
    }

    @After
    public void tearDown() {
        // The global ticket is held by the NetManager singleton beyond this test, so it is set
        // back to null.
        NetManager.getInstance().setGlobalParams(Pair.create("ticket", (String) null));
        server.stop(0);
    }

    static void await(Callable<Boolean> done) throws Exception {
        // Polls up to 3000 times at 10 ms, about 30 seconds, running the main looper each time so
        // that replies posted to it are delivered; the final assert reports a timeout.
        for (int i = 0; i < 3000 && !done.call(); i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        assertTrue("timed out", done.call());
    }

    private String last() {
        synchronized (seen) { return seen.get(seen.size() - 1); }
    }

    @Test
    public void paramsGlobalTicketAndParsing() throws Exception {
        // Results go into an array so the anonymous listeners can write to it.
        final Object[] got = new Object[3];
        Request ok = Request.obtain("GET", "/user/login");
        ok.put("username", "13900000000");
        ok.add("password", "wrong");
        // put replaces the value added before it: the logged query carries only password=right,
        // after the global ticket and in the order the parameters were set.
        ok.put("password", "right");
        ok.start();
        // the listener is read when the reply is delivered
        ok.setListener(new SimpleListener<Response<User>>() {
            @Override
            public void onResponseListener(Request r, Response<User> result) { got[0] = result; }
        });
        await(() -> got[0] != null);
        // A GET sends every parameter in the query, so the body part after "|" is empty.
        assertEquals("GET /user/login ticket=global-t&username=13900000000&password=right|", last());
        Response<User> user = (Response<User>) got[0];
        assertEquals(200, user.status);
        assertEquals("t-7", user.data.ticket);
        assertEquals("小明", user.data.nickname);

        // the request's own ticket wins over the global one; POST goes as a form; a reply that isn't a success gives null + the error parse
        Request bad = Request.obtain("POST", "/user/login");
        bad.put("ticket", "own");
        bad.put("password", "nope");
        bad.setListener(new SimpleListener2<Response<User>, Response>() {
            @Override
            public void onResponseListener(Request r, Response<User> result, Response error) {
                got[1] = result == null ? error : "not null";
            }
        });
        bad.start();
        await(() -> got[1] != null);
        // The POST's parameters all go in the body, and the global ticket is absent because the
        // request set its own.
        assertEquals("POST /user/login |ticket=own&password=nope", last());
        assertEquals("账号或密码错误", ((Response) got[1]).msg);

        // a put File makes the POST multipart; String gets the raw body
        File f = File.createTempFile("pic", ".jpg");
        try (FileOutputStream o = new FileOutputStream(f)) { o.write("JPEGDATA".getBytes()); }
        Request up = Request.obtain("POST", "/upload/image");
        up.add("file", f);
        up.setListener(new SimpleListener<String>() {
            @Override
            public void onResponseListener(Request r, String result) { got[2] = result; }
        });
        up.start();
        await(() -> got[2] != null);
        assertTrue(last(), last().contains("filename=\"" + f.getName() + "\"") && last().contains("JPEGDATA"));
        // The upload has no password=right, so the server's status 400 text comes back unparsed to
        // the String listener.
        assertTrue(((String) got[2]).startsWith("{\"status\":400"));
    }

    static class RoadAdapter extends SingleAdapterForRecycler<RoadbookInfoBean, Response<ResponseList<RoadbookInfoBean>>> {
        RoadAdapter() {
            super(RuntimeEnvironment.getApplication(), android.R.layout.simple_list_item_1, false);
            // The constructor loads page 1 at once, which the first await in the adapter test
            // relies on.
            refresh();
        }
        @Override
        public Request generateRequest() {
            Request r = Request.obtain("GET", "/road/list");
            r.put("page", 1);
            return r;
        }
        @Override
        public void binding(int position, RoadbookInfoBean data, CommonViewHolder holder) {
            holder.setText(android.R.id.text1, data.title);
        }
        @Override
        public List<RoadbookInfoBean> translate(Response<ResponseList<RoadbookInfoBean>> result) { return result.data.list; }
        @Override
        public void getMoreDataRequest(Request request) { request.increment("page", 1); }
        @Override
        public void getRefreshDataRequest(Request request) { request.put("page", 1); }
    }

    @Test
    public void singleAdapterLoadsPagesUntilAnEmptyOne() throws Exception {
        final RoadAdapter a = new RoadAdapter();
        await(() -> a.getItemCount() == 2);
        FrameLayout parent = new FrameLayout(RuntimeEnvironment.getApplication());
        CommonViewHolder h = a.onCreateViewHolder(parent, 0);
        a.onBindViewHolder(h, 1);          // last row: loads page 2
        await(() -> a.getItemCount() == 4);
        assertEquals("r2b", a.getData().get(3).title);
        a.onBindViewHolder(h, 3);          // page 3 is empty: no more pages
        await(() -> last().contains("page=3"));
        ThreadPoolExecutor pool = (ThreadPoolExecutor) NetManager.sRequestPool;
        await(() -> pool.getActiveCount() == 0 && pool.getQueue().isEmpty()); // its empty answer handed over, then delivered
        ShadowLooper.idleMainLooper();
        // Binding the last row again after the empty page must send no request, so the log size is
        // compared 100 ms later.
        int before = seen.size();
        a.onBindViewHolder(h, 3);
        Thread.sleep(100);
        assertEquals(before, seen.size());
        assertEquals(4, a.getItemCount());
        a.refresh();                        // back to page 1, replacing the rows
        await(() -> last().contains("page=1") && a.getItemCount() == 2);
        assertEquals("r1a", a.getData().get(0).title);
    }
}
