package com.evrania.bacon2;

public class Config {
    // 渠道：打包的商店版本，启动图 R.drawable.taptap 属于它
    public static String channelId = "taptap";
    // 是否显示启动图
    public static boolean showSplash = true;
}
