/*
 * Bound service that holds the ad timing. adDue says whether the next switch should show an ad,
 * and schedule clears it and arms a timer that sets it again after AD_INTERVAL. showFlag
 * separately records whether the last switch showed an ad, and clients reach the instance through
 * the binder from onBind.
 */
package ru.selreren.livetv_beta1;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

public class MyService extends Service {
    /**
     * 10 * 60 * 1000 = 600000 ms, which is ten minutes.
     */
    private static final long AD_INTERVAL = 10 * 60 * 1000; // между показами рекламы

    /**
     * Uses the main looper, so adDueTask always runs on the main thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable adDueTask = new Runnable() {
        @Override
        public void run() {
            adDue = true;
        }
    };
    private boolean adDue = true; // первое переключение - с рекламой
    private boolean showFlag; // последнее переключение показало рекламу

    public class MyBinder extends Binder {
        public MyService getService() {
            return MyService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new MyBinder();
    }

    @Override
    public void onDestroy() {
        // Drops a pending task so adDue is not set after the service is gone.
        handler.removeCallbacks(adDueTask);
        super.onDestroy();
    }

    public boolean showAd() {
        return adDue;
    }

    public void setFlagShowAd() {
        showFlag = true;
    }

    public void schedule() {
        adDue = false;
        // Removing before posting keeps at most one pending task, so calling schedule twice
        // restarts the ten minutes instead of stacking timers.
        handler.removeCallbacks(adDueTask);
        handler.postDelayed(adDueTask, AD_INTERVAL);
    }

    public boolean getShowFlag() {
        return showFlag;
    }

    public void setFlagNoShowAd() {
        showFlag = false;
    }
}
