/*
 * Robolectric tests for AlarmService. Each test starts the service, feeds it fake accelerometer
 * readings and battery broadcasts, and counts ACTION_ON_ALARM_FIRE local broadcasts in alarms.
 * Shadows stand in for the hardware: a registered accelerometer, a camera with id 0 for the torch,
 * and a media info provider so every sound source can play. A create listener also records each
 * MediaPlayer in players, so tests can count players and inspect the newest. Preferences are saved
 * before start(). Destroying the service is expected to stop sound, vibration and torch and to put
 * the music volume back.
 */
package com.ralbetix.donttouchmyphone.service;

import static com.ralbetix.donttouchmyphone.Screens.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.hardware.camera2.CameraManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Looper;
import android.os.Vibrator;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.ralbetix.donttouchmyphone.R;
import com.ralbetix.donttouchmyphone.activity.AppSoundActivity;
import com.ralbetix.donttouchmyphone.util.MySharedPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AlarmServiceTest {

    /**
     * A sensor built by the shadow; setUp adds it to the SensorManager so the service finds an
     * accelerometer.
     */
    private final Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
    /**
     * Filled in creation order by the ShadowMediaPlayer create listener; playing() reads the last
     * entry.
     */
    private final List<MediaPlayer> players = new ArrayList<>();
    private final AudioManager audioManager = app().getSystemService(AudioManager.class);
    private final CameraManager cameraManager = app().getSystemService(CameraManager.class);
    /**
     * Count of ACTION_ON_ALARM_FIRE broadcasts received through LocalBroadcastManager since setUp.
     */
    private int alarms;
    private ServiceController<AlarmService> service;

    @Before
    public void setUp() {
        shadowOf(app().getSystemService(SensorManager.class)).addSensor(accelerometer);
        shadowOf(cameraManager).addCamera("0", ShadowCameraCharacteristics.newCameraCharacteristics());
        // MediaInfo(1000, 0) gives every data source a 1000 ms duration and no preparation delay,
        // so players can be prepared and started without real audio.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        LocalBroadcastManager.getInstance(app()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                alarms++;
            }
        }, new IntentFilter(AlarmService.ACTION_ON_ALARM_FIRE));
    }

    private void start() {
        // Creates the service, then delivers one start command with flags 0 and start id 1. The
        // controller is kept so tests can reach the service instance and destroy it.
        service = Robolectric.buildService(AlarmService.class).create().startCommand(0, 1);
    }

    /**
     * Sends one accelerometer reading of (0, 0, z) to every registered listener. It then idles the
     * main looper so anything the service posts has run before the next assertion.
     */
    private void move(float z) {
        shadowOf(app().getSystemService(SensorManager.class)).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder(accelerometer, new float[]{0, 0, z}).setTimestamp(1).build());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Plugged 0 stands for unplugged. The main looper is idled so the service's receiver has
     * handled the broadcast before asserting.
     */
    private void battery(int plugged, int level) {
        app().sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_PLUGGED, plugged).putExtra(BatteryManager.EXTRA_LEVEL, level));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Needs at least one created player; with none, players.get(-1) throws.
     */
    private ShadowMediaPlayer playing() {
        return shadowOf(players.get(players.size() - 1));
    }

    @Test
    public void joltAboveSensitivityFiresLoopingDefaultSoundOnce() {
        // With sensitivity saved as 2, a reading of 11.3 stays below the trigger and 15 goes above
        // it.
        MySharedPreferences.saveFloatToPreference(app(), "PRE_MOVEMENT_SENSITIVITY", 2f);
        start();
        move(11.3f);
        assertEquals(0, alarms);
        move(15f);
        assertEquals(1, alarms);
        assertEquals(ShadowMediaPlayer.State.STARTED, playing().getState());
        // There is only one player here, so players.get(0) is the same one playing() returns. The
        // default sound is R.raw.siren and it loops.
        assertTrue(players.get(0).isLooping());
        assertEquals("android.resource://com.ralbetix.donttouchmyphone/" + R.raw.siren, playing().getSourceUri().toString());
        // Later readings, strong or weak, neither fire again nor create another player while the
        // alarm sounds.
        move(25f);
        move(5f);
        assertEquals(1, alarms);
        assertEquals(1, players.size());
    }

    @Test
    public void alarmPlaysChosenSoundWithVibrationTorchAndFullVolumeUntilDestroyed() throws Exception {
        // Sound index 3 is expected to play AppSoundActivity.soundResIDs[3]. The volume is set to
        // 3 first so the test can see it raised to the maximum and later restored.
        MySharedPreferences.saveIntToPreference(app(), "PRE_SOUND_INDEX", 3);
        MySharedPreferences.saveBooleanToPreference(app(), "PRE_VIBRATE", true);
        MySharedPreferences.saveBooleanToPreference(app(), "PRE_FLASHLIGHT", true);
        MySharedPreferences.saveBooleanToPreference(app(), "PRE_FULL_VOLUME", true);
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 3, 0);
        start();
        move(15f);
        assertEquals("android.resource://com.ralbetix.donttouchmyphone/" + AppSoundActivity.soundResIDs[3], playing().getSourceUri().toString());
        assertTrue(shadowOf(app().getSystemService(Vibrator.class)).isVibrating());
        assertTrue(shadowOf(cameraManager).getTorchMode("0"));
        assertEquals(audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC), audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));

        // Destroying must end the player, stop vibrating, turn the torch on camera 0 off and bring
        // the music volume back to 3.
        service.destroy();
        assertEquals(ShadowMediaPlayer.State.END, playing().getState());
        assertFalse(shadowOf(app().getSystemService(Vibrator.class)).isVibrating());
        assertFalse(shadowOf(cameraManager).getTorchMode("0"));
        assertEquals(3, audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    @Test
    public void unplugFiresOnlyAfterAcWasPlugged() {
        // The unplug alarm arms only after AC power has been seen. An unplugged reading first does
        // nothing, AC followed by 0 fires once, and a repeated 0 does not fire again.
        MySharedPreferences.saveBooleanToPreference(app(), "PRE_CHARGING_ALARM", true);
        start();
        battery(0, 50);
        battery(BatteryManager.BATTERY_PLUGGED_AC, 50);
        assertEquals(0, alarms);
        battery(0, 50);
        assertEquals(1, alarms);
        battery(0, 50);
        assertEquals(1, alarms);
    }

    @Test
    public void batteryAlarmWhileSoundingAddsNoSecondPlayerAndTheVolumeComesBack() {
        MySharedPreferences.saveBooleanToPreference(app(), "PRE_CHARGING_ALARM", true);
        MySharedPreferences.saveBooleanToPreference(app(), "PRE_FULL_VOLUME", true);
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 3, 0);
        start();
        // The jolt fires first. The unplug that follows while the alarm sounds leaves alarms at 1
        // and adds no player, and destroy still restores volume 3.
        battery(BatteryManager.BATTERY_PLUGGED_AC, 50);
        move(15f);
        battery(0, 50);
        assertEquals(1, alarms);
        service.destroy();
        assertEquals(1, players.size());
        assertEquals(ShadowMediaPlayer.State.END, playing().getState());
        assertEquals(3, audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    @Test
    public void unplugWithOnlyTheFullBatteryAlarmOnFiresNothingAndStoppingKeepsTheVolume() {
        // Only the full-battery alarm is on, so AC followed by unplugging fires nothing. With no
        // alarm sounded, destroy leaves the volume at 3.
        MySharedPreferences.saveBooleanToPreference(app(), "PRE_FULL_CHARGED_ALARM", true);
        MySharedPreferences.saveBooleanToPreference(app(), "PRE_FULL_VOLUME", true);
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 3, 0);
        start();
        battery(BatteryManager.BATTERY_PLUGGED_AC, 50);
        battery(0, 50);
        assertEquals(0, alarms);
        service.destroy();
        assertEquals(3, audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    @Test
    public void vibrationAndFlashingStopEvenIfSwitchedOffWhileTheAlarmIsOn() {
        MySharedPreferences.saveBooleanToPreference(app(), "PRE_VIBRATE", true);
        MySharedPreferences.saveBooleanToPreference(app(), "PRE_FLASHLIGHT", true);
        start();
        move(15f);
        // The switches are turned off after the alarm has started, and destroy must still stop
        // what was started. Idling for 3 seconds lets any posted flash or vibration steps run, to
        // show nothing restarts.
        MySharedPreferences.saveBooleanToPreference(app(), "PRE_VIBRATE", false);
        MySharedPreferences.saveBooleanToPreference(app(), "PRE_FLASHLIGHT", false);
        service.destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertFalse(shadowOf(app().getSystemService(Vibrator.class)).isVibrating());
        assertFalse(shadowOf(cameraManager).getTorchMode("0"));
    }

    @Test
    public void beforeMarshmallowTheFlashingCameraIsReleased() {
        MySharedPreferences.saveBooleanToPreference(app(), "PRE_FLASHLIGHT", true);
        start();
        // SDK_INT is faked as LOLLIPOP_MR1 so the service lights through an
        // android.hardware.Camera preview. The finally block restores the static field, because
        // later tests share it.
        int sdk = Build.VERSION.SDK_INT;
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.LOLLIPOP_MR1);
        try {
            move(15f);
            // Reads the service's private camera field by reflection, so renaming that field
            // breaks this test.
            Camera camera = ReflectionHelpers.getField(service.get(), "camera");
            assertTrue(shadowOf(camera).isPreviewing());
            service.destroy();
            assertTrue(shadowOf(camera).isReleased());
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
    }

    @Test
    public void fullBatteryNeedsAcAChangedLevelOfAtLeast99AndFiresOncePerStart() {
        MySharedPreferences.saveBooleanToPreference(app(), "PRE_FULL_CHARGED_ALARM", true);
        start();
        // USB at 99 does not count, and neither does AC at 98 seen twice. AC at 99 fires, and AC
        // at 100 afterwards does not fire again within the same start.
        battery(BatteryManager.BATTERY_PLUGGED_USB, 99);
        battery(BatteryManager.BATTERY_PLUGGED_AC, 98);
        battery(BatteryManager.BATTERY_PLUGGED_AC, 98);
        assertEquals(0, alarms);
        battery(BatteryManager.BATTERY_PLUGGED_AC, 99);
        assertEquals(1, alarms);
        battery(BatteryManager.BATTERY_PLUGGED_AC, 100);
        assertEquals(1, alarms);
    }

    @Test
    public void protectionShowsForegroundNotification() {
        start();
        // The last notification passed to startForeground is expected to carry the text "Service
        // is running".
        Notification notification = shadowOf(service.get()).getLastForegroundNotification();
        assertEquals("Service is running", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }
}
