/*
 * Holds app-wide codes and defaults as static fields: order confirmation flags, recommendation
 * types, payment codes, user status strings and settings such as page size. None of them is final,
 * so any code can reassign them.
 */
package com.common.bket.api.resources;

public class Constant {
    public static int app_poll = 0;
    public static String main_boxnum = "01";
    public static int pagesize = 12;

    //订单是否确认
    public static int unConfirm = 0;
    public static int hasConfirm = 1;

    //广告、商品、app广告推荐
    public static int adv = 1;
    public static int goods = 2;
    public static int app = 3;

    //支付方式：支付宝、微信、现金
    public static int alipay = 3;
    public static int weixin = 4;
    /**
     * Cash is 2, below alipay's 3 and weixin's 4, so the codes don't follow the order in the
     * comment above.
     */
    public static int cash = 2;

    public static int test = 0;

    public static int yes = 1;
    public static int no = 0;
    public static int normal = 0;
    public static int error = 1;
    public static int unkwon = 2;

    //用户状态值
    public static String temp_normal = "normal";
    public static String hot = "hot";
    public static String freeze = "freeze";

    public static String open = "open";
    public static String forbidden = "forbidden";
    public static String min_cash="5";
    public static String customerEscrowRequest = "customerEscrowRequest";
    public static String noCoinToGive = "noCoinToGive";
    public static String canOutGoods = "canOutGoods";
}
