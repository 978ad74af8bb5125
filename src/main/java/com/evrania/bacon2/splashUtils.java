/*
 * Shows a full-screen splash image over the activity when Config.showSplash is set, and hides it
 * two seconds later. init adds the view, starts a one-shot Timer and creates splashUIHandler. The
 * timer thread calls removeSplashImage, which posts the hide back through that handler, because
 * views may only be changed on the thread that owns them.
 */
package com.evrania.bacon2;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import java.util.Timer;
import java.util.TimerTask;

public class splashUtils {
    private static ImageView splashImage;
    private static Context mContext;
    private static Activity mActivity;
    private static String TAG = "splashUtils";
    public static Handler splashUIHandler;

    // 自动移除延时
    public static void autoRemove(){
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                Log.e(TAG, "====> timer run: " );
                // The timer cancels itself after its single run so its background thread ends.
                timer.cancel();
                removeSplashImage();
            }
        }, 2 * 1000);
    }

    public static ImageView createSplashImage() {
        splashImage = new ImageView(mContext);
        // 启动图片
        splashImage.setImageResource(R.drawable.taptap);
        // 设置背景图片的拉伸类型
        splashImage.setScaleType(ImageView.ScaleType.FIT_XY);

        return splashImage;
    }

    // 初始化
    public static void init(Context context, Activity activity){
        mContext = context;
        mActivity = activity;

        if(Config.showSplash){
            mActivity.addContentView(createSplashImage(),
                    new WindowManager.LayoutParams(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                            WindowManager.LayoutParams.FLAG_FULLSCREEN));

            // 自动移除
            autoRemove();

            // Handler() binds to the calling thread's looper, so init must run on the UI thread.
            // It is created after the timer is scheduled, which works because the timer first
            // fires 2000 ms later.
            splashUIHandler = new Handler();
        }
    }

    public static void removeSplashImage(){
        splashUIHandler.post(new Runnable() {
            @Override
            public void run() {
                if(splashImage != null){
                    splashImage.setVisibility(View.GONE);
                }
            }
        });
    }
}
