/*
 * Runs as a sticky foreground service that watches the accelerometer and, when battery alarms are
 * enabled in preferences, battery broadcasts. It raises an alarm when the phone moves, when the AC
 * charger is unplugged, or when the battery reaches full charge on AC. onStartCommand gets the
 * system services, resets the motion filter, registers the sensor listener and the battery
 * receiver, and posts the ongoing notification. onSensorChanged and the receiver then call
 * fireAlarm, which picks the sound from preferences, can raise the music volume, starts looping
 * playback plus optional vibration and torch blinking, and sends a local broadcast. A non-null
 * mediaPlayer marks a sounding alarm, and only onDestroy silences it, restoring the volume,
 * stopping vibration and flashing, and unregistering the listeners.
 */
package com.ralbetix.donttouchmyphone.service;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraManager;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.util.Log;

import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.ralbetix.donttouchmyphone.R;
import com.ralbetix.donttouchmyphone.activity.AppSoundActivity;
import com.ralbetix.donttouchmyphone.activity.MainActivity;
import com.ralbetix.donttouchmyphone.util.MySharedPreferences;

import java.io.IOException;
import java.util.List;

/**
 * The service instance is itself the sensor listener, so onStartCommand registers this object and
 * onDestroy unregisters it.
 */
public class AlarmService extends Service implements SensorEventListener {
    /**
     * Action of the local broadcast that fireAlarm sends when an alarm starts;
     * LocalBroadcastManager delivers it only inside the app's process.
     */
    public static final String ACTION_ON_ALARM_FIRE = "com.ralbetix.donttouchmyphone.service.AlarmService.action_on_alarm_fire";
    /**
     * Created in onStartCommand on the service's main thread; it drives the torch blinking, so
     * fireAlarm must not run before onStartCommand.
     */
    private Handler handler;
    private MediaPlayer mediaPlayer;
    private AudioManager audioManager;
    private SensorManager sensorManager;
    private Sensor accelerometer;
    private float mAccel; // low-cut filtered change in acceleration
    private float mAccelCurrent; // current acceleration magnitude
    private float mAccelLast; // previous acceleration magnitude
    private Vibrator vibrator;

    /**
     * Music stream volume from before fireAlarm raised it to the maximum, or -1 while it has not.
     * onDestroy restores it when PRE_FULL_VOLUME is set.
     */
    private int oldVolume = -1;
    private boolean isFlashlightOn;
    private Camera camera;
    /**
     * Set once the full-charge alarm has fired, so later broadcasts at 99 or more do not fire it
     * again; only onStartCommand clears it.
     */
    private boolean fullChargeAlertDone;
    /**
     * Copy of the latest accelerometer values; only the three axes are read.
     */
    private float[] mGravity;
    /**
     * onDestroy unregisters mBatInfoReceiver only when this is set, because unregistering a
     * receiver that was never registered throws.
     */
    private boolean batteryReceiverRegistered;


    /**
     * Level from the previous battery broadcast, seeded by onStartCommand; the full-charge check
     * fires only when the level has changed since then.
     */
    private int oldBatteryLevel;

    /**
     * Blinks the torch by flipping its state on each run and posting itself again 2000 ms later,
     * giving two seconds on and two off; it stops only when onDestroy removes its callbacks.
     */
    private Runnable runnableFlash = new Runnable() {


        @Override
        public void run() {
            try {
                if (isFlashlightOn) {
                    torchToggle("off");
                } else {
                    torchToggle("on");
                }

            } catch (Exception e) {
                e.printStackTrace();
            } finally {

                // Rescheduling in finally keeps the blinking going even when a toggle throws.
                handler.postDelayed(this, 2000);
            }
        }
    };

    @TargetApi(Build.VERSION_CODES.O)
    private void startMyOwnForeground() {
        // The package name serves as the channel ID, so every start creates or refers to the same
        // channel.
        String NOTIFICATION_CHANNEL_ID = getPackageName();
        String channelName = getResources().getString(R.string.app_name);
        NotificationChannel chan = new NotificationChannel(NOTIFICATION_CHANNEL_ID, channelName, NotificationManager.IMPORTANCE_NONE);
        chan.setLightColor(Color.BLUE);
        chan.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        manager.createNotificationChannel(chan);

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID);
        Notification notification = notificationBuilder.setOngoing(true)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setTicker(getResources().getString(R.string.protection_on))
                .setContentTitle(getResources().getString(R.string.app_name))
                .setContentText(getResources().getString(R.string.service_is_running))
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setCategory(Notification.CATEGORY_SERVICE)
                .build();

        // Notification ID 2 on Android O and later; the older path uses ID 1.
        startForeground(2, notification);
    }


    /**
     * Builds the notification for releases before O; tapping it opens MainActivity through a
     * PendingIntent with request code 0.
     */
    @TargetApi(Build.VERSION_CODES.O)
    private Notification oldNote() {
        Intent intent = new Intent(this, MainActivity.class);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        return new Notification.Builder(this)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setTicker(getResources().getString(R.string.protection_on))
                .setWhen(System.currentTimeMillis())
                .setContentTitle(getResources().getString(R.string.app_name))
                .setContentText(getResources().getString(R.string.service_is_running))
                .setContentIntent(pendingIntent).build();
    }


    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service cannot be bound; it is driven only through start and
        // stop.
        return null;
    }


    private void startVibrate() {
        // Timings in ms alternate between off and on: wait 100, buzz 200, wait 300, buzz 500, wait
        // 300, buzz 500.
        long[] pattern = {100, 200, 300, 500, 300, 500};
        // On O and later the waveform repeats from index 2, so after the first pass it loops 300
        // off, 500 on, 300 off, 500 on; before O, repeat index 0 loops the whole pattern. Either
        // way it runs until onDestroy cancels the vibrator.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            vibrator.vibrate(VibrationEffect.createWaveform(pattern, 2));
        } else {
            vibrator.vibrate(pattern, 0);
        }
    }

    private void stopSound() {
        if (mediaPlayer != null) {
            try {
                mediaPlayer.reset();
                mediaPlayer.stop();
                mediaPlayer.release();
                mediaPlayer = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @SuppressLint("NewApi")
    private void torchToggle(String mode) {
        // Android M and later switch the torch through CameraManager on the first listed camera,
        // without opening it; older releases use the Camera API.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            CameraManager camManager = (CameraManager) getSystemService(Context.CAMERA_SERVICE);
            String cameraId = null;
            try {

                if (camManager != null) {
                    cameraId = camManager.getCameraIdList()[0];
                }
                if (camManager != null) {
                    if (mode.equals("on")) {
                        camManager.setTorchMode(cameraId, true);
                        isFlashlightOn = true;
                    } else {
                        camManager.setTorchMode(cameraId, false);
                        isFlashlightOn = false;
                    }
                }

            } catch (CameraAccessException e) {
                e.getMessage();
            }
        } else {
            torchToggleOld(mode);
        }
    }

    /**
     * Opens the camera lazily on the first "on" and then calls itself once more, now with a
     * camera, to set torch mode and start the preview; an "off" with no open camera does nothing.
     */
    @SuppressWarnings("deprecation")
    private void torchToggleOld(String mode) {
        try {
            if (camera != null) {
                Camera.Parameters parameters = camera.getParameters();
                if (mode.equals("on")) {
                    parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                    isFlashlightOn = true;
                } else {
                    parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                    isFlashlightOn = false;
                }

                camera.setParameters(parameters);
                if (mode.equals("on")) {
                    camera.startPreview();
                } else {
                    camera.stopPreview();
                }
            } else if (mode.equals("on")) {
                camera = Camera.open();
                torchToggleOld("on");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the sticky ACTION_BATTERY_CHANGED intent, which registerReceiver returns for a null
     * receiver without registering anything, and scales level by scale to a percentage; for
     * example, level 45 on scale 100 gives 45.
     */
    public int getBatteryLevel(Context context) {
        Intent batteryIntent = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        int level = batteryIntent != null ? batteryIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1) : -1;
        int scale = batteryIntent != null ? batteryIntent.getIntExtra(BatteryManager.EXTRA_SCALE, -1) : -1;

        return (int) ((level / (double) scale) * 100.0);
    }

    /**
     * Registering for this sticky broadcast delivers the current battery state at once, then each
     * later change.
     */
    private BroadcastReceiver mBatInfoReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            int plugged = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
            // Only AC power counts as charging; USB, wireless and unplugged all give false.
            boolean acCharge = plugged == BatteryManager.BATTERY_PLUGGED_AC;


            // The last known charger state lives in preferences, so it carries over between
            // service starts.
            boolean oldChargerState = MySharedPreferences.readBooleanFromPreference(getApplicationContext(), "PRE_CHARGER_CONNECTED", false);
            int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
            boolean chargeAlarmEnabled = MySharedPreferences.readBooleanFromPreference(getApplicationContext(), "PRE_FULL_CHARGED_ALARM", false);
            Log.v("wasim", "mBatInfoReceiver acCharge =" + acCharge + " level=" + level);
            // Example: on AC with a previous level of 98 and a new level of 99 this is true; a
            // repeated broadcast at 99 is not, because the level has not changed.
            boolean isCharged = acCharge && (oldBatteryLevel != level) && (level >= 99);
            if (chargeAlarmEnabled && isCharged && !fullChargeAlertDone) {
                fullChargeAlertDone = true;
                fireAlarm("battery full alam");
                // Returning here skips both the stored charger-state update and the
                // oldBatteryLevel update for this broadcast.
                return;
            }
            // fire the alarm when the charger gets unplugged
            if (oldChargerState && !acCharge) {
                // The stored state is cleared first, so one unplug fires at most once even though
                // battery broadcasts keep coming.
                MySharedPreferences.saveBooleanToPreference(getApplicationContext(), "PRE_CHARGER_CONNECTED", false);
                // fire alarm
                if (MySharedPreferences.readBooleanFromPreference(getApplicationContext(), "PRE_CHARGING_ALARM", false)) {
                    fireAlarm("charger is unplugged");
                }
            } else if (acCharge && !oldChargerState) {
                // Plugging AC in only records the state; it never fires an alarm.
                MySharedPreferences.saveBooleanToPreference(getApplicationContext(), "PRE_CHARGER_CONNECTED", true);

            }
            oldBatteryLevel = level;

        }
    };

    @Override
    public int onStartCommand(final Intent intent, int flags, int startId) {
        // Each start resets the full-charge latch and rebuilds the handler and service references.
        fullChargeAlertDone = false;
        handler = new Handler();

        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);


        vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        mAccel = 0.00f;
        // Seeding both magnitudes with standard gravity makes a phone at rest give a delta near
        // zero on its first reading instead of a jump of about 9.8.
        mAccelCurrent = SensorManager.GRAVITY_EARTH;
        mAccelLast = SensorManager.GRAVITY_EARTH;
        sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_UI);
        boolean chargeStateEnabled = MySharedPreferences.readBooleanFromPreference(getApplicationContext(), "PRE_CHARGING_ALARM", false);
        boolean chargeAlarmEnabled = MySharedPreferences.readBooleanFromPreference(getApplicationContext(), "PRE_FULL_CHARGED_ALARM", false);
        // The receiver is registered only when a battery alarm is enabled.
        if (chargeStateEnabled || chargeAlarmEnabled) {
            registerReceiver(mBatInfoReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
            batteryReceiverRegistered = true;
        }
        // notification
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startMyOwnForeground();
        } else {
            startForeground(1, oldNote());
        }
        // Seeded before onReceive can run, since both run on the main thread.
        oldBatteryLevel = getBatteryLevel(getApplicationContext());
        Log.v("wasim", "oldBatteryLevel=" + oldBatteryLevel);
        // START_STICKY asks the system to recreate the service after it is killed and call
        // onStartCommand again, possibly with a null intent.
        return START_STICKY;
    }


    @Override
    public void onDestroy() {
        // Stops the looping alarm sound first and sets mediaPlayer back to null.
        stopSound();
        // The volume goes back only if fireAlarm saved it and full volume is still enabled in
        // preferences.
        if (audioManager != null && oldVolume != -1 && MySharedPreferences.readBooleanFromPreference(getApplicationContext(), "PRE_FULL_VOLUME", false)) {
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, oldVolume, 0);
        }
        if (sensorManager != null) {
            sensorManager.unregisterListener(this);
        }

        // Vibration and flashing are stopped whatever the preferences say now, as either may have
        // been switched off while the alarm was on.
        if (vibrator != null) {
            vibrator.cancel();
        }


        if (handler != null) {
            // Callbacks are removed before the torch is switched off, so a pending blink cannot
            // turn it back on.
            handler.removeCallbacks(runnableFlash);
        }
        if (isFlashlightOn || MySharedPreferences.readBooleanFromPreference(getApplicationContext(), "PRE_FLASHLIGHT", false)) {
            torchToggle("off");
        }
        if (camera != null) {
            // The legacy camera is released only after the torch is off, because switching it off
            // uses the open camera.
            camera.release();
            camera = null;
        }


        if (batteryReceiverRegistered) {
            unregisterReceiver(mBatInfoReceiver);
            batteryReceiverRegistered = false;
        }


        super.onDestroy();

    }

    /**
     * Order matters here: the broadcast and the volume change come before playback, and vibration
     * and blinking come before the sound is loaded.
     */
    private void fireAlarm(String msg) {
        Log.v("wasim", "alarm reason=" + msg);
        // Already sounding: a battery alarm then keeps the player and the saved volume as they are.
        if (mediaPlayer != null) {
            return;
        }
        LocalBroadcastManager.getInstance(getApplicationContext())
                .sendBroadcast(new Intent(ACTION_ON_ALARM_FIRE));
        Uri defaultSoundURI = Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://"
                + getPackageName() + "/" + R.raw.siren);
        String soundUri = MySharedPreferences.readFromPreference(getApplicationContext(), "PRE_ALARM_SOUND_URI", "");
        int index = MySharedPreferences.readIntFromPreference(getApplicationContext(), "PRE_SOUND_INDEX", -1);
        // Sound choice, in order: the saved built-in sound index, set when a row's label is tapped
        // in the sound list, then a stored sound URI, else the bundled siren. The index must lie
        // within AppSoundActivity.soundResIDs.
        if (index != -1) {

            defaultSoundURI = Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://"
                    + getPackageName() + "/" + AppSoundActivity.soundResIDs[index]);

        } else if (soundUri.length() != 0) {
            defaultSoundURI = Uri.parse(soundUri);
        }
        // The music stream is raised because playback below is routed to STREAM_MUSIC.
        if (MySharedPreferences.readBooleanFromPreference(getApplicationContext(), "PRE_FULL_VOLUME", false)) {
            oldVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC), 0);
        }
        // Assigned before any step that can fail, so even if loading the sound throws, mediaPlayer
        // stays non-null and blocks further alarms until onDestroy.
        mediaPlayer = new MediaPlayer();

        try {
            // Starting these before the data source is set lets them run even when the sound
            // cannot be loaded.
            if (MySharedPreferences.readBooleanFromPreference(getApplicationContext(), "PRE_VIBRATE", false)) {
                startVibrate();
            }
            if (MySharedPreferences.readBooleanFromPreference(getApplicationContext(), "PRE_FLASHLIGHT", false)) {
                handler.post(runnableFlash);
            }
            mediaPlayer.setDataSource(getApplicationContext(), defaultSoundURI);
            // Looping keeps the alarm sounding until onDestroy stops the player.
            mediaPlayer.setLooping(true);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                AudioAttributes attrs = new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_MEDIA)
                        .setLegacyStreamType(AudioManager.STREAM_MUSIC)
                        .build();
                mediaPlayer.setAudioAttributes(attrs);
            } else {
                mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            }
            // Synchronous prepare, so start() can follow directly.
            mediaPlayer.prepare();
            mediaPlayer.start();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
        // Do nothing.
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {

            mGravity = event.values.clone();
            // Shake detection
            float x = mGravity[0];
            float y = mGravity[1];
            float z = mGravity[2];
            mAccelLast = mAccelCurrent;
            // Magnitude of the acceleration vector, about 9.8 m/s² when the phone lies still in
            // any orientation.
            mAccelCurrent = (float) Math.sqrt(x * x + y * y + z * z);
            float delta = mAccelCurrent - mAccelLast;
            // Each reading decays the previous value by 0.9 and adds the new change, so steady
            // gravity fades out. Example: starting at 0, a magnitude jump from 9.8 to 11.8 gives
            // 2.0, above the default sensitivity of 1; if the next reading returns to 9.8, the
            // value becomes 1.8 - 2.0 = -0.2.
            mAccel = mAccel * 0.9f + delta; // perform low-cut filter
            // Read on every reading, so a changed sensitivity applies at once; a lower value fires
            // the alarm on smaller motion.
            float sensitivity = MySharedPreferences.readFloatFromPreference(getApplicationContext(), "PRE_MOVEMENT_SENSITIVITY", 1f);

            if (mAccel > sensitivity) {
                Log.v("wasim", " phone moved with motion force=" + mAccel);
                // we are good to fire up alarm
                if (mediaPlayer == null) {
                    fireAlarm("phone moved.");
                }
            }
        }

    }

    /**
     * Logs the name of each sensor on the device; sensorManager must first be set by
     * onStartCommand.
     */
    public void listAllSensors() {
        List<Sensor> sList = sensorManager.getSensorList(Sensor.TYPE_ALL);
        for (Sensor s : sList) {

            Log.v("wasim", "sensor:" + s.getName());
        }
    }


}
