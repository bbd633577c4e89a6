/*
 * Package-private HTTPS base addresses for app requests and shared links.
 */
package com.o2o.hkday.constant;

class ServerConfig {

    //下面是正式的
    static final String MainUrl = "https://app.shop.example/";
    static final String ShareUrl = "https://www.shop.example/";

}
