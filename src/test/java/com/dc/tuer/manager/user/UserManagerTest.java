/*
 * Checks that UserManager keeps its login in the default FastDatabase. Clearing the static
 * singleton by reflection stands for a process restart, so getInstance() rebuilds from storage;
 * the @After clears the singletons again so the next test starts fresh.
 */
package com.dc.tuer.manager.user;

import com.dc.tuer.application.Myapp;
import com.melrono.db.FastDatabase;
import com.melrono.net.NetManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

import static org.junit.Assert.*;

/** UserManager.login keeps the user and its ticket across a restart; logout ends it. */
@RunWith(RobolectricTestRunner.class)
public class UserManagerTest {

    /** A new process: the singleton is built again from storage. */
    private static UserManager restart() throws Exception {
        drop(UserManager.class, "sOwer");
        return UserManager.getInstance();
    }

    private static void drop(Class<?> c, String field) throws Exception {
        Field f = c.getDeclaredField(field);
        f.setAccessible(true);
        // A static field, so no instance is passed.
        f.set(null, null);
    }

    @After
    public void dropSingletons() throws Exception {
        drop(UserManager.class, "sOwer");
        drop(NetManager.class, "sInstance");
    }

    @Test
    public void loginSurvivesRestartAndLogoutEndsIt() throws Exception {
        // Storage starts empty, so a fresh instance is logged out.
        assertNull(FastDatabase.getDefaultInstance(Myapp.instance).getFirst(User.class));
        assertFalse(restart().isLogin());

        User u = new User();
        u.uid = 7;
        u.nickname = "小明";
        u.ticket = "t-7";
        UserManager.getInstance().login(u);
        UserManager m = restart();
        assertTrue(m.isLogin());
        assertEquals("t-7", m.getTicket());
        assertEquals("小明", m.getUser().nickname);

        m.logout();
        m = restart();
        assertFalse(m.isLogin());
        assertNull(m.getTicket());
        // After logout the ticket is gone but a user object is still returned.
        assertNotNull(m.getUser());
    }
}
