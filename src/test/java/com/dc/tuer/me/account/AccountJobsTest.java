/*
 * Runs the account flows (register, SMS and password login, reset, third-party login and binding,
 * profile edits, logout) from the screens the app opens them from, against the stub server shared
 * by the whole run. Each phone number comes from a run-wide counter, so registrations never
 * collide on that server. watchUrls() installs a default ResponseCache that records each requested
 * URI; sentWithout() then checks that passwords or old tickets never appear in an address, and the
 * @After removes the cache. The other helpers fill the common fields, pick an avatar through the
 * camera or gallery, and wait for Glide to finish loading into the Me tab.
 */
package com.dc.tuer.me.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.view.View;
import android.widget.TextView;

import com.bumptech.glide.request.GenericRequest;
import com.dc.tuer.AppTestBase;
import com.dc.tuer.LaunchActivity;
import com.dc.tuer.MainActivity;
import com.dc.tuer.R;
import com.dc.tuer.home.activity.RecommendRoadBookInfoActivity;
import com.dc.tuer.manager.user.User;
import com.dc.tuer.manager.user.UserManager;
import com.dc.tuer.me.activity.LoginActivity;
import com.dc.tuer.me.activity.LoginActivityTest;
import com.dc.tuer.me.activity.LoginBindNewUseActivity;
import com.dc.tuer.me.activity.LoginBindOldUserActivity;
import com.dc.tuer.me.activity.LoginBindUserActivity;
import com.dc.tuer.me.activity.MeSettingActivity;
import com.dc.tuer.me.activity.PersonInfoActivity;
import com.dc.tuer.me.activity.RegisterActivity;
import com.dc.tuer.me.activity.RegisterTestActivity;
import com.dc.tuer.me.activity.RetrievePasswordActivity;
import com.dc.tuer.me.activity.UserCheckActivity;
import com.dc.tuer.me.fragment.MeFragment;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.CacheRequest;
import java.net.CacheResponse;
import java.net.ResponseCache;
import java.net.URI;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import me.iwf.photopicker.PhotoPickerActivity;
import stubs.devices.WeChatApp;

/** The account jobs, each from the screens the app opens it from, against the stub server. */
public class AccountJobsTest extends AppTestBase {
    /**
     * Static and never reset, so numbers stay unique across every test in one JVM run.
     */
    private static int phones;

    private static String freshPhone() {
        // Four fixed digits plus seven zero-padded ones: the first call gives 13910000001.
        return String.format("1391%07d", ++phones);
    }

    private static User me() {
        return UserManager.getInstance().getUser();
    }

    /** Types the phone, taps "get code", lets the screen take the answer and reads the SMS the server sent. */
    private static String code(Activity a, String phone, String type) {
        type(a, R.id.phone, phone);
        click(a, R.id.get_checknum);
        // settle() lets the request and the screen's handling of the answer finish before the
        // server's record is read.
        settle();
        // The code must exist, which proves an SMS went out for this phone and purpose; it is then
        // read again and returned.
        assertNotNull(server().smsCode(phone, type));
        return server().smsCode(phone, type);
    }

    private static void passwords(Activity a, String first, String second) {
        type(a, R.id.edt_password, first);
        type(a, R.id.sec_edt_password, second);
        // Both password fields and the rl_go button share these ids on each screen this is used
        // on.
        click(a, R.id.rl_go);
    }

    private static CharSequence error(Activity a, int id) {
        // Null when no error is set; the callers' String.valueOf turns that into "null" in a
        // failed assertion.
        return ((EditText) view(a, id)).getError();
    }

    /** The addresses the app opens from now on (the connection asks the response cache about each). */
    private static List<String> watchUrls() {
        // Synchronized because requests arrive on background threads.
        List<String> urls = Collections.synchronizedList(new ArrayList<>());
        // HttpURLConnection asks the default cache about each request by URI; get() records it and
        // returns null, so every request still goes to the server.
        ResponseCache.setDefault(new ResponseCache() {
            @Override
            public CacheResponse get(URI uri, String method, Map<String, List<String>> headers) {
                urls.add(uri.toString());
                return null;
            }

            @Override
            public CacheRequest put(URI uri, URLConnection connection) {
                // Nothing is stored, so later requests are never answered from a cache.
                return null;
            }
        });
        return urls;
    }

    /** A request to this path went out, and no address carried this text. */
    private static void sentWithout(List<String> urls, String path, String text) {
        // Iterating a synchronized list needs its lock held.
        synchronized (urls) {
            // The message lists every address, so a failure shows what was sent.
            assertTrue(urls.toString(), urls.stream().anyMatch(u -> u.contains(path)));
            for (String u : urls) assertFalse(u, u.contains(text));
        }
    }

    @After
    public void stopWatching() {
        // Uninstalling the cache stops later tests from feeding a list nobody reads.
        ResponseCache.setDefault(null);
    }

    /** Logged out: the Me tab's profile opens the login screen. */
    private static LoginActivity openLogin(MainActivity main) {
        click(main, R.id.main_btn_me);
        // Logged out, the Me tab's profile entry opens login instead of the profile.
        click(main, R.id.persoin);
        return next(LoginActivity.class);
    }

    private static LoginActivity openLogin() {
        return openLogin(launch(MainActivity.class));
    }

    /** Taps WeChat or QQ on the login screen; WeChat (installed) answers with its user's code. */
    private static LoginActivity thirdParty(int button) {
        LoginActivity login = openLogin();
        click(login, button);
        // Only WeChat needs its installed app to answer; QQ goes on without it.
        if (button == R.id.weixin) WeChatApp.answer();
        waitFor(login::isFinishing);
        settle(); // a login screen left open (never destroyed here) may answer the same WeChat event
        return login;
    }

    @Test
    public void registerFromFirstRunAndFromLogin() {
        List<String> urls = watchUrls();
        launch(LaunchActivity.class);
        // The launch screen waits before opening the first-run choice, which offers register or
        // log in.
        idleFor(1500);
        click(next(UserCheckActivity.class), R.id.registrt);
        RegisterTestActivity first = next(RegisterTestActivity.class);
        String phone = freshPhone();
        type(first, R.id.check_num, code(first, phone, "reg"));
        passwords(first, "secret1", "secret1");
        waitFor(first::isFinishing);
        next(MainActivity.class);
        assertEquals(phone, me().mobile);
        assertTrue(UserManager.getInstance().isLogin());

        UserManager.getInstance().logout();
        LoginActivity login = openLogin();
        click(login, R.id.tv_register);
        RegisterActivity reg = next(RegisterActivity.class);
        phone = freshPhone();
        type(reg, R.id.check_num, code(reg, phone, "reg"));
        passwords(reg, "12345", "12345");
        // "12345" fails the format check on the first field, and mismatched passwords flag the
        // second; neither attempt logs in.
        assertEquals("密码格式不正确", String.valueOf(error(reg, R.id.edt_password)));
        passwords(reg, "secret2", "secret3");
        assertEquals("两次密码不一致", String.valueOf(error(reg, R.id.sec_edt_password)));
        assertFalse(UserManager.getInstance().isLogin());
        passwords(reg, "secret2", "secret2");
        waitFor(reg::isFinishing);
        // Registering from the login screen leads to LoginActivityTest, while first-run
        // registration leads to MainActivity.
        next(LoginActivityTest.class);
        assertEquals(phone, me().mobile);
        assertTrue(UserManager.getInstance().isLogin());
        sentWithout(urls, "/user/register", "password");
    }

    @Test
    public void logInWithSmsCode() {
        User user = newUser();
        launch(LaunchActivity.class);
        idleFor(1500);
        click(next(UserCheckActivity.class), R.id.login);
        LoginActivityTest login = next(LoginActivityTest.class);
        // Watching starts after launch, so only this screen's login requests are recorded.
        List<String> urls = watchUrls();
        click(login, R.id.password_login);
        type(login, R.id.ps_phone, user.mobile);
        type(login, R.id.edt_password, "1234567");
        click(login, R.id.rl_login);
        waitFor(() -> "密码错误".equals(toast()));
        sentWithout(urls, "/user/login", "password");
        click(login, R.id.message_login);
        String code = code(login, user.mobile, "login");
        // Always a wrong code: "111111" when the real one is "000000", otherwise "000000".
        type(login, R.id.check_num, code.equals("000000") ? "111111" : "000000");
        click(login, R.id.rl_login);
        waitFor(() -> "验证码错误".equals(toast()));
        assertFalse(login.isFinishing());
        type(login, R.id.check_num, code);
        click(login, R.id.rl_login);
        waitFor(login::isFinishing);
        assertEquals(user.uid, me().uid);
        MainActivity main = next(MainActivity.class);
        click(main, R.id.main_btn_me);
        click(main, R.id.persoin);
        // Now logged in, the profile entry opens the profile.
        next(PersonInfoActivity.class);
    }

    @Test
    public void refusedPhoneAndServerErrorsAreShown() {
        LoginActivity login = openLogin();
        type(login, R.id.phone, "12345");
        click(login, R.id.get_checknum);
        // An invalid phone gets a field error straight away.
        assertEquals("请输入正确的手机号", String.valueOf(error(login, R.id.phone)));
        type(login, R.id.phone, freshPhone());
        click(login, R.id.get_checknum);
        waitFor(() -> "该手机号未注册".equals(toast()));
        // An unregistered phone gets the server's toast, and the button keeps its normal label
        // instead of counting down.
        assertEquals("获取验证码", ((TextView) view(login, R.id.get_checknum)).getText().toString());
        click(login, R.id.weixin);
        assertEquals("您还未安装微信客户端", toast());

        click(login, R.id.tv_register);
        RegisterActivity reg = next(RegisterActivity.class);
        // An already-registered phone is refused by the server whatever code is typed, so the
        // screen stays open and nobody is logged in.
        type(reg, R.id.phone, newUser().mobile);
        type(reg, R.id.check_num, "123456");
        passwords(reg, "secret1", "secret1");
        waitFor(() -> "该手机号已注册".equals(toast()));
        assertFalse(reg.isFinishing() || UserManager.getInstance().isLogin());
    }

    @Test
    public void logInWithPassword() {
        User user = newUser();
        List<String> urls = watchUrls();
        LoginActivity login = openLogin();
        click(login, R.id.password_login);
        type(login, R.id.ps_phone, user.mobile);
        type(login, R.id.edt_password, "1234567");
        click(login, R.id.rl_login);
        waitFor(() -> "密码错误".equals(toast()));
        assertFalse(login.isFinishing());
        type(login, R.id.edt_password, "123456");
        click(login, R.id.rl_login);
        waitFor(login::isFinishing);
        assertEquals(user.uid, me().uid);
        sentWithout(urls, "/user/login", "password");
    }

    @Test
    public void resetForgottenPassword() {
        User user = newUser();
        List<String> urls = watchUrls();
        LoginActivity login = openLogin();
        click(login, R.id.forget_password);
        RetrievePasswordActivity reset = next(RetrievePasswordActivity.class);
        type(reset, R.id.check_num, code(reset, user.mobile, "findpwd"));
        passwords(reset, "newpass1", "newpass1");
        waitFor(reset::isFinishing);
        assertEquals("密码重置成功", toast());

        click(login, R.id.password_login);
        type(login, R.id.ps_phone, user.mobile);
        type(login, R.id.edt_password, "123456");
        click(login, R.id.rl_login);
        waitFor(() -> "密码错误".equals(toast()));
        type(login, R.id.edt_password, "newpass1");
        click(login, R.id.rl_login);
        waitFor(login::isFinishing);
        assertEquals(user.uid, me().uid);
        sentWithout(urls, "/user/findPassword", "password");
    }

    @Test
    public void weChatLoginOfNewUserOpensBindScreen() {
        WeChatApp.install();
        thirdParty(R.id.weixin);
        // An unknown WeChat user gets the bind choice with a verify_token and is not logged in
        // yet.
        assertNotNull(next(LoginBindUserActivity.class).getIntent().getStringExtra("verify_token"));
        assertFalse(UserManager.getInstance().isLogin());
    }

    @Test
    public void qqLoginOfNewUserOpensBindScreen() {
        thirdParty(R.id.qq);
        assertNotNull(next(LoginBindUserActivity.class).getIntent().getStringExtra("verify_token"));
        assertFalse(UserManager.getInstance().isLogin());
    }

    @Test
    public void bindThirdPartyLoginToNewOrExistingAccount() {
        List<String> urls = watchUrls();
        WeChatApp.install();
        thirdParty(R.id.weixin);
        LoginBindUserActivity choose = next(LoginBindUserActivity.class);
        click(choose, R.id.xinyonghu);
        LoginBindNewUseActivity fresh = next(LoginBindNewUseActivity.class);
        String phone = freshPhone();
        type(fresh, R.id.check_num, code(fresh, phone, "reg"));
        passwords(fresh, "secret1", "secret1");
        waitFor(fresh::isFinishing);
        next(MainActivity.class);
        // A new account bound to WeChat logs in, and the next WeChat login lands on it directly.
        assertEquals(phone, me().mobile);
        sentWithout(urls, "/user/bindNewAccount", "password");
        UserManager.getInstance().logout();
        thirdParty(R.id.weixin);
        assertEquals(phone, me().mobile);

        UserManager.getInstance().logout();
        User old = newUser();
        thirdParty(R.id.qq);
        choose = next(LoginBindUserActivity.class);
        click(choose, R.id.banding);
        LoginBindOldUserActivity bind = next(LoginBindOldUserActivity.class);
        // Binding to an existing account needs a "bind" SMS code sent to that account's phone.
        type(bind, R.id.check_num, code(bind, old.mobile, "bind"));
        click(bind, R.id.rl_go);
        waitFor(bind::isFinishing);
        next(MainActivity.class);
        assertEquals(old.uid, me().uid);
        UserManager.getInstance().logout();
        thirdParty(R.id.qq);
        assertEquals(old.uid, me().uid);
        // After the last QQ login no screen is left to start, so a bound user skips the bind
        // choice.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    /** Taps "change avatar" and the dialog's item (0 camera, 1 gallery); answers what that opened. */
    private static String changeAvatar(PersonInfoActivity person, int item, Intent answer) {
        // The old avatar is kept so the wait below can see it change.
        String before = me().avatar;
        click(person, R.id.rl_xgtx);
        // The latest dialog is the avatar source list.
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(item);
        idle();
        ShadowActivity.IntentForResult opened = shadowOf(person).getNextStartedActivityForResult();
        if (item == 0) {
            assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, opened.intent.getAction());
            // The camera's answer goes straight back to the profile, carrying the bitmap in
            // "data".
            shadowOf(person).receiveResult(opened.intent, Activity.RESULT_OK, answer);
        } else {
            // The gallery goes through the picker: it is built from the intent the profile started
            // and asks for content itself; its result is then handed back to the profile.
            PhotoPickerActivity picker = Robolectric.buildActivity(PhotoPickerActivity.class, opened.intent).setup().get();
            ShadowActivity.IntentForResult gallery = shadowOf(picker).getNextStartedActivityForResult();
            assertEquals(Intent.ACTION_GET_CONTENT, gallery.intent.getAction());
            shadowOf(picker).receiveResult(gallery.intent, Activity.RESULT_OK, answer);
            shadowOf(person).receiveResult(opened.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        }
        // The avatar URL changes once the upload finishes.
        waitFor(() -> !Objects.equals(before, me().avatar));
        return me().avatar;
    }

    private static Bitmap photo() {
        Bitmap b = Bitmap.createBitmap(120, 90, Bitmap.Config.ARGB_8888);
        b.eraseColor(Color.RED);
        return b;
    }

    /** Waits until the Me tab's avatar has finished loading this picture. */
    private static void meTabShows(MainActivity main, String url) {
        // One-element arrays let the lambda update values it cannot reassign.
        View[] head = {null};
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof MeFragment) head[0] = f.getView().findViewById(R.id.img_head);
        }
        Object[] request = {null};
        // Glide keeps its request as the view's tag; it must be complete and loaded from this URL.
        waitFor(() -> (request[0] = head[0].getTag()) instanceof GenericRequest && ((GenericRequest<?, ?, ?, ?>) request[0]).isComplete()
                && url.equals(model(request[0])));
    }

    private static Object model(Object glideRequest) {
        try {
            // The private "model" field holds what the request loads, here the URL.
            Field f = GenericRequest.class.getDeclaredField("model");
            f.setAccessible(true);
            return f.get(glideRequest);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void changeNicknameAndAvatar() throws IOException {
        loggedIn();
        MainActivity main = launch(MainActivity.class);
        click(main, R.id.main_btn_me);
        click(main, R.id.persoin);
        PersonInfoActivity person = next(PersonInfoActivity.class);

        TextView name = view(person, R.id.name);
        name.setText("骑行者");
        // DONE on the editor submits the new nickname.
        name.onEditorAction(EditorInfo.IME_ACTION_DONE);
        waitFor(() -> "骑行者".equals(me().nickname));
        assertEquals("修改成功", toast());
        assertEquals("骑行者", name.getText().toString());

        String camera = changeAvatar(person, 0, new Intent().putExtra("data", photo()));
        // Uploaded files are served under /upload/files/.
        assertTrue(camera, camera.contains("/upload/files/"));
        meTabShows(main, camera);

        // The gallery's answer points at a real PNG file in the cache dir.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "gallery.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            photo().compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        String gallery = changeAvatar(person, 1, new Intent().setData(Uri.fromFile(file)));
        assertTrue(gallery, gallery.contains("/upload/files/") && !gallery.equals(camera));
        // Changing the avatar leaves the nickname as it was.
        assertEquals("骑行者", me().nickname);
        meTabShows(main, gallery);
    }

    @Test
    public void logOutFromProfileAndFromSettings() {
        User user = loggedIn();
        MainActivity main = launch(MainActivity.class);
        click(main, R.id.main_btn_me);
        click(main, R.id.persoin);
        PersonInfoActivity person = next(PersonInfoActivity.class);
        click(person, R.id.logout);
        // Logging out finishes the profile and opens login; the profile entry then leads to login
        // again.
        assertTrue(person.isFinishing());
        next(LoginActivity.class);
        assertFalse(UserManager.getInstance().isLogin());
        click(main, R.id.persoin);
        next(LoginActivity.class);
        // a road book opened now is asked for without the old session
        List<String> urls = watchUrls();
        launch(RecommendRoadBookInfoActivity.class, new Intent(RuntimeEnvironment.getApplication(), RecommendRoadBookInfoActivity.class).putExtra("roadid", 1));
        settle();
        // The old ticket must not appear in any address after logout.
        sentWithout(urls, "/road/info", user.ticket);

        loggedIn();
        click(main, R.id.sett);
        MeSettingActivity settings = next(MeSettingActivity.class);
        // Logout from settings behaves as it does from the profile.
        click(settings, R.id.logout);
        assertTrue(settings.isFinishing());
        next(LoginActivity.class);
        assertFalse(UserManager.getInstance().isLogin());
        click(main, R.id.persoin);
        next(LoginActivity.class);
    }
}
