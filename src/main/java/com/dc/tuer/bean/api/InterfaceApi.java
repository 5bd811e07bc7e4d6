/*
 * Relative request paths for accounts and login, the rental flow from scanning a bike through
 * starting, deposit, ordering and ending, scenic spots and parking points, coupons, road-book
 * likes, collections and comments, and province lookup.
 */
package com.dc.tuer.bean.api;

public interface InterfaceApi {

    String POST_REGISTER = "/user/register";

    String GET_LOGIN_PASSWORD = "/user/login";

    String POST_MOBILECODE = "/user/getMobileCode";

    String GET_MOBILECODELOGIN = "/user/mobileCodeLogin";

    String GET_CHANGE_PSD = "/user/findPassword";

    String GET_CHANGE_PHONE = "/user/changeMobile";

    String GET_USER_INFO = "/user/info";

    String GET_USER_SETTING = "/user/setting";

    String GRE_PARKING_POINT = "/point/list";

    String GET_ORDER_BICYCLE ="/order/bicycle";

    String GET_SPOT_INFO ="/spot/info";

    /**
     * Named for bicycle info but targets the scan path.
     */
    String GET_BICYCLE_INFO ="/bicycle/scan";

    String GET_BICYCLE_START = "/bicycle/start";

    String GET_ORDER_DEPOSIT = "/order/deposit";

    String GET_USER_ORDER = "/order/bicycleList";

    String GET_BICYCLE_ORDER = "/bicycle/order";

    /**
     * Counterpart of GET_BICYCLE_START under the same /bicycle prefix.
     */
    String GET_BICYCLE_END= "/bicycle/end";

    String GET_ADD_VIEW = "/bbs_article/view";

    String GET_INDEX_INDEX = "/index/index";

    String GET_USER_BINDCOUNT ="/user/bindAccount";

    String GET_BIND_NEW_USER = "/user/bindNewAccount";

    String GET_OAUTH_LOGIN = "/oauth/login";

    String GET_EMAIL_CODE = "/user/getEmailCode";

    String GET_BIND_EMAIL = "/user/bindEmail";

    String GET_MY_COUPON ="/user_coupon/list";

    String GET_ROAD_UP ="/road/up";

    /**
     * Counterpart of GET_ROAD_UP under the same /road prefix.
     */
    String GET_ROAD_UNUP ="/road/unup";

    String GET_COLLECT_ADD ="/user_collect/add";

    String GET_COLLECT_REMOVE ="/user_collect/remove";


    /**
     * Same path as ForumApi.GET_BBS_COMMNET_ADD, so a change to one should be mirrored in the
     * other.
     */
    String GET_ADD_COMMENT ="/bbs_comment/add";

    String GET_COLLECT_LIST ="/user_collect/list";

    String GET_ROAD_DELETE ="/road/delete";

    // 地址列表
    String GET_PROVINCE = "/region/getProvince";

}
