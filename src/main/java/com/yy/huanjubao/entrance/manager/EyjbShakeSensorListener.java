/*
 * Counts strong accelerometer readings and, after three, asks the listener to refresh its
 * recommendations, vibrating for one second when it returns true. While the app is in the
 * background, readings are ignored and the count is reset.
 */
package com.yy.huanjubao.entrance.manager;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.os.Vibrator;

import com.yy.huanjubao.util.AndroidUtils;

/**
 * 摇一摇刷新逻辑实现
 * */
public class EyjbShakeSensorListener implements SensorEventListener {

    /**
     * A reading counts when any axis exceeds 17 in absolute value, in the sensor's m/s² units.
     * Three such readings trigger a refresh, and 1500 ms must pass after a trigger before counting
     * resumes.
     */
    private static final int ACCURACY = 17;
    private static final int COUNTS = 3;
    private static final int TIME_SPAN = 1500;
    /**
     * Starts at -1 so the first shake is never inside the cooldown.
     */
    private long lastTriggerReflesh = -1;

    private EyjbRefleshRecommendListener mEyjbSensorListener;
    private Vibrator mVibrator;
    private int count = 0;
    private Context mContext;

    public interface EyjbRefleshRecommendListener {

        /**
         * 刷新推荐列表
         *
         * @return 是否需要震动
         */
        public boolean onRefleshRecommend();

    }

    public EyjbShakeSensorListener(Context context, EyjbRefleshRecommendListener listener) {
        this.mContext = context;
        this.mEyjbSensorListener = listener;
        mVibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (!AndroidUtils.isAppOnForeground(mContext)) {
            count = 0;
            return;
        }

        int sensorType = event.sensor.getType();
        float[] values = event.values;
        if (sensorType == Sensor.TYPE_ACCELEROMETER) {
            if ((Math.abs(values[0]) > ACCURACY || Math.abs(values[1]) > ACCURACY || Math.abs(values[2]) > ACCURACY)) {
                long timeOfShake = System.currentTimeMillis();
                // Strong readings within the 1500 ms after a trigger reset the count rather than
                // add to it. Outside that cooldown there is no time window, so three strong
                // readings spread over any length of time still trigger.
                if (timeOfShake - lastTriggerReflesh > TIME_SPAN) {
                    count++;
                    if (count >= COUNTS) {
                        if (mEyjbSensorListener != null) {
                            if (mEyjbSensorListener.onRefleshRecommend()) { // 需要震动
                                mVibrator.vibrate(1000); // 震动1秒
                            }
                        }
                        // The cooldown and reset apply even when no listener is set.
                        lastTriggerReflesh = System.currentTimeMillis();
                        count = 0;
                    }
                } else {
                    count = 0;
                }
            }
        }

    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

}
