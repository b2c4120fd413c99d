/*
 * Runs as a background service that handles Bluetooth LE advertisements passed to its
 * SweetToothListener, keeping only those that list one particular service UUID. For each such
 * device it decides whether the sighting is new using an 8-second window per address, kept in
 * devicesLastSeenAt. For a new sighting it fetches or creates a BlueTip record and broadcasts a
 * TIPUP intent inside the app. When shouldNotify is on, it also creates an unseen FishLog and
 * posts a notification before the broadcast. The shouldNotify flag is changed by a START_NOTIFYING
 * broadcast, and it also controls whether scanning-state changes show or hide the ongoing
 * foreground notification.
 */
package com.cynodor.bluetipz.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.app.TaskStackBuilder;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

import com.cynodor.bluetipz.R;
import com.cynodor.bluetipz.activity.HomeActivity;
import com.cynodor.bluetipz.activity.TipupActivity;
import com.cynodor.bluetipz.db.BlueTipzQueryHelper;
import com.cynodor.bluetipz.model.BlueTip;
import com.cynodor.bluetipz.model.FishLog;
import com.joshholtz.sweettooth.SweetToothListener;
import com.joshholtz.sweettooth.manager.SweetToothManager;

import java.util.HashMap;
import java.util.Map;

public class SweetToothService extends Service{

    /**
     * Maps a device address to the System.currentTimeMillis() value of its latest matching
     * advertisement; created in onCreate and refreshed on every matching sighting.
     */
    private Map<String, Long> devicesLastSeenAt;
    /**
     * True from onCreate until a START_NOTIFYING broadcast sets it from its start_notifying extra.
     */
    private boolean shouldNotify;

    private SweetToothListener sweetToothListener = new SweetToothListener() {
        @Override
        public void onDiscoveredDevice(BluetoothDevice bluetoothDevice, int i, byte[] bytes) {
            Log.d("BlueTipz", "onDiscoveredDevice - " + bluetoothDevice.getAddress());
            // Advertisements that do not list this service UUID are ignored entirely and leave
            // devicesLastSeenAt untouched.
            if (SweetToothManager.scanRecordHasService("beb54859-b4b6-4aff-bc7f-a12e8a3cd858", bytes)) {
                // Must run before the put below, because it compares against the previous
                // timestamp. The window slides: sightings at t=0, 5000 and 12000 ms give true,
                // false, false, since each gap (5000, 7000) is not over 8000.
                boolean isTipup = isNewTipup(bluetoothDevice, 8000);
                devicesLastSeenAt.put(bluetoothDevice.getAddress(), System.currentTimeMillis());
                if (isTipup) {
                    Log.e("BlueTipz", "Notifying - " + bluetoothDevice.getAddress());
                    BlueTip bluetip = BlueTipzQueryHelper.getTodoQueryHelper(SweetToothService.this).fetchOrCreate(bluetoothDevice.getAddress());
                    FishLog fishlog = null;
                    Log.e("BLUETIPZ", "shouldNotify in onDiscoveredDevice: " + shouldNotify);
                    // With notifying off, no FishLog is created and the broadcast goes out without
                    // a fish_log extra.
                    if (shouldNotify) {
                        fishlog = BlueTipzQueryHelper.getTodoQueryHelper(SweetToothService.this).createFishlog(bluetip);
                        fishlog.setSeen(false);
                        buildAndSendNotification(bluetip, fishlog);
                    }
                    broadcastTipup(bluetoothDevice, bluetip, fishlog);
                }
            }
        }

        @Override
        public void onScanningStateChange(boolean b) {
            // Scanning changes are ignored while notifying is off, so the ongoing notification is
            // neither shown nor hidden during that time.
            if (shouldNotify) {
                if (b) {
                    showOngoingNotification();
                } else {
                    hideOngoingNotification();
                }
            }
        }

        @Override
        public void onScanningIntervalStateChange(boolean b) {

        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        devicesLastSeenAt = new HashMap<>();
        shouldNotify = true;
        // Registered here and unregistered in onDestroy; the two calls must stay paired.
        registerReceiver(broadcastReceiver, new IntentFilter("com.cynodor.bluetipz.START_NOTIFYING"));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service after it is killed; the intent's
        // contents are not read.
        return Service.START_STICKY;
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(broadcastReceiver);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private void handleSetNotifying(Intent intent) {
        // A missing start_notifying extra counts as true, so a bare START_NOTIFYING broadcast
        // turns notifying on.
        shouldNotify = intent.getBooleanExtra("start_notifying", true);
        Log.e("BLUETIPZ", "shouldNotify: " + shouldNotify);
        boolean isScanning = intent.getBooleanExtra("set_scanning", true);
    }

    /**
     * Returns true for an address never seen, or one whose last sighting is strictly more than
     * timeSinceLastSeen ms ago; it only reads the map, and the caller records the new time.
     */
    private boolean isNewTipup(BluetoothDevice bluetoothDevice, long timeSinceLastSeen) {

        if (!devicesLastSeenAt.containsKey(bluetoothDevice.getAddress())) {
            return true;
        } else {
            long lastSeenAt = devicesLastSeenAt.get(bluetoothDevice.getAddress());
            return (System.currentTimeMillis() - lastSeenAt) > timeSinceLastSeen;
        }
    }

    private void broadcastTipup(BluetoothDevice bluetoothDevice, BlueTip bluetip, FishLog fishlog) {
        Intent intent = new Intent("com.cynodor.bluetipz.TIPUP");
        // Limiting the intent to this package keeps other apps' receivers from getting it.
        intent.setPackage(getPackageName());
        intent.putExtra("device_address", bluetoothDevice.getAddress());
        intent.putExtra("device_name", bluetoothDevice.getName());
        if (bluetip != null)
            intent.putExtra("blue_tip", bluetip);
        if (fishlog != null)
            intent.putExtra("fish_log", fishlog);
        sendBroadcast(intent);
    }

    private void showOngoingNotification() {
        Notification.Builder builder;

        builder = new Notification.Builder(this)
                .setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle("BlueTipz is scanning for tipups!")
                .setContentText("Tap here to open BlueTipz")
                .setOngoing(true);

        Intent resultIntent = new Intent(this, HomeActivity.class);
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
        stackBuilder.addParentStack(HomeActivity.class);
        stackBuilder.addNextIntent(resultIntent);
        PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setContentIntent(resultPendingIntent);

        // Using notification id 1 on every call replaces the same ongoing notification instead of
        // stacking new ones.
        this.startForeground(1, builder.build());
        Log.d("BlueTipz", "Should startForeground()");
    }

    private void hideOngoingNotification() {
        // Passing true also removes the ongoing notification.
        this.stopForeground(true);
    }

    private void buildAndSendNotification(BlueTip bluetip, FishLog fishlog) {

        // GET THE DEVICE STRING FOR NOTIFICATION TEXT
        String deviceTitle = "unknown device";
        if (bluetip != null && !TextUtils.isEmpty(bluetip.getName())) {
            deviceTitle = bluetip.getName();
        }
        String contentText = "Tipup on " + deviceTitle + "!";

        // BUILD NOTIFICATION
        Notification.Builder builder = new Notification.Builder(this)
                .setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle(contentText)
                .setContentText("Tap here to see more details")
                .setDefaults(Notification.DEFAULT_LIGHTS | Notification.DEFAULT_VIBRATE);

        Intent resultIntent = new Intent(this, TipupActivity.class);
        resultIntent.putExtra("fish_log", fishlog);
        TaskStackBuilder taskStateBuilder = TaskStackBuilder.create(this);
        taskStateBuilder.addParentStack(TipupActivity.class);
        taskStateBuilder.addNextIntent(resultIntent);

        PendingIntent resultPendingIntent = taskStateBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setContentIntent(resultPendingIntent);

        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        String tone = sharedPref.getString("pref_tone", "default");
        Notification notification = builder.build();
        // The value "default" adds the system default sound; any other value is used as the name
        // of a raw resource in this package.
        if (tone.equals("default")) {
            notification.defaults |= Notification.DEFAULT_SOUND;
        } else {
            notification.sound = Uri.parse("android.resource://" + getPackageName() + "/raw/" + tone);
        }
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel mChannel = new NotificationChannel("YOUR_CHANNEL_ID",
                    "Blue Tipz Notification", NotificationManager.IMPORTANCE_MAX);

            Log.e("BLUETIPZ", "channel: " + mChannel.toString());
            builder.setChannelId("YOUR_CHANNEL_ID");

            // Here Below line creates or modifies notification channel
            notificationManager.createNotificationChannel(mChannel);
        }
        Log.e("BLUETIPZ", "will send device discovered notification");
        // The id is offset from the FishLog id, so for example log 7 gets id 107 and each log
        // keeps its own notification instead of replacing the last one.
        notificationManager.notify(fishlog.getId() + 100, notification);
    }

    /**
     * Only START_NOTIFYING is registered for this receiver, so every intent it gets is treated as
     * a notifying/scanning change.
     */
    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            handleSetNotifying(intent);
        }
    };


}
