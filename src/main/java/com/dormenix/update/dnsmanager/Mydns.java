/*
 * Sets up a process-wide HTTP DNS resolver and looks up host addresses off the calling thread.
 * initHttpDns and requestDns both go through the same MSDKDnsResolver singleton. Each request
 * starts its own thread and keeps the first ';'-separated entry of the answer. It then posts that
 * entry to the caller's Handler under the key "ip".
 */
package com.dormenix.update.dnsmanager;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.dormenix.parameter.util.LogUtil;
import com.tencent.msdk.dns.DnsConfig;
import com.tencent.msdk.dns.MSDKDnsResolver;

public class Mydns {
  private Mydns(){

  }
  //内部类方式创建单例
  private static class SingletonHolder{
    private static final Mydns INSTANCE = new Mydns();
  }

 //初始化
  public static final void initHttpDns(Context ctx) {
    // The config is built anew on every call and handed to the resolver singleton's init.
    DnsConfig dnsConfigBuilder = new DnsConfig.Builder()
                    .dnsId("YOUR_DNS_ID")
                    .appId("YOUR_APP_ID")
                    .dnsKey("YOUR_DNS_KEY")
                    .dnsIp("119.29.29.98")
                    .desHttp()
                    .setUseExpiredIpEnable(false)//是否开启过期IP
                    .setCachedIpEnable(false)//是否使用缓存IP
                    .enableReport(true)
                    .build();
        //初始化HttpDns
    MSDKDnsResolver.getInstance().init(ctx,dnsConfigBuilder);

  }
    //得到域名解析后的IP，异步，通过Handler回调
    public static void requestDns(final String url, final Handler mhandler) {
      LogUtil.d("dns","开始通过http请求的方式查询dns:"+url);
        // A new thread per call, so lookups never block the caller; the result arrives on whatever
        // thread the given Handler runs on.
        new Thread() {
            public void run() {
                String ips = MSDKDnsResolver.getInstance().getAddrByName(url);

                Log.d("dns", ips);
                // Only the first entry survives, e.g. an answer "a;b" yields "a".
                String ipv4 = ips.split(";")[0];
                LogUtil.d("dns","解析得到的ipv4地址为:"+ipv4);
                 // When the first entry is "0", the original url string is sent instead.
                 if("0".equals(ipv4)) {
                     ipv4 = url;
                 }
                // The message carries no what code; the receiver must read the "ip" key from
                // getData.
                Message mess = new Message();
                Bundle bundle = new Bundle();
                bundle.putString("ip", ipv4);
                mess.setData(bundle);
                mhandler.sendMessage(mess);
            }
        }.start();
    }
}
