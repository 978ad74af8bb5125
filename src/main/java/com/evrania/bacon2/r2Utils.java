/*
 * Static helpers that the Cocos2d-x AppActivity side calls into. They cover permission checks,
 * clipboard copy, exit confirmation dialogs, a device identifier, query values from the launch
 * link, string storage in SharedPreferences and opening an app link. Most methods reach the
 * activity through the static AppActivity.app, so it must be set before they are called. getSpData
 * and setSpData share one preferences file named by spFileName.
 */
package com.evrania.bacon2;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.KeyEvent;

import androidx.core.app.ActivityCompat;

import java.lang.reflect.Method;
import java.util.UUID;

import org.cocos2dx.javascript.AppActivity;
import org.json.JSONException;
import org.json.JSONObject;

public class r2Utils {

    private static Context mContext;
    private static String TAG = "r2Utils";
    private static String spFileName = "";

    /**
     *
     * @param mContext
     * @param permissions
     * @return  true - 已经拥有全部权限， false - 缺少部分权限
     */
    public static boolean checkPermission(Context mContext, String[] permissions) {
        PackageManager pm = mContext.getPackageManager();
        String packageName = mContext.getPackageName();
        // Stops and logs at the first permission not granted; an empty array returns true.
        for (String permission : permissions) {
            int permissionGranted = pm.checkPermission(permission, packageName);
            if (PackageManager.PERMISSION_GRANTED != permissionGranted) {
                Log.w(TAG, "required permission not granted . permission = " + permission);
                return false;
            }
        }
        return true;
    }

    /*
    * 用于检测权限的函数
    */
    public static boolean checkSelfPermission(Context context, String permission){
        if(context == null) {
            return false;
        }

        boolean haveGranted = false;

        // Below Android M permissions are granted at install, so the package manager's answer is
        // used. From M on, Context.checkSelfPermission is looked up and invoked by reflection, and
        // any Throwable there leaves the result false.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M){
            int permissionState = context.getPackageManager().checkPermission(permission, context.getPackageName());

            if(permissionState != PackageManager.PERMISSION_GRANTED){
                haveGranted = false;
            }else {
                haveGranted = true;
            }

        }else {
            try {
                Class<?> contextClass = Class.forName("android.content.Context");
                Method method = contextClass.getMethod("checkSelfPermission", String.class);
                int permissionState = (Integer) method.invoke(context, permission);

                if(permissionState != PackageManager.PERMISSION_GRANTED) {
                    haveGranted = false;
                }else {
                    haveGranted = true;
                }

            }catch (Throwable e){
                e.printStackTrace();
            }
        }

        return haveGranted;
    }

    /**
     * Returns 0 as soon as the copy is queued on the UI thread, not after it runs, so a failure
     * inside run is not reported here. -1 only means that posting itself threw, for example when
     * AppActivity.app is null.
     */
    public static int copyToClipboard(final String text) {
        try {
            AppActivity.app.runOnUiThread(
                new Runnable() {
                    @Override
                    public void run() {
                        Context mContext = AppActivity.app.getApplicationContext();

                        // 获取系统剪贴板
                        ClipboardManager clipboard = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);

                        // 创建一个剪贴数据集，包含一个普通文本数据条目（需要复制的数据）
                        ClipData clipData = ClipData.newPlainText("Copied Text", text);

                        // 把数据集设置（复制）到剪贴板
                        clipboard.setPrimaryClip(clipData);
                    }
                }
            );

            return 0;
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        return -1;
    }

    public static void exit() {
        AlertDialog.Builder builder = new AlertDialog.Builder(AppActivity.app);
        builder.setTitle("提示");
        builder.setMessage("您确定要退出吗？");
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                AppActivity.app.finish();
            }
        });
        builder.setNegativeButton("取消",new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    /**
     * Needs a non-null callback. On confirm, success runs before the activity finishes; on cancel,
     * fail runs. Closing the dialog another way, such as the back key on a cancelable dialog,
     * calls neither.
     */
    public static void exit(final MyCallBack callback) {
        AlertDialog.Builder builder = new AlertDialog.Builder(AppActivity.app);
        builder.setTitle("提示");
        builder.setMessage("您确定要退出吗？");
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // callback
                callback.success();
                // 退出
                AppActivity.app.finish();
            }
        });
        builder.setNegativeButton("取消",new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                callback.fail();
            }
        });
        builder.create().show();
    }

    /**
     * Returns "" when the setting is null or the lookup throws, so callers test for the empty
     * string rather than null.
     */
    public static String getAndriodId(Context mContext){
        // 读取ANDROID_ID
        String ANDROID_ID = "";

        try {
            ANDROID_ID = Settings.Secure.getString(mContext.getContentResolver(),
                    Settings.Secure.ANDROID_ID);

            ANDROID_ID = ANDROID_ID == null ? "" : ANDROID_ID;

            Log.i(TAG, "ANDROID_ID: " + ANDROID_ID);
        }catch (Exception e){
            Log.e(TAG, "getAndriodId: ERROR: " );
            e.printStackTrace();
        }

        return ANDROID_ID;
    }

    /**
     * Falls back from ANDROID_ID to IMEI to a random UUID. The UUID is not stored, so when both
     * earlier sources are empty each call returns a different id.
     */
    public static String getDeviceId(){
        String deviceId = getAndriodId(AppActivity.app);

        if (deviceId.equals("")){
            deviceId = getImei();
        }

        if(deviceId.equals("")){
            deviceId = getUUID();
        }

        return deviceId;
    }

    public static String getImei(){
        Context context = AppActivity.app;

        String imei = "";

        try {
            // The IMEI is read only when READ_PHONE_STATE is granted. Without that permission, or
            // when the lookup throws, the result is "".
            if (ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
                imei = tm.getDeviceId();
                Log.i(TAG, "getImei: " + imei);
                imei = imei == null ? "" : imei;
            }
        }catch (Exception e){
            Log.e(TAG, "getImei: ", e);
            imei = "";
        }

        return imei;
    }

    public static String getSchemaData(String schemaKey){
        Log.i(TAG, "getSchemaData: ");

        String value = "";

        // 从启动页跳转到游戏界面
        Uri uri = AppActivity.app.getIntent().getData();
        if(uri != null){
            Log.i(TAG, "getSchemaData: ");

            Log.i(TAG, "url: " + uri);

            // The scheme, host, port, path and query are only logged; only the schemaKey parameter
            // affects the result.
            String scheme = uri.getScheme();
            Log.i(TAG, "scheme: " +scheme);

            String host = uri.getHost();
            Log.i(TAG, "host: " + host);

            int port = uri.getPort();
            Log.i(TAG, "port: " + port);

            String path = uri.getPath();
            Log.i(TAG, "path: " + path);

            String query = uri.getQuery();
            Log.i(TAG, "query: " + query);

            // getQueryParameter gives null when the key is absent. So callers can get "" when
            // there is no launch URI, or null when the URI lacks the key.
            value = uri.getQueryParameter(schemaKey);
            Log.i(TAG, "key = " + schemaKey + ", value = " + value);
        }

        return value;
    }

    public static String getSpData(String key){
        SharedPreferences sp =  MyApplication.application.getSharedPreferences(spFileName, Context.MODE_PRIVATE);
        // A key never set reads as ""; values written by setSpData are read back from the same
        // file.
        String data = sp.getString(key, "");
        Log.i(TAG, "getSpData: " + data);
        return data;
    }

    public static String getUUID() {
        // 随机生成
        String deviceId = UUID.randomUUID().toString();
        // 去掉中划线
        deviceId = deviceId.replace("-", "");
        Log.e(TAG,"uuid: " + deviceId);
        return deviceId;
    }

    public static void gotoDouYin(String type, String videoId){
        String url = "snssdk1128://aweme/detail/" + videoId;

        if(type == "user"){
            url = "snssdk1128://user/profile/" + videoId;
        }

        // 抖音挑战活动1597196224503821
        url = "snssdk1128://challenge/detail/1597196224503821?refer=web";

        Log.i(TAG, "gotoDouYin: url = " + url);

        // If no installed app handles the link's scheme, startActivity throws
        // ActivityNotFoundException, which is caught and logged so the call returns normally.
        try {
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
            AppActivity.app.startActivity(intent);
        }catch (Exception e){
            // 抖音启动失败
            Log.e(TAG, "gotoDouYin: error");
            e.printStackTrace();
        }
    }

    public static void init(Context context){
        mContext = context;
    }

    //处理exit按键事件 Java
    public static boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returns true only for the back key, which by KeyEvent.Callback convention marks the
        // event as handled; every other key returns false.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            JSONObject data = new JSONObject();
            try {
                data.put("title", "你确定要退出游戏吗?");
                data.put("sure", "确定");
                data.put("cancel", "取消");
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return true;
        } else {
            return false;
        }
    }

    /**
     * Handles only request code 1 and reads grantResults[0], so it expects at least one result; a
     * grant or a denial is only logged.
     */
    private void permissionCallback(int requestCode, int[] grantResults){
        if(requestCode == 1){
            if(grantResults[0] == PackageManager.PERMISSION_GRANTED){
                Log.i(TAG, "permissionCallback: Permission Granted");
            }else {
                Log.i(TAG, "permissionCallback: Permission Denied");
            }
        }
    }

    public static void setSpData(String key, String value){
        SharedPreferences sp =  MyApplication.application.getSharedPreferences(spFileName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(key, value);
        // commit saves synchronously on the calling thread before returning.
        editor.commit();
        Log.i(TAG, "setSpData: " + value);
    }

    public interface MyCallBack {
        void success();
        void fail();
    }
}
