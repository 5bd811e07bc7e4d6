package com.dc.tuer.bean.notificationbean;

public class EventLogin {

    private boolean isLogin;

    /**
     * The parameter holds the login state, despite its name.
     */
    public EventLogin(boolean id){
        isLogin = id;
    }

    public boolean isLogin(){
        return isLogin;
    }

}
