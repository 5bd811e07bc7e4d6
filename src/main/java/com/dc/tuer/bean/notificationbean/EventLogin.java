/*
 * Immutable message that holds whether the user is logged in, set once by the constructor.
 */
package com.dc.tuer.bean.notificationbean;

public class EventLogin {

    private boolean isLogin;

    public EventLogin(boolean isLogin){
        this.isLogin = isLogin;
    }

    public boolean isLogin(){
        return isLogin;
    }

}
