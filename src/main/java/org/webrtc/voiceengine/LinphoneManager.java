/*
 * Uses the proximity sensor to blank and restore call screens. Activities register through
 * start/stopProximitySensorForActivity; while the set is non-empty, one listener on the default
 * proximity sensor pushes each near/far change to every registered activity. Near makes the window
 * fullscreen and takes a proximity screen-off wake lock, and far reverses this. A second,
 * independent listener forwards near/far to an AutoCutoverTrumpetInterface supplied by the
 * context. Both listeners share isProximitySensorNearby to turn a raw reading into near or far,
 * and the register and unregister methods are synchronized on the singleton.
 */
package org.webrtc.voiceengine;

import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.PowerManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.yx.ytx.call.log.Logger;
import com.yx.ytx.call.utils.SystemUtils;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class LinphoneManager {
    private static final String TAG = "LinphoneManager";
    public static LinphoneManager instance = null;

    public static LinphoneManager getInstance() {
        if (instance == null) {
            instance = new LinphoneManager();
        }
        return instance;
    }

    /**
     * Picks a rule from the sensor's maximum range. With a range of 1023 or more, near means a
     * reading below 4.001. From 255 up to 1023, only 0 or less counts as near. Below 255, the
     * smaller of the range and 4.001 is the cutoff. For example, a range of 1.0 gives near for 0
     * and far for 1.0, and a range of 5.0 gives near for 3.0.
     */
    public Boolean isProximitySensorNearby(final SensorEvent event) {
        float threshold = 4.001f;
        final float distanceInCm = event.values[0];
        final float maxDistance = event.sensor.getMaximumRange();

        if (maxDistance >= 1023) {
            return distanceInCm < threshold;
        } else if (maxDistance >= 255) {
            return distanceInCm <= 0;
        } else {

            if (maxDistance <= threshold) {
                return distanceInCm < maxDistance;
            } else {
                return distanceInCm < threshold;
            }
        }
    }


    private Set<Activity> sProximityDependentActivities = new HashSet<Activity>();
    /**
     * Last classified reading. It lets an activity added later be put straight into the near
     * state, and it is reset when the last activity leaves.
     */
    private boolean sLastProximitySensorValueNearby = false;
    private SensorEventListener sProximitySensorListener = new SensorEventListener() {
        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }

        @Override
        public void onSensorChanged(SensorEvent event) {
            // Events with a zero timestamp are skipped before any classification.
            if (event.timestamp == 0) return;
            proximityNearbyChanged(isProximitySensorNearby(event));
        }
    };

    private void proximityNearbyChanged(boolean nearby) {
        Iterator<Activity> it = sProximityDependentActivities.iterator();
        while (it.hasNext()) {
            Activity activity = it.next();
            simulateProximitySensorNearby(activity, nearby);
        }
        sLastProximitySensorValueNearby = nearby;
    }


    /**
     * When hide is true, this requests fullscreen and takes the proximity wake lock unless it is
     * already held. When false, it clears fullscreen, makes the content's first child visible and
     * releases the wake lock if it is held. Either way the window's attributes are applied.
     */
    private void simulateProximitySensorNearby(Activity activity, boolean hide) {
        Window window = activity.getWindow();
        WindowManager.LayoutParams params = activity.getWindow().getAttributes();
        View mContentView = window.getDecorView().findViewById(android.R.id.content);
        // The content view is cast to ViewGroup and its first child taken, so the layout must have
        // at least one child there.
        mContentView = ((ViewGroup) mContentView).getChildAt(0);
        if (hide) {
            params.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
            if (!wakeLock.isHeld()) {
                wakeLock.acquire();
            }
        } else {
            params.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
            mContentView.setVisibility(View.VISIBLE);
            wakeLock.setReferenceCounted(false);
            if (wakeLock.isHeld()) {
                wakeLock.release();
            }
        }
        window.setAttributes(params);
    }


    private PowerManager powerManager = null;
    private PowerManager.WakeLock wakeLock = null;

    /**
     * Re-adding an activity already in the set does nothing. One encoded device model on API 17
     * (JELLY_BEAN_MR1) skips the whole feature.
     */
    public synchronized void startProximitySensorForActivity(Activity activity) {
        if (SystemUtils.getEncodedModel() != null && SystemUtils.getEncodedModel().equals("s2")
                && Build.VERSION.SDK_INT == Build.VERSION_CODES.JELLY_BEAN_MR1) {
            return;
        }
        try {
            if (sProximityDependentActivities.contains(activity)) {
                return;
            }

            // Only the first activity registers the listener and creates the wake lock. The wake
            // lock is created even when the device has no proximity sensor, so
            // simulateProximitySensorNearby can use it.
            if (sProximityDependentActivities.isEmpty()) {
                SensorManager mSensorManager = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
                Sensor mProximity = mSensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
                if (mProximity != null) {
                    mSensorManager.registerListener(sProximitySensorListener, mProximity, SensorManager.SENSOR_DELAY_UI);
                }

                powerManager = (PowerManager) activity.getSystemService(Context.POWER_SERVICE);
                wakeLock = powerManager.newWakeLock(PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK, "UXINSDKPOWER");
            } else if (sLastProximitySensorValueNearby) {
                simulateProximitySensorNearby(activity, true);
            }
            sProximityDependentActivities.add(activity);
        } catch (Exception e) {
            // Any exception is logged, and an activity whose setup threw before the add is not
            // registered.
            Logger.error(TAG, "异常信息 e=" + e.getLocalizedMessage());
        }
    }

    /**
     * Null and unregistered activities are ignored. Removal first restores the activity's window
     * to the far state.
     */
    public synchronized void stopProximitySensorForActivity(Activity activity) {
        if (activity == null) {
            return;
        }
        try {
            if (!sProximityDependentActivities.contains(activity)) {
                return;
            }
            sProximityDependentActivities.remove(activity);
            simulateProximitySensorNearby(activity, false);
            // When the last activity leaves, the wake lock is released, the listener is
            // unregistered and the stored reading is reset, so the next start registers again.
            if (sProximityDependentActivities.isEmpty()) {
                SensorManager mSensorManager = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
                wakeLock.release();
                mSensorManager.unregisterListener(sProximitySensorListener);
                sLastProximitySensorValueNearby = false;
            }
        } catch (Exception e) {
            Logger.error(TAG, "异常信息 e=" + e.getLocalizedMessage());
        }
    }


    private boolean mProximitySensorForAudio = false;

    /**
     * A second call while active returns early. The listener is registered only if a proximity
     * sensor exists, and the context is cast to AutoCutoverTrumpetInterface, so it must implement
     * that interface.
     */
    public synchronized void startProximitySensorForAudio(final Context context) {
        if (context == null) {
            return;
        }
        try {
            if (mProximitySensorForAudio) {
                return;
            }
            SensorManager mSensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
            Sensor mProximity = mSensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
            if (mProximity != null) {
                mProximitySensorForAudio = true;
                autoCutoverTrumpet = (AutoCutoverTrumpetInterface) context;
                mSensorManager.registerListener(mProximitySensorForAudioListener, mProximity, SensorManager.SENSOR_DELAY_NORMAL);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private AutoCutoverTrumpetInterface autoCutoverTrumpet;

    /**
     * The activity is only used to reach the SensorManager. Clearing the callback lets the
     * listener ignore any event delivered after this.
     */
    public synchronized void stopProximitySensorForAudio(Activity activity) {
        if (mProximitySensorForAudio) {
            SensorManager mSensorManager = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
            mSensorManager.unregisterListener(mProximitySensorForAudioListener);
            mProximitySensorForAudio = false;
            autoCutoverTrumpet = null;

        }
    }

    private SensorEventListener mProximitySensorForAudioListener = new SensorEventListener() {


        @Override
        public void onSensorChanged(SensorEvent event) {
            if (event.timestamp == 0) return;
            boolean near = isProximitySensorNearby(event).booleanValue();
            // The callback may already be null after stopProximitySensorForAudio, so it is checked
            // on every event.
            if (autoCutoverTrumpet != null) {
                autoCutoverTrumpet.autoCutoverTrumpet(near);
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {

        }
    };

}
