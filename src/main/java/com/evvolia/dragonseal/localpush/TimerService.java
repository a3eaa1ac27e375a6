/*
 * Runs in the background and, once a minute on a fresh thread, scans preference entries for ten
 * areas, posting a notification for each area whose run time has elapsed since its last time and
 * that has not yet been notified. The scan hands each message to a Handler on the main thread,
 * which picks a title by locale and calls inform. That method posts nothing while this app's
 * package holds the top task. Destroying the service cancels its timer and starts it again.
 */
package com.evvolia.dragonseal.localpush;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import com.evvolia.dragonseal.R;
import com.evvolia.dragonseal.WeakWarrior2;

import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class TimerService extends Service {
    private static String TAG = "TimerService";

    private Timer mTimer;
    private TimerTask mTimerTask;
    /**
     * 60 000 ms: the first check runs one minute after creation, then every minute after that.
     */
    private final int TIMER_DELAY = 60 * 1000;
    /**
     * Incremented after each notify so notifications get distinct ids and stack instead of
     * replacing each other; it restarts from this value whenever the service is recreated.
     */
    private int m_notificationId = 2313;
    /**
     * Static and shared: written on the worker thread during each scan and read by the handler on
     * the main thread.
     */
    private static String m_locale = "";

    private static String en_pushLabel = "Dragon Seal";
    private static String en_CompleteExpeditionMessage = "Your character has returned from an expedition!";

    private static String ko_pushLabel = "Dragon Seal";
    private static String ko_CompleteExpeditionMessage = "탐험이 끝난지역이 있습니다! 확인해보세요";


    private NotificationManager _nm;


    /**
     * Built while the service is constructed on the main thread, so handleMessage runs on the main
     * looper rather than the scanning thread.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            String label = ko_pushLabel;
            if("ko".equals(m_locale))
                label = ko_pushLabel;
            else
                label = en_pushLabel;
            inform(label, msg.getData().getString("content"));
        }
    };

    private void getMessage(){

        SharedPreferences data = getSharedPreferences("Cocos2dxPrefsFile", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = data.edit();

        // A missing setting reads as 1, so notifications stay on unless some other value has been
        // stored.
        int pushAllow = data.getInt("SETTINGLOCALPUSHALLOW", 1);

        if(pushAllow == 1)
        {
            m_locale = Locale.getDefault().getLanguage();
            // In seconds, so RT and LT are compared in seconds: LT 1000, RT 600, now 1700 gives
            // 600 < 700, so the area notifies.
            long currentSec = System.currentTimeMillis()/1000;

            String mess = en_CompleteExpeditionMessage;


            if("ko".equals(m_locale)) {
                mess = ko_CompleteExpeditionMessage;
            }

            Log.d(TAG, "areas check...");
            for(int i=0; i<10; ++i)
            {
                int status = FUC_DECODING_INT(data.getInt("AREA"+i+"_STATUS", -1));
                // Only RT is checked for the -1 default; a missing LT reads as -1, which makes the
                // elapsed time currentSec + 1.
                int runTime = data.getInt("AREA"+i+"_RT", -1);
                int lastTime = data.getInt("AREA"+i+"_LT", -1);
                // This key uses the "Area" prefix, unlike the "AREA" keys above. Once set to true,
                // the area is skipped until the flag is cleared.
                Boolean ntShowed = data.getBoolean("Area"+i+"NTShowed", false);
                if(status == 1 && runTime != -1 && !ntShowed && runTime < (currentSec - lastTime))
                {
                    Message msg = new Message();
                    msg.getData().putString("content", mess);
                    // The message carries only the text; the title is chosen on the main thread.
                    handler.sendMessage(msg);
                    editor.putBoolean("Area"+i+"NTShowed", true);
                    // commit writes synchronously on this worker thread, so the flag is saved
                    // before the next tick reads it.
                    editor.commit();
                }
            }



        }

    }

    private void inform(String title, String message) {
        // When this app is on top nothing is posted and the id is not bumped, yet the area's
        // NTShowed flag has already been set.
        if(isTopActivity(this)) {
        }
        else{
            Intent notifyIntent = new Intent(this, WeakWarrior2.class);
            notifyIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            // Request code 0 with FLAG_UPDATE_CURRENT makes every notification share one
            // PendingIntent, updated in place; tapping opens WeakWarrior2 in a new task.
            PendingIntent notifyPendingIntent = PendingIntent.getActivity(this, 0,   notifyIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            Notification notification = new Notification.Builder(this)
                    .setSmallIcon(R.drawable.icon)
                    .setWhen(System.currentTimeMillis())
                    .setContentTitle(title)
                    .setContentText(message)
                    .setContentIntent(notifyPendingIntent)
                    .getNotification();

            // Auto-cancel removes the notification when it is tapped; the defaults enable lights
            // only, with no sound or vibration.
            notification.flags |= Notification.FLAG_AUTO_CANCEL;
            notification.defaults = Notification.DEFAULT_LIGHTS;

            _nm.notify(m_notificationId, notification);

            m_notificationId++;

        }

    }

    /**
     * Checks at most 30 running services and matches this class's full name against each one.
     */
    public static boolean isServiceRun(Context mContext) {
        boolean isRun = false;
        ActivityManager activityManager = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningServiceInfo> serviceList = activityManager.getRunningServices(30);
        Iterator<ActivityManager.RunningServiceInfo> iter = serviceList.iterator();
        while (iter.hasNext()) {
            ActivityManager.RunningServiceInfo serviceInfo = iter.next();
            String ServiceName = serviceInfo.service.getClassName();
            if (ServiceName.equals(TimerService.class.getName())) {
                isRun = true;
                break;
            }
        }
        return isRun;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is refused; the service runs only through startService.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        m_locale = Locale.getDefault().getLanguage();

        Log.d(TAG, "========= oncreate start");
        _nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        mTimer = new Timer();
        mTimerTask = new TimerTask() {
            @Override
            public void run() {
                runGetMessage();
            }
        };

        // The Timer's own thread calls runGetMessage on each tick, which then starts another
        // thread for the scan.
        mTimer.schedule(mTimerTask, TIMER_DELAY, TIMER_DELAY);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Cancelling stops further ticks; the startService call below then brings up a new
        // instance with a new timer.
        mTimer.cancel();
        // Restart so the periodic check keeps running
        Intent intent = new Intent(this, TimerService.class);
        startService(intent);
    }

    private void runGetMessage()
    {
        // A new thread is started on every tick, so a scan that takes longer than a minute can
        // overlap with the next one.
        new Thread(new Runnable() {
            @Override
            public void run() {
                getMessage();
            }
        }).start();
    }

    // Decodes an area status value as stored in the preferences
    public int FUC_DECODING_INT(int an_itp) {
        // Integer division truncates toward zero, then 350 is subtracted: 1053 → 351 → 1, and any
        // value from 1053 to 1055 yields 1. The -1 default gives 0 - 350 = -350.
        int tl_value = an_itp;
        tl_value = tl_value/3;
        tl_value = tl_value + (-350);

        return tl_value;
    }

    protected boolean isTopActivity(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Only the topmost task is fetched, and its top activity's package is compared with this
        // app's package.
        List<ActivityManager.RunningTaskInfo> tasksInfo = activityManager.getRunningTasks(1);
        if(tasksInfo.size() > 0)
        {
            if(context.getPackageName().equals(tasksInfo.get(0).topActivity.getPackageName()))
            {
                return true;
            }
        }
        return false;
    }
}
