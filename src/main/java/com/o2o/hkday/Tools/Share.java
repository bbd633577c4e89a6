/*
 * Opens the system share chooser with a plain-text ACTION_SEND intent. The subject comes from the
 * sharetitle string resource. The body is the hkday string, " - ", the given text, a newline and
 * productURL, and the chooser is titled with shareheading.
 */
package com.o2o.hkday.Tools;

import android.content.Context;
import android.content.Intent;

import com.o2o.hkday.R;

public class Share {
    private static String gyLink="http://short.example/link1";
    private static String appstore="http://short.example/link2";
    private static String oneLink="http://short.example/link3";
    public static void share(Context context,String sharethings,String imageURL,String productURL){
        Intent share = new Intent(Intent.ACTION_SEND);  //设置分享行为
        share.setType("text/plain");  //设置分享内容的类型
        share.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.sharetitle));  //添加分享内容标题
        String str=context.getString(R.string.hkday) + " - " + sharethings+"\n"+productURL;
        share.putExtra(Intent.EXTRA_TEXT,str );  //添加分享内容

        context.startActivity(Intent.createChooser(share, context.getString(R.string.shareheading)));  //选择分享方式
    }
}
