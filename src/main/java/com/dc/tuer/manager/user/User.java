/*
 * Holds the logged-in user's profile as one stored row under fixed key 1. A nested UserMaps block
 * repeats most profile fields and adds an isFirst flag that starts true. UserManager saves, loads
 * and clones it, and login state is judged by ticket rather than by isLogin.
 */
package com.dc.tuer.manager.user;

import com.melrono.annotation.Database;

/**
 * UserManager中保存的登陆用户信息
 */

public class User implements Cloneable
{
    @Database(keyPrimary = true)
    public final int dbId=1;
    public UserMaps map=new UserMaps();
    public String birthday;
    public String nickname;
    public int uid;
    public String avatar;
    public String mobile;
    public String email;
    public String verify_token;
    public String add_time;
    public String ticket;
    public int sex;
    public int status;
    public String points;
    public double deposit_money;
    public int is_deposit;
    public String province;
    public int province_id;
    public String city;
    public int city_id;
    public boolean isLogin;


    public static class UserMaps{
        public String birthday;
        public String nickname;
        public int uid;
        public String avatar;
        public String mobile;
        public String email;
        public String verify_token;
        public String add_time;
        public String ticket;
        public int sex;
        public int status;
        public String points;
        public String province;
        public int province_id;
        public String city;
        public int city_id;

        public boolean isFirst=true;
    }

    /**
     * Shallow copy: the copy and the original share one UserMaps object, so changes to map fields
     * made through either are seen by both.
     */
    @Override
    public User clone() throws CloneNotSupportedException {
        return (User) super.clone();
    }
}
