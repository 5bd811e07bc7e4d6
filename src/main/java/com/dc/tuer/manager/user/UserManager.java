/*
 * Owns the single in-memory User and keeps it in step with the database, the network layer's
 * global ticket parameter and the app's event bus. login, logout and refreshUser each replace the
 * held user, save it with saveOrUpdate and send an event; login and logout also set or clear the
 * ticket parameter. Readers go through getUser, which returns a clone, or through isLogin and
 * getTicket, which depend on a non-null ticket.
 */
package com.dc.tuer.manager.user;

import android.support.annotation.NonNull;
import android.support.v4.util.Pair;

import com.dc.tuer.application.Myapp;
import com.dc.tuer.bean.notificationbean.EventLogin;
import com.dc.tuer.bean.notificationbean.EventUserDataChanged;
import com.melrono.app.EventObserver;
import com.melrono.db.FastDatabase;
import com.melrono.net.NetManager;

public class UserManager
{
    private static UserManager sOwer;
    private User user;

    private UserManager(){
        // After a logout the stored row is the blank User saved there, so loading it leaves
        // isLogin false.
        if(user==null)user= FastDatabase.getDefaultInstance(Myapp.instance).getFirst(User.class);
    }

    public static synchronized UserManager getInstance(){
        if(sOwer==null)sOwer=new UserManager();
        return sOwer;
    }

    public boolean isLogin(){
        // A user counts as logged in only when one is loaded and its ticket is non-null; the
        // isLogin field is not read here.
        return user!=null&&user.ticket!=null;
    }


    public User getUser(){
        User u=null;
        try
        {
            if(user!=null)u=user.clone();
        }
        catch (CloneNotSupportedException e)
        {
            e.printStackTrace();
        }
        return u;
    }

    public void login(@NonNull User user){
        // The passed object itself is kept, not a copy, so later changes the caller makes to it
        // reach the held user.
        this.user=user;
        this.user.isLogin=true;
        // From here on every request carries the ticket as a global parameter; logout sets it to
        // null.
        NetManager.getInstance().setGlobalParams(Pair.create("ticket",this.user.ticket));
        FastDatabase.getDefaultInstance(Myapp.instance).saveOrUpdate(this.user);
        EventObserver.getInstance().sendEvent(Myapp.instance, new EventLogin(true));//广播登陆
    }

    public void logout(){
        if(this.user!=null)this.user.isLogin=false;
        // The old user's flag is cleared first, then a new empty User takes its place and is saved
        // under the same key, overwriting the stored profile.
        this.user=new User();
        NetManager.getInstance().setGlobalParams(Pair.create("ticket",(String)null));
        FastDatabase.getDefaultInstance(Myapp.instance).saveOrUpdate(this.user);
        EventObserver.getInstance().sendEvent(Myapp.instance,new EventLogin(false));
    }

    /**
     * 刷新当前登陆用户信息
     * @param latestUser 最新的用户信息
     */
    public void refreshUser(@NonNull User latestUser) {

        // Unlike login, this neither sets isLogin nor updates the ticket parameter; latestUser's
        // fields are stored exactly as given.
        this.user=latestUser;
        FastDatabase.getDefaultInstance(Myapp.instance).saveOrUpdate(this.user);
        EventObserver.getInstance().sendEvent(Myapp.instance,new EventUserDataChanged());
    }

    public String  getTicket(){
        return  isLogin()?user.ticket:null;
    }
}
