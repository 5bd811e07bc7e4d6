/*
 * Robolectric tests of the forum screens, run against the stub server whose address comes from
 * server(). Setup data goes straight to the server through api, which adds each key/value pair
 * URL-encoded to the query, asserts status 200 and returns the data object; post builds on it and
 * returns the new article id. Each test then opens a screen with launch or openForum, acts on it
 * with click, type, pick or raw touch events, and checks the result by walking visible TextViews
 * with texts, by adapter counts and by reading the server again. Tests share the server's data, so
 * the post count is read at run time rather than assumed.
 */
package com.dc.tuer.forum;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.dc.tuer.AppTestBase;
import com.dc.tuer.MainActivity;
import com.dc.tuer.R;
import com.dc.tuer.home.activity.AddForumActivity;
import com.dc.tuer.home.activity.AllForumActivity;
import com.dc.tuer.home.activity.ForumDetailsActivity;
import com.dc.tuer.manager.user.User;
import com.dc.tuer.me.activity.LoginActivity;
import com.dc.tuer.me.activity.MyForumActivity;
import com.google.gson.JsonObject;
import com.melrono.net.NetManager;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.awt.image.BufferedImage;
import java.io.File;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

import javax.imageio.ImageIO;

import me.iwf.photopicker.PhotoPicker;
import me.iwf.photopicker.PhotoPickerActivity;
import stubs.devices.WeChatApp;

/** The forum: all posts, reading a post with its comments, commenting with pictures, sharing, writing a post, my forum. */
public class ForumTest extends AppTestBase {

    /** A server call made by another phone (setup); answers the reply's data. */
    private static JsonObject api(String path, String... kv) {
        // kv holds alternating keys and values: path "/x" with kv ("a", "1 2") becomes
        // "/x?a=1+2&", with the trailing '&' left in place; an odd-length kv throws at kv[i + 1].
        StringBuilder q = new StringBuilder(path + "?");
        for (int i = 0; i < kv.length; i += 2) q.append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], StandardCharsets.UTF_8)).append('&');
        JsonObject o = AppTestBase.api(q.toString());
        // The whole reply is the assertion message, so a failing status shows what the server
        // answered.
        assertEquals(o.toString(), 200, o.get("status").getAsInt());
        return o.getAsJsonObject("data");
    }

    /**
     * The content is the title plus a fixed suffix, which readPostWithCommentsCountsAView expects
     * in the post header; images is a ';'-joined list of URLs, or "" for none.
     */
    private static int post(User u, String title, String images) {
        return api("/bbs_article/add", "ticket", u.ticket, "title", title, "content", title + "的正文", "imageList", images)
                .get("articleId").getAsInt();
    }

    private static String img(String name) {
        // For example, img("a") gives server().url() + "/img/a.png".
        return server().url() + "/img/" + name + ".png";
    }

    /** The home screen, then the forum from its "论坛" entry. */
    private static AllForumActivity openForum() {
        MainActivity main = launch(MainActivity.class);
        click(main, R.id.lly_forum);
        AllForumActivity forum = next(AllForumActivity.class);
        // It returns only once the list has rows, so callers can search or count rows without
        // racing the first load.
        waitFor(() -> rows(forum).getAdapter().getItemCount() > 0);
        return forum;
    }

    private static RecyclerView rows(Activity a) {
        return view(a, R.id.recyclerView);
    }

    /** The loaded row showing this text, after scrolling to it. */
    private static View row(Activity a, String text) {
        RecyclerView list = rows(a);
        // Only rows already loaded into the adapter are searched; each position is scrolled to and
        // idled so the layout manager lays it out, since findViewByPosition answers null for
        // positions that are not laid out.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            list.scrollToPosition(i);
            idle();
            View v = list.getLayoutManager().findViewByPosition(i);
            // The match is on the whole trimmed text of a visible TextView, not a substring.
            if (v != null && texts(v).contains(text)) return v;
        }
        throw new AssertionError("no row shows " + text);
    }

    private static List<String> texts(View v) {
        List<String> out = new ArrayList<>();
        // A view that is not VISIBLE adds nothing and neither do its children, so hidden labels
        // never shift the indexes the tests read with get(n).
        if (v.getVisibility() != View.VISIBLE) return out;
        // Depth-first order, a TextView's own text before its children's, fixes the field order
        // asserted in rows, such as author, date, title.
        if (v instanceof TextView) out.add(((TextView) v).getText().toString().trim());
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) out.addAll(texts(((ViewGroup) v).getChildAt(i)));
        return out;
    }

    /** Picks these pictures (real files written here) in the picker the screen opened with add_img. */
    private static void pick(Activity a, String... files) throws Exception {
        click(a, R.id.add_img);
        // The picker itself never runs: the requested intent is checked to target
        // PhotoPickerActivity, and a RESULT_OK reply carrying the paths under KEY_SELECTED_PHOTOS
        // is fed back as if the user had chosen them.
        ShadowActivity.IntentForResult asked = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(PhotoPickerActivity.class.getName(), asked.intent.getComponent().getClassName());
        ArrayList<String> paths = new ArrayList<>();
        for (String f : files) {
            // Files go to the app's cache dir; a ".txt" name gets non-picture text bytes, any
            // other name a 40x30 RGB image, encoded as png for ".png" and as jpg otherwise.
            File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), f);
            if (f.endsWith(".txt")) java.nio.file.Files.write(file.toPath(), "不是图片".getBytes("UTF-8"));
            else ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), f.endsWith(".png") ? "png" : "jpg", file);
            paths.add(file.getAbsolutePath());
        }
        shadowOf(a).receiveResult(asked.intent, Activity.RESULT_OK, new Intent().putStringArrayListExtra(PhotoPicker.KEY_SELECTED_PHOTOS, paths));
        idle();
    }

    @Test
    public void allPostsPageRefreshAndOpen() throws Exception {
        User u = newUser();
        // Ten new posts ensure a full first page; total is read afterwards, so it includes
        // whatever the server already held.
        for (int i = 0; i < 10; i++) post(u, "翻页帖" + i, "");
        int total = api("/bbs_article/list", "page", "1", "pageSize", "100").get("total").getAsInt();
        AllForumActivity forum = openForum();
        RecyclerView list = rows(forum);
        assertEquals(10, list.getAdapter().getItemCount());
        // reaching the last row loads the next page, until there is none
        while (list.getAdapter().getItemCount() < total) {
            int had = list.getAdapter().getItemCount();
            list.scrollToPosition(had - 1);
            waitFor(() -> list.getAdapter().getItemCount() > had);
        }
        // One more scroll to the end plus 500 ms of idling checks that no further load adds rows
        // beyond total.
        list.scrollToPosition(total - 1);
        idleFor(500);
        assertEquals(total, list.getAdapter().getItemCount());
        // the seed's two-picture post: a picture grid row with author, date, title and reply count; a one-picture row
        View two = row(forum, "灵隐寺一日游");
        // Fields in depth-first order: author, date, title, the reply label and the reply count.
        assertEquals(List.of("途尔官方", "2024-04-03", "灵隐寺一日游", "评论", "0"), texts(two));
        assertEquals(2, ((RecyclerView) two.findViewById(R.id.rec_pic)).getAdapter().getItemCount());
        assertEquals(View.VISIBLE, row(forum, "春日西湖骑行记").findViewById(R.id.img_forum_pic).getVisibility());

        // pull to refresh: back to the first page, with a post written meanwhile at the top
        int fresh = post(u, "刚刚发的帖", img("a") + ";" + img("b"));
        SwipeRefreshLayout refresh = view(forum, R.id.refresh);
        pull(refresh);
        // Refresh drops the list back from total rows to the first 10, and the spinner must have
        // stopped too.
        waitFor(() -> list.getAdapter().getItemCount() == 10 && !refresh.isRefreshing());
        // Index 2 is the title, after author and date, as in the row asserted above.
        assertEquals("刚刚发的帖", texts(list.getLayoutManager().findViewByPosition(0)).get(2));

        list.getLayoutManager().findViewByPosition(0).performClick();
        // The row's click must pass the post id as the "id" extra.
        assertEquals(fresh, next(ForumDetailsActivity.class).getIntent().getIntExtra("id", 0));

        // one stroke down to the last row, back up to the top and down to it again: its next page is asked for once
        settle();
        ThreadPoolExecutor net = (ThreadPoolExecutor) NetManager.sRequestPool;
        long asked = net.getCompletedTaskCount();
        long t = SystemClock.uptimeMillis();
        float y = list.getHeight() / 2f;
        // One continuous gesture: a single DOWN, MOVE events 16 ms and 10 px apart until the
        // target row is laid out, then a single UP; legs 0 and 2 move the finger up, scrolling
        // toward position 9, the last of the 10 refreshed rows, and leg 1 moves it down until
        // position 0 shows.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y, 0));
        for (int leg = 0; leg < 3; leg++) {
            while (list.getLayoutManager().findViewByPosition(leg == 1 ? 0 : 9) == null)
                list.dispatchTouchEvent(MotionEvent.obtain(t, t += 16, MotionEvent.ACTION_MOVE, 10, y += leg == 1 ? 10 : -10, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 16, MotionEvent.ACTION_UP, 10, y, 0));
        settle();
        // Reaching the last row twice in one gesture must cost exactly one completed request, and
        // the list must end at total + 1 rows, the count that includes the fresh post.
        assertEquals(asked + 1, net.getCompletedTaskCount());
        assertEquals(total + 1, list.getAdapter().getItemCount());
    }

    @Test
    public void readPostWithCommentsCountsAView() {
        User u = newUser();
        int id = post(u, "读帖测试", img("r1"));
        // Twelve comments, only the first with two pictures; type "1" with typeId the post id is
        // how these tests attach comments to a post.
        for (int i = 0; i < 12; i++)
            api("/bbs_comment/add", "ticket", u.ticket, "type", "1", "typeId", "" + id, "content", "第" + i + "条", "imageList", i == 0 ? img("c") + ";" + img("d") : "");
        MainActivity main = launch(MainActivity.class);
        RecyclerView diaries = view(main, R.id.rec_travel_diary);
        waitFor(() -> diaries.getAdapter().getItemCount() > 0);
        View diary = diaries.getLayoutManager().findViewByPosition(0);
        assertEquals("读帖测试", ((TextView) diary.findViewById(R.id.title)).getText().toString());
        // Before the post is opened its look count reads "0".
        assertEquals("0", ((TextView) diary.findViewById(R.id.look_num)).getText().toString());
        diary.performClick();

        ForumDetailsActivity details = next(ForumDetailsActivity.class);
        RecyclerView list = rows(details);
        // At least 11 rows, the post header plus ten comments, newest first, so position 1 holds
        // the last comment written.
        waitFor(() -> list.getAdapter().getItemCount() >= 11);
        // Header fields: title, author nickname, content, the reply label and count, and the
        // comment heading with the count of 12.
        assertEquals(List.of("读帖测试", u.nickname, "读帖测试的正文", "回复", "12", "评论（12)"), texts(list.getLayoutManager().findViewByPosition(0)));
        assertEquals("第11条", texts(list.getLayoutManager().findViewByPosition(1)).get(0));
        list.scrollToPosition(10);
        // Scrolling to row 10 must load the rest: 1 header + 12 comments = 13 rows.
        waitFor(() -> list.getAdapter().getItemCount() == 13);
        // the oldest comment, shown in a row used before by one without pictures, shows its two pictures
        RecyclerView pics = row(details, "第0条").findViewById(R.id.rec_pic);
        assertEquals(View.VISIBLE, pics.getVisibility());
        assertEquals(2, pics.getAdapter().getItemCount());
        // the view was counted, and the home feed shows the new count
        waitFor(() -> "1".equals(((TextView) diaries.getLayoutManager().findViewByPosition(0).findViewById(R.id.look_num)).getText().toString()));
    }

    @Test
    public void commentWithPictures() throws Exception {
        int id = post(newUser(), "评论测试", "");
        AllForumActivity forum = openForum();
        row(forum, "评论测试").performClick();
        ForumDetailsActivity details = next(ForumDetailsActivity.class);
        RecyclerView list = rows(details);
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        // logged out: send does nothing
        type(details, R.id.edt_contnet, "未登录评论");
        click(details, R.id.img_send);
        idleFor(1000);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertEquals(0, api("/bbs_comment/list", "type", "1", "typeId", "" + id).get("total").getAsInt());

        // The login happens after the details screen is already open, so sending must pick it up
        // at send time.
        User me = loggedIn();
        pick(details, "c1.png", "c2.jpg");
        GridView grid = view(details, R.id.photos);
        assertEquals(View.VISIBLE, grid.getVisibility());
        assertEquals(2, grid.getAdapter().getCount());
        type(details, R.id.edt_contnet, "带图评论");
        click(details, R.id.img_send);
        // A sent comment adds a second row after the header; then the picture grid hides and the
        // input is cleared.
        waitFor(() -> list.getAdapter().getItemCount() == 2);
        View comment = list.getLayoutManager().findViewByPosition(1);
        assertEquals("带图评论", texts(comment).get(0));
        assertEquals(2, ((RecyclerView) comment.findViewById(R.id.rec_pic)).getAdapter().getItemCount());
        assertEquals(View.GONE, grid.getVisibility());
        assertEquals("", ((TextView) view(details, R.id.edt_contnet)).getText().toString());
        // Read back from the server: the comment carries the logged-in user's uid, and both
        // pictures were uploaded, so their URLs lie under /upload/files/ on the stub server
        // instead of being local paths.
        JsonObject saved = api("/bbs_comment/list", "type", "1", "typeId", "" + id).getAsJsonArray("list").get(0).getAsJsonObject();
        assertEquals(me.uid, saved.get("uid").getAsInt());
        for (int i = 0; i < 2; i++)
            assertTrue(saved.getAsJsonArray("imageList").get(i).getAsString().startsWith(server().url() + "/upload/files/"));
    }

    @Test
    public void sharePostToWechat() {
        // WeChatApp.install comes first and answer follows each share click, before shared() is
        // read.
        WeChatApp.install();
        int id = post(newUser(), "分享测试", "");
        AllForumActivity forum = openForum();
        row(forum, "分享测试").performClick();
        ForumDetailsActivity details = next(ForumDetailsActivity.class);
        waitFor(() -> rows(details).getAdapter().getItemCount() > 0);
        settle();
        click(details, R.id.share);
        WeChatApp.answer();
        WeChatApp.Share s = WeChatApp.shared().get(0);
        // The link ends with the post id, the title is a fixed text, the description is the post
        // title, and scene is 0.
        assertTrue(s.url, s.url.endsWith("id=" + id));
        assertEquals("示例电单车消息", s.title);
        assertEquals("分享测试", s.description);
        assertEquals(0, s.scene);

        // offline, the post opened again can't load: its link is shared all the same
        server().stop();
        try {
            row(forum, "分享测试").performClick();
            ForumDetailsActivity offline = next(ForumDetailsActivity.class);
            settle();
            click(offline, R.id.share);
            WeChatApp.answer();
            assertTrue(WeChatApp.shared().get(1).url.endsWith("id=" + id));
        } finally {
            // The finally block restarts the server even when an assertion fails, so later tests
            // find it running.
            startServer();
        }
    }

    @Test
    public void writePostShowsAtTop() throws Exception {
        loggedIn();
        AllForumActivity forum = openForum();
        click(forum, R.id.img_edit);
        AddForumActivity add = next(AddForumActivity.class);
        type(add, R.id.edt_title, "新帖标题");
        type(add, R.id.edt_contnet, "新帖正文");
        pick(add, "a1.png", "a2.jpg");
        assertEquals(2, ((GridView) view(add, R.id.photos)).getAdapter().getCount());
        click(add, R.id.tv_send);
        // Sending closes the add screen once accepted, and only then is the toast checked.
        waitFor(add::isFinishing);
        assertEquals("发表成功", toast());
        RecyclerView list = rows(forum);
        // The forum list must show the new post at position 0 with both pictures, without a manual
        // refresh.
        waitFor(() -> list.getLayoutManager().findViewByPosition(0) != null && texts(list.getLayoutManager().findViewByPosition(0)).contains("新帖标题"));
        assertEquals(2, ((RecyclerView) list.getLayoutManager().findViewByPosition(0).findViewById(R.id.rec_pic)).getAdapter().getItemCount());
    }

    @Test
    public void writePostRefusedInput() throws Exception {
        AllForumActivity forum = openForum();
        click(forum, R.id.img_edit);
        AddForumActivity add = next(AddForumActivity.class);
        // Logged out, send opens LoginActivity before any input check; after logging in, the same
        // screen validates the empty title first, then the empty content.
        click(add, R.id.tv_send);
        next(LoginActivity.class);
        loggedIn();
        click(add, R.id.tv_send);
        assertEquals("标题不得为空", toast());
        type(add, R.id.edt_title, "只有标题");
        click(add, R.id.tv_send);
        assertEquals("内容不得为空", toast());
        // a file that is no picture: the server's refusal is shown and the screen stays
        type(add, R.id.edt_contnet, "正文");
        // The text file gets through the picker, so the refusal comes from the server's reply,
        // shown as a toast, and the screen must stay open.
        pick(add, "notes.txt");
        click(add, R.id.tv_send);
        waitFor(() -> "请上传JPG或PNG图片".equals(toast()));
        assertFalse(add.isFinishing());
    }

    @Test
    public void myForumPostsAndComments() {
        User me = loggedIn();
        int mine = post(me, "我的帖子", "");
        // typeId 1 is the post later shown as the comment's target and opened with id 1.
        api("/bbs_comment/add", "ticket", me.ticket, "type", "1", "typeId", "1", "content", "我的评论");
        MainActivity main = launch(MainActivity.class);
        click(main, R.id.main_btn_me);
        click(main, R.id.jump_article);
        MyForumActivity my = next(MyForumActivity.class);
        ViewPager pager = view(my, R.id.viewpager);
        TabLayout tabs = view(my, R.id.tablayout);
        RecyclerView posts = page(pager, 0);
        waitFor(() -> posts.getAdapter().getItemCount() == 1);
        // In a post row, index 0 is the nickname and index 2 the title.
        assertEquals(List.of(me.nickname, "我的帖子"), List.of(texts(posts.getChildAt(0)).get(0), texts(posts.getChildAt(0)).get(2)));
        // Tabs 1 and 2 each list the one comment: fields 0, 2 and 3 are nickname, prefixed comment
        // text and post title, and field 1 is a date checked only by its digit pattern.
        for (int t = 1; t <= 2; t++) {
            tabs.getTabAt(t).select();
            idle();
            RecyclerView comments = page(pager, t);
            waitFor(() -> comments.getAdapter().getItemCount() == 1);
            List<String> r = texts(comments.getChildAt(0));
            assertEquals(List.of(me.nickname, "评论：我的评论", "春日西湖骑行记"), List.of(r.get(0), r.get(2), r.get(3)));
            assertTrue(r.get(1).matches("\\d{4}-\\d{2}-\\d{2}"));
        }
        // Tapping the comment opens the post it belongs to, and tapping the own post opens it by
        // its own id.
        page(pager, 2).getChildAt(0).performClick();
        assertEquals(1, next(ForumDetailsActivity.class).getIntent().getIntExtra("id", 0));
        tabs.getTabAt(0).select();
        idle();
        posts.getChildAt(0).performClick();
        assertEquals(mine, next(ForumDetailsActivity.class).getIntent().getIntExtra("id", 0));
    }

    private static RecyclerView page(ViewPager pager, int i) {
        // The list is read from the view of the fragment the adapter answers for position i, so
        // that page must already be created; the tests select the tab and idle before reading it.
        Fragment f = ((FragmentPagerAdapter) pager.getAdapter()).getItem(i);
        return f.getView().findViewById(R.id.recyclerView);
    }

}
