/*
 * Extends SweetToothManagerService and handles each scan result in handleScan. It recognises
 * transmitter and repeater advertisements by two service UUIDs and takes the device address from
 * manufacturer-specific data when present. Sightings are debounced with an 8-second window shared
 * by both kinds, and a repeater's very first sighting is never reported. A reported device is
 * fetched or created as a BlueTip, stamped with its device type and saved. When shouldNotify is
 * on, a FishLog and a tone-specific notification are created, then a TIPUP broadcast is sent. A
 * START_NOTIFYING broadcast sets shouldNotify and starts or stops scanning, and superclass
 * scanning-state changes drive the ongoing foreground notification.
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
import android.media.AudioAttributes;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Log;

import com.cynodor.bluetipz.R;
import com.cynodor.bluetipz.activity.HomeActivity;
import com.cynodor.bluetipz.activity.TipupActivity;
import com.cynodor.bluetipz.db.BlueTipzQueryHelper;
import com.cynodor.bluetipz.model.BlueTip;
import com.cynodor.bluetipz.model.CustomTone;
import com.cynodor.bluetipz.model.FishLog;
import com.joshholtz.sweettooth.BLEAdvertisementData;
import com.joshholtz.sweettooth.manager.SweetToothManager;
import com.joshholtz.sweettooth.test.SweetToothManagerService;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SweetToothServiceV2 extends SweetToothManagerService {

    /**
     * Default channel id given to both builders; on API 26 and later each method sets its own
     * channel id after this one.
     */
    private static String CHANNEL_ID = "bluetipz_channel";

    /**
     * Last-seen times used by the debounce check for both transmitters and repeaters (after a
     * repeater's first sighting).
     */
    private Map<String, Long> devicesLastSeenAt;
    /**
     * Holds only a repeater's first sighting time; later sightings never update it and are tracked
     * in devicesLastSeenAt instead.
     */
    private Map<String, Long> repeaterLastSeenAt;
    private boolean shouldNotify;

    @Override
    public void onCreate() {
        super.onCreate();
        devicesLastSeenAt = new HashMap<>();
        repeaterLastSeenAt = new HashMap<>();
        shouldNotify = true;

        // The receiver sends every START_NOTIFYING intent to handleSetNotifying.
        registerReceiver(broadcastReceiver, new IntentFilter("com.cynodor.bluetipz.START_NOTIFYING"));

    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected boolean useSweetTooth() {
        // Returns true only below API 18; the superclass reads this choice.
        return Build.VERSION.SDK_INT < 18;
    }

    @Override
    protected void onScanningStateChange(boolean scanning) {
        // The superclass is called first so its own scanning state is updated before the
        // notification changes.
        super.onScanningStateChange(scanning);
        if (shouldNotify) {
            if (scanning) {
                showOngoingNotification();
            } else {
                hideOngoingNotification();
            }
        }
    }

    private void handleSetNotifying(Intent intent) {
        shouldNotify = intent.getBooleanExtra("start_notifying", true);
        boolean isScanning = intent.getBooleanExtra("set_scanning", true);
        System.out.println("YO NOTIFIYING CHANGING!: " + shouldNotify);
        Log.d("BlueTipz", "shouldNotify=" + shouldNotify + ", scan=" + isScanning);
        // A missing set_scanning extra counts as true. A scan starts only when the superclass
        // isScanning field says none is running, while a stop request is always passed on.
        if (isScanning) {
            if (!this.isScanning) {
                startScan();
            }
        } else {
            stopScan();
        }
    }

    /**
     * Same rule as the transmitter path: true for an unknown address or a gap strictly over
     * timeSinceLastSeen ms. It does not write to the map.
     */
    private boolean isNewTipup(String macAddress, long timeSinceLastSeen) {
        if (!devicesLastSeenAt.containsKey(macAddress)) {
            return true;
        } else {
            long lastSeenAt = devicesLastSeenAt.get(macAddress);
            Log.e("BLUETIPZ: ", "System.currentTimeMillis(): " + System.currentTimeMillis() +
                    " lastSeenAt: " + lastSeenAt + " timeSinceLastSeen: " + timeSinceLastSeen);
            return (System.currentTimeMillis() - lastSeenAt) > timeSinceLastSeen;
        }
    }

    // The first sighting of a repeater is only recorded, never reported
    private boolean handleRepeater(String macAddress, long timeSinceLastSeen) {
        if (!repeaterLastSeenAt.containsKey(macAddress)) {
            repeaterLastSeenAt.put(macAddress, System.currentTimeMillis());
            return false;
        } else {
            // The repeater's later sightings share devicesLastSeenAt with transmitters. For
            // example, first sighting at t=0 returns false; t=500 finds no entry and returns true;
            // t=3000 returns false; t=12000 returns true.
            boolean isNew = isNewTipup(macAddress, timeSinceLastSeen);
            devicesLastSeenAt.put(macAddress, System.currentTimeMillis());
            return isNew;
        }
    }

    private void broadcastTipup(BluetoothDevice bluetoothDevice, BlueTip bluetip, FishLog fishlog) {
        Intent intent = new Intent("com.cynodor.bluetipz.TIPUP");
        intent.setPackage(getPackageName());
        // The address is read from the BlueTip rather than the BluetoothDevice, so callers must
        // pass a non-null bluetip; handleScan calls this only inside its bluetip != null branch.
        intent.putExtra("device_address", bluetip.getUuid());
        intent.putExtra("device_name", bluetoothDevice.getName());
        if (bluetip != null)
            intent.putExtra("blue_tip", bluetip);
        if (fishlog != null)
            intent.putExtra("fish_log", fishlog);
        sendBroadcast(intent);
    }

    /**
     * Builds the ongoing foreground notification with id 1, which opens HomeActivity. On API 26
     * and later it goes to a fixed channel with lights on, vibration off and private lock-screen
     * visibility.
     */
    private void showOngoingNotification() {
        NotificationCompat.Builder builder;

        builder = new NotificationCompat.Builder(getApplicationContext())
                .setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle("BlueTipz is scanning for tipups!")
                .setContentText("Tap here to open BlueTipz")
                .setOngoing(true)
                .setChannelId(CHANNEL_ID);

        Intent resultIntent = new Intent(this, HomeActivity.class);
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
        stackBuilder.addParentStack(HomeActivity.class);
        stackBuilder.addNextIntent(resultIntent);
        PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setContentIntent(resultPendingIntent);

        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        String tone = sharedPref.getString("pref_tone", "default");
        Uri sound = null;
        // Tone lookup: a value listed in R.array.tone_values is a bundled raw resource; any other
        // value is matched by name against stored custom tones, and the last match's file path
        // wins.
        if (!tone.equals("default")) {
                String[] tone_values_array = getResources().getStringArray(R.array.tone_values);
                List<String> tone_values_list = Arrays.asList(tone_values_array);
                int index = tone_values_list.indexOf(tone);
                if (index != -1) {
                    Log.e("BLUETIPZ", "play default android sound");
                    sound = Uri.parse("android.resource://" + getPackageName() + "/raw/" + tone);
                } else {
                    List<CustomTone> customTones = BlueTipzQueryHelper.getTodoQueryHelper(this).getTones();
                    String filename = null;
                    for (CustomTone customTone : customTones) {
                        if (customTone.getName().equals(tone)) {
                            filename = customTone.getFilename();
                        }
                    }
                    if (filename != null) {
                        sound = Uri.parse("file://" + filename);
                    }
                }
        }
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String name = getResources().getString(R.string.channel_name);
            AudioAttributes audioAttributes = new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                    .build();
            NotificationChannel notificationChannel =
                    new NotificationChannel("BLUETIPZ_CHANNEL_ID",
                            name, NotificationManager.IMPORTANCE_MAX);
            notificationChannel.enableLights(true);
            notificationChannel.enableVibration(false);
            notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
            notificationChannel.setBypassDnd(false);

            notificationManager.createNotificationChannel(notificationChannel);
            builder.setChannelId("BLUETIPZ_CHANNEL_ID");
        }
        Notification notification = builder.build();
        Boolean loop = sharedPref.getBoolean("loop_tone", false);
        // FLAG_INSISTENT makes the notification's sound repeat until it is cancelled or the
        // notification shade is opened.
        if (loop) {
            notification.flags |= Notification.FLAG_INSISTENT;
        }
        startForeground(1, notification);
        Log.d("BlueTipz", "Should startForeground()");
    }

    private void hideOngoingNotification() {
        // Passing true removes the foreground notification. The cancel also clears any
        // notification posted with id 0.
        stopForeground(true);
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        notificationManager.cancel(0);
    }

    private void buildAndSendNotification(BlueTip bluetip, FishLog fishlog) {

        // GET THE DEVICE STRING FOR NOTIFICATION TEXT
        String deviceName = "unknown device";
        if (bluetip != null && !TextUtils.isEmpty(bluetip.getName())) {
            deviceName = bluetip.getName();
        }

        String deviceType = "";
        // A stored device type prefixes the name; for example type "transmitter" and name "Pond"
        // give "Tipup on transmitter Pond!".
        if (!TextUtils.isEmpty(bluetip.getDeviceType())) {
            deviceType =  bluetip.getDeviceType() + " ";
        }

        String contentText = "Tipup on " + deviceType + deviceName + "!";

        // BUILD NOTIFICATION
        NotificationCompat.Builder builder = new NotificationCompat.Builder(getApplicationContext())
                .setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle(contentText)
                .setContentText("Tap here to see more details")
                .setDefaults(Notification.DEFAULT_LIGHTS | Notification.DEFAULT_VIBRATE)
                .setChannelId(CHANNEL_ID);

        Intent resultIntent = new Intent(this, TipupActivity.class);
        resultIntent.putExtra("fish_log", fishlog);
        // The launcher category and the NEW_TASK | RESET_TASK_IF_NEEDED flags control how
        // TipupActivity is placed when it opens from outside the app.
        resultIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        resultIntent.setFlags(Intent
                .FLAG_ACTIVITY_RESET_TASK_IF_NEEDED |
                Intent.FLAG_ACTIVITY_NEW_TASK);

        TaskStackBuilder taskStateBuilder = TaskStackBuilder.create(this);
        // The back stack is built from HomeActivity's declared parents, with the TipupActivity
        // intent on top, so pressing Back from the tipup screen moves through that stack.
        taskStateBuilder.addParentStack(HomeActivity.class);
        taskStateBuilder.addNextIntent(resultIntent);

        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent, and each new
        // notification replaces its extras, including fish_log.
        PendingIntent resultPendingIntent = taskStateBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setContentIntent(resultPendingIntent);

        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        Integer toneIndex = -1;
        //get tone from the bluetip or use default
        String tone = bluetip != null && !bluetip.getTone().equals("default") ? bluetip.getTone(): sharedPref.getString("pref_tone", "default");
        Uri sound = null;
        if (!tone.equals("default")) {
            String[] tone_values_array = getResources().getStringArray(R.array.tone_values);
            List<String> tone_values_list = Arrays.asList(tone_values_array);
            int index = tone_values_list.indexOf(tone);
            if (index != -1) {
                Log.e("BLUETIPZ", "play custom sound");
                toneIndex = tone_values_list.indexOf(tone);
                sound = Uri.parse("android.resource://" + getPackageName() + "/raw/" + tone);
            } else {
                List<CustomTone> customTones = BlueTipzQueryHelper.getTodoQueryHelper(this).getTones();
                String filename = null;
                for (CustomTone customTone : customTones) {
                    if (customTone.getName().equals(tone)) {
                        filename = customTone.getFilename();
                    }
                }
                sound = filename != null ? Uri.parse("file://" + filename) : null;
            }
        }
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // On API 26 and later the channel id is the tone string itself, so each tone gets its own
        // channel with its own sound. This matters because a channel's sound cannot be changed by
        // the app once the channel exists.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String name = getResources().getString(R.string.channel_name);
            // For a bundled tone, the channel name is the entry at the same index in
            // R.array.tones; for example tone_values[2] gives the name tones[2].
            if (toneIndex.intValue() > -1) {
                String[] tone_entries = getResources().getStringArray(R.array.tones);
                List<String> tone_entries_list = Arrays.asList(tone_entries);
                name = tone_entries_list.get(toneIndex.intValue());
            }
            AudioAttributes audioAttributes = new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                    .build();
            NotificationChannel notificationChannel =
                    new NotificationChannel(tone,
                            name, NotificationManager.IMPORTANCE_MAX);
            notificationChannel.setSound(sound, audioAttributes);
            notificationChannel.enableLights(true);
            notificationChannel.enableVibration(true);
            notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            notificationChannel.setBypassDnd(true);
            notificationChannel.setImportance(NotificationManager.IMPORTANCE_MAX);

            notificationManager.createNotificationChannel(notificationChannel);
            builder.setChannelId(tone);
        }
        Notification notification = builder.build();
        // Below API 26 the sound comes from this field. It is null for "default" or an unknown
        // custom tone, and DEFAULT_SOUND is then added for "default".
        notification.sound = sound;
        Boolean loop = sharedPref.getBoolean("loop_tone", false);
        if (loop) {
            notification.flags |= Notification.FLAG_INSISTENT;
        }
        if (tone.equals("default")) {
            notification.defaults |= Notification.DEFAULT_SOUND;
        }
        // Uses the same FishLog-id-plus-100 scheme, keeping tipup notifications apart from the
        // ongoing notification id 1 used by startForeground.
        notificationManager.notify(fishlog.getId()+100, notification);
    }

    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            handleSetNotifying(intent);
        }
    };

    /**
     * Reads the flag from the named "com.cynodor.bluetipz" preferences file, not the default
     * preferences, and treats a missing value as false.
     */
    public boolean isScanningMyDevices() {
        SharedPreferences prefs = getSharedPreferences("com.cynodor.bluetipz", Context.MODE_PRIVATE);
        return prefs.getBoolean("is_scanning_my_devices", false);
    }

    @Override
    public void handleScan(BluetoothDevice bluetoothDevice, int rssi, byte[] scanRecord) {
        // The two UUIDs mark the transmitter and repeater kinds; an advertisement carrying neither
        // is ignored.
        boolean isTransmitter = SweetToothManager.scanRecordHasService("beb54859-b4b6-4aff-bc7f-a12e8a3cd858", scanRecord);
        boolean isRepeater = SweetToothManager.scanRecordHasService("beb54859-b4b6-4aff-bc7f-a12e8a3cd859", scanRecord);

        if (isTransmitter || isRepeater) {
            BLEAdvertisementData advertisementData = BLEAdvertisementData.parseAdvertisementData(scanRecord);
            String macAddress = bluetoothDevice.getAddress();
            // Prefer the address carried in the manufacturer-specific data, stored in reverse byte order
            String[] manufactureSpecificData = advertisementData.get("FF");
            if (manufactureSpecificData != null) {
                // For example, manufacturer data ["CC","BB","AA"] becomes "AA:BB:CC". Without an
                // "FF" entry, the radio address is used.
                String[] macAddressData = BLEAdvertisementData.reverse(manufactureSpecificData);
                StringBuilder builder = new StringBuilder();
                String sep = "";
                for (String address : macAddressData) {
                    builder.append(sep).append(address);
                    sep = ":";
                }
                macAddress = builder.toString();
            }
            boolean isTipup = false;

            // The repeater check runs first, so an advertisement carrying both UUIDs is handled as
            // a repeater.
            if (isRepeater) {
                isTipup = handleRepeater(macAddress, 8000);
            } else if (isTransmitter) {
                isTipup = isNewTipup(macAddress, 8000);
                // Every transmitter sighting refreshes its time, so continuous advertising keeps
                // it inside the 8000 ms window.
                devicesLastSeenAt.put(macAddress, System.currentTimeMillis());
            }

            if(isTipup) {

                BlueTip bluetip = null;
                // When only the user's own devices are scanned, fetchMine may return null; the
                // sighting then produces no record, notification or broadcast.
                if (isScanningMyDevices()) {
                    bluetip = BlueTipzQueryHelper.getTodoQueryHelper(this).fetchMine(macAddress);
                } else {
                    bluetip = BlueTipzQueryHelper.getTodoQueryHelper(this).fetchOrCreate(macAddress);
                }
                FishLog fishlog = null;

                if (bluetip != null) {
                    if (isTransmitter) {
                        bluetip.setDeviceType("transmitter");
                    } else if (isRepeater) {
                        bluetip.setDeviceType("repeater");
                    }

                    // The device type is saved before the notification is built, so its text can
                    // include the type.
                    BlueTipzQueryHelper.getTodoQueryHelper(this).updateBluetip(bluetip);

                    if (shouldNotify) {
                        fishlog = BlueTipzQueryHelper.getTodoQueryHelper(this).createFishlog(bluetip);
                        fishlog.setSeen(false);
                        buildAndSendNotification(bluetip, fishlog);
                    }

                    broadcastTipup(bluetoothDevice, bluetip, fishlog);
                }
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service after it is killed; the intent
        // itself is not read.
        return Service.START_STICKY;
    }
}
