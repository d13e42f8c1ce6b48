/*
 * Turns accelerometer samples into a screen rotation for one listener. Each sample passes through
 * SensorEventListenerImpl: its magnitude drives an acceleration distrust counter, the filtered
 * tilt detects a device lying flat, and the filtered orientation angle is matched against
 * threshold ranges for the current internal rotation to pick the next one. A change reaches the
 * listener from an AsyncTask about 300 ms later, with only one such task pending at a time. The
 * static isPad and mTmpOrientation are shared by all instances; the latter holds the last surface
 * rotation delivered and suppresses repeats here and in setOnOrientationChangeListener.
 */
package com.gt.youth.service.sys;

import android.content.Context;
import android.content.res.Configuration;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.AsyncTask;

import com.gt.common.util.Log;
import com.gt.youth.util.CommonUtil;

/**
 * Low-pass filters accelerometer tilt and orientation angle, maps them to one of four internal
 * rotations, and reports the matching surface rotation to a single listener.
 */
public class WindowOrientationServiceForICS {
    private static final String TAG = "WindowOrientationListener";
    private static final boolean localLOGV = false;
    private SensorManager mSensorManager;
    /**
     * True only while the sensor listener is registered; it keeps enable and disable from acting
     * twice and tells getCurrentRotation whether the sensor's rotation applies.
     */
    private boolean mEnabled = false;
    private int mRate;
    private Sensor mSensor;
    private SensorEventListenerImpl mSensorEventListener;
    /**
     * Package visible so the nested listener reaches it through its back reference; null stops
     * deliveries, including one already scheduled.
     */
    OnOrientationChangeListener mOrientationListener;

    /**
     * Creates a new WindowOrientationServiceForICS that samples the accelerometer at
     * {@link android.hardware.SensorManager#SENSOR_DELAY_NORMAL SENSOR_DELAY_NORMAL}.
     * 
     * @param context for the WindowOrientationServiceForICS.
     */
    public WindowOrientationServiceForICS(Context context) {
        this(context, SensorManager.SENSOR_DELAY_NORMAL);
    }

    /**
     * Static, so the last constructed instance decides phone or pad mapping for every instance and
     * for the nested listener.
     */
    static boolean isPad;

    /**
     * Order matters here: isPad must be set before the seeding below reads it, and the sensor
     * listener must exist before enable registers it.
     */
    private WindowOrientationServiceForICS(Context context, int rate) {
        mSensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        isPad = CommonUtil.isPad(context);
        mRate = rate;
        // getDefaultSensor returns null on a device without an accelerometer; enable, disable and
        // canDetectOrientation then see no sensor.
        mSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        mSensorEventListener = new SensorEventListenerImpl(this);

        int orientation = context.getResources().getConfiguration().orientation;
        Log.d(TAG, "orientation >> " + orientation);

        // Seeds the internal rotation from the configuration so it is a valid table index before
        // the first sensor event. On a phone, landscape gives 1. On a pad the choice is inverted:
        // landscape gives 0, which the pad table reports as surface 3.
        mSensorEventListener.mRotation = orientation == Configuration.ORIENTATION_LANDSCAPE ? SensorEventListenerImpl.ROTATION_90
            : SensorEventListenerImpl.ROTATION_0;
        // Pad portrait therefore gives internal 1, which PAD_INTERNAL_TO_SURFACE_ROTATION reports
        // as surface 0, while phone portrait gives internal 0, also surface 0.
        if (isPad) {
            mSensorEventListener.mRotation = orientation == Configuration.ORIENTATION_LANDSCAPE ? SensorEventListenerImpl.ROTATION_0
                : SensorEventListenerImpl.ROTATION_90;
        }
        Log.d(TAG, "mRotation >>> " + mSensorEventListener.mRotation);
        // Sampling starts as soon as the service is constructed.
        enable();
    }

    /**
     * Because mTmpOrientation is static, a listener set on a second instance gets no immediate
     * call when another instance already delivered the same surface value. Setting null only
     * stores it, and a pending delayed task then skips its delivery.
     */
    public void setOnOrientationChangeListener(OnOrientationChangeListener mOrientationListener) {
        this.mOrientationListener = mOrientationListener;
        int currentRotation = mSensorEventListener.mRotation;
        Log.e(TAG, "setOnOrientationChangeListener >>>> ");
        if (mOrientationListener != null) {
            // Pushes the current rotation to a newly set listener right away, but only if it
            // differs from the last value delivered.
            int tmpOrientation = SensorEventListenerImpl.INTERNAL_TO_SURFACE_ROTATION[currentRotation];
            if (isPad) {
                tmpOrientation = SensorEventListenerImpl.PAD_INTERNAL_TO_SURFACE_ROTATION[currentRotation];
            }
            if (tmpOrientation != mTmpOrientation) {
                mOrientationListener.onOrientationChanged(tmpOrientation);
                Log.i(TAG, "setOnOrientationChangeListener Change oratation to :" + tmpOrientation
                    + ", mTmpOrientation = " + mTmpOrientation);
                mTmpOrientation = tmpOrientation;
            }
        }
    }

    /**
     * Static and shared by all instances. -1 matches no table value, so the first delivery always
     * fires.
     */
    static int mTmpOrientation = -1;

    /**
     * Keeps all filter state and reads the outer static isPad and mTmpOrientation directly,
     * reaching the listener only through mOrientationListener.
     */
    static class SensorEventListenerImpl implements SensorEventListener {
        private static final int _DATA_X = 0;
        private static final int _DATA_Y = 1;
        private static final int _DATA_Z = 2;

        // Low-pass time constant while the device is tilted.
        private static final int TILTED_TIME_CONSTANT_MS = 500;

        // Acceleration magnitude below which samples are ignored.
        private static final float MIN_ABS_ACCELERATION = 1.5f;

        // Default low-pass time constant.
        private static final int DEFAULT_TIME_CONSTANT_MS = 100;

        // Timeconstant for accelerating and decelerating
        private static final int ACCELERATING_TIME_CONSTANT_MS = 2000;

        // Sampling period used to compute the low-pass constants.
        private static final int SAMPLING_PERIOD_MS = 200;

        /**
         * About 57.3 degrees per radian.
         */
        private static final float RADIANS_TO_DEGREES = (float) (180 / Math.PI);

        // Precomputed low-pass constants.
        private static final float DEFAULT_LOWPASS_ALPHA = computeLowpassAlpha(DEFAULT_TIME_CONSTANT_MS);
        /**
         * computeLowpassAlpha gives 200 / (100 + 200) ≈ 0.667 for the default, 200 / 700 ≈ 0.286
         * for tilted and 200 / 2200 ≈ 0.091 for accelerating; the larger the alpha, the faster the
         * filter follows new samples.
         */
        private static final float TILTED_LOWPASS_ALPHA = computeLowpassAlpha(TILTED_TIME_CONSTANT_MS);
        private static final float ACCELERATING_LOWPASS_ALPHA = computeLowpassAlpha(ACCELERATING_TIME_CONSTANT_MS);

        // Maximum deviation of the acceleration magnitude from gravity before
        // a sample is distrusted.
        private static final float MAX_DEVIATION_FROM_GRAVITY = 1.5f;

        // Maximum absolute tilt angle at which to consider orientation data.
        // Beyond this (i.e. when screen is facing the sky or ground), we
        // completely
        // distrust accelerometer data.
        private static final int MAX_TILT = 75;

        /**
         * Internal order puts 270 before 180, so both lookup tables swap the last two entries.
         */
        private static final int ROTATION_0 = 0;
        private static final int ROTATION_90 = 1;
        private static final int ROTATION_270 = 2;
        private static final int ROTATION_180 = 3;

        /**
         * This array equals INTERNAL_TO_SURFACE_ROTATION, {0, 1, 3, 2}, so the phone mapping is
         * its own inverse: surface 2 gives internal 3, which maps back to surface 2.
         */
        private static final int[] SURFACE_TO_INTERNAL_ROTATION = {
            ROTATION_0, ROTATION_90, ROTATION_180, ROTATION_270
        };
        // The inverse of PAD_INTERNAL_TO_SURFACE_ROTATION.
        private static final int[] PAD_SURFACE_TO_INTERNAL_ROTATION = {
            ROTATION_90, ROTATION_180, ROTATION_270, ROTATION_0
        };

        // Maximum tilt angle at which a transition into each rotation is
        // allowed.
        private static final int[] MAX_TRANSITION_TILT = {
            75, 65, 65, 40
        };
        /**
         * Above this tilt, filterOrientation switches to the slower tilted alpha.
         */
        private static final int PARTIAL_TILT = 50;
        // Threshold ranges in degrees for forward transitions.
        // First index is current rotation; {45,135} stands for 45 to 135 degrees.
        private static final int[][][] THRESHOLDS_WITH_180 = {
            {
                {
                    60, 165
                }, {
                    165, 195
                }, {
                    195, 300
                }
            }, {
                {
                    0, 30
                }, {
                    165, 195
                }, {
                    195, 315
                }, {
                    315, 360
                }
            }, {
                {
                    0, 45
                }, {
                    45, 165
                }, {
                    165, 195
                }, {
                    330, 360
                }
            }, {
                {
                    0, 45
                }, {
                    45, 135
                }, {
                    225, 315
                }, {
                    315, 360
                }
            }
        };

        /**
         * Worked use of the tables: from ROTATION_0, a filtered angle of 100 lies in {60, 165},
         * the first range of row 0, so ROTATE_TO_WITH_180[0][0] picks ROTATION_90, allowed only
         * while tilt is at most MAX_TRANSITION_TILT[1] = 65. Row 0 has three ranges, so from
         * ROTATION_0 an angle below 60 or from 300 up keeps the rotation.
         */
        final static int[] INTERNAL_TO_SURFACE_ROTATION = {
            ROTATION_0, ROTATION_90, ROTATION_180, ROTATION_270
        };
        /**
         * As numbers this is {3, 0, 2, 1}: internal 0 reports surface 3, internal 1 surface 0,
         * internal 3 surface 1, and internal 2 stays 2.
         */
        final static int[] PAD_INTERNAL_TO_SURFACE_ROTATION = {
            ROTATION_180, ROTATION_0, ROTATION_270, ROTATION_90
        };

        // First index is current rotation, second index is the matched
        // threshold range. Position Value is the new Rotation.
        private static final int[][] ROTATE_TO_WITH_180 = {
            {
                ROTATION_90, ROTATION_180, ROTATION_270
            }, {
                ROTATION_0, ROTATION_180, ROTATION_90, ROTATION_0
            }, {
                ROTATION_0, ROTATION_270, ROTATION_180, ROTATION_0
            }, {
                ROTATION_0, ROTATION_90, ROTATION_270, ROTATION_0
            }
        };

        private int mNewRotation = -1;

        /**
         * Allows only one delayed delivery in flight at a time.
         */
        boolean mCanContinue = true;

        /**
         * Internal rotation 0..3 that indexes every table; the constructor seeds it before the
         * listener is registered, so the initial -1 is never used as an index.
         */
        int mRotation = -1;

        // Current filtered tilt angle. Units: degrees.
        private float mTiltAngle = 0;

        // Current filtered orientation angle. Units: degrees.
        private float mOrientationAngle = 0;

        /**
         * Acceleration distrust is capped at 5. Tilt distrust is set to 3 and then counts down
         * once per sample.
         */
        private int mAccelerationDistrust = 0, mTiltDistrust = 0;
        /**
         * Back reference to the owning service, used to reach its listener field.
         */
        WindowOrientationServiceForICS mOrientationListener;

        private static float computeLowpassAlpha(int timeConstantMs) {
            return (float) SAMPLING_PERIOD_MS / (timeConstantMs + SAMPLING_PERIOD_MS);
        }

        public SensorEventListenerImpl(WindowOrientationServiceForICS orientationListener) {
            this.mOrientationListener = orientationListener;
        }

        /**
         * srfRotation must be 0..3. While the device lies flat, the caller's surface rotation
         * replaces the internal one.
         */
        int getCurrentRotation(int srfRotation) {
            // 如果精确度较差的话，或直接改变一下cuurent的Rotation
            if (mTiltDistrust > 0) {
                // Each surface-to-internal table is the inverse of its internal-to-surface table,
                // so while flat the result always equals srfRotation: a pad given 0 stores
                // internal 1 and returns 0. Later filtering then starts from that rotation.
                mRotation = isPad ? PAD_SURFACE_TO_INTERNAL_ROTATION[srfRotation]
                    : SURFACE_TO_INTERNAL_ROTATION[srfRotation];
            }
            // Otherwise srfRotation is ignored and the sensor's own rotation is mapped out.
            return isPad ? PAD_INTERNAL_TO_SURFACE_ROTATION[mRotation]
                : INTERNAL_TO_SURFACE_ROTATION[mRotation];
        }

        /**
         * Accuracy changes are ignored; bad samples are handled by the distrust counters instead.
         */
        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }

        /**
         * Calculate Next Orientation for the Screen.
         */
        private void calculateNewRotation(float orientation, float tiltAngle) {
            // The row for the current rotation holds the ranges that lead away from it; row 0 has
            // three ranges and rows 1 to 3 have four.
            int thresholdRanges[][] = THRESHOLDS_WITH_180[mRotation];

            int row = -1;
            for (int i = 0; i < thresholdRanges.length; i++) {
                // If no range matches, including an angle of exactly 360, the rotation stays
                // unchanged.
                if (orientation >= thresholdRanges[i][0] && orientation < thresholdRanges[i][1]) {
                    row = i;
                    break;
                }
            }

            if (row == -1) {
                return; // no degree change
            }

            // The target can equal the current rotation: from ROTATION_90, an angle in {195, 315}
            // leads to ROTATION_90 again.
            int thisRotation = ROTATE_TO_WITH_180[mRotation][row];

            // Each target has its own limit. For example, a transition into ROTATION_180 (index 3)
            // needs a tilt of at most 40.
            if (tiltAngle > MAX_TRANSITION_TILT[thisRotation]) {
                // tilted too far flat! This is incorrect.
                return;
            }

            // The rotation is updated even when no delivery is scheduled. The delayed task reads
            // mRotation when it runs, so it reports the latest rotation, not thisRotation.
            mRotation = thisRotation;

            // While a task is pending mCanContinue is false, so samples during those 300 ms only
            // update mRotation and the task later reports whichever rotation is current.
            if (mOrientationListener.mOrientationListener != null && mCanContinue) {
                // mTmpOrientation holds a surface value, so mRotation is mapped before comparing.
                if (mTmpOrientation != (isPad ? PAD_INTERNAL_TO_SURFACE_ROTATION[mRotation]
                    : INTERNAL_TO_SURFACE_ROTATION[mRotation])) {
                    mCanContinue = false;
                    final SensorEventListenerImpl me = this;
                    // Deliver the change after a short delay on the main thread.
                    new AsyncTask<Void, Void, Void>() {

                        @Override
                        protected Void doInBackground(Void... params) {
                            try {
                                // The wait runs on a background thread so the sensor callback is
                                // not held up; an interrupt only ends it early.
                                Thread.sleep(300);
                            } catch (InterruptedException e) {

                            }
                            return null;
                        }

                        protected void onPostExecute(Void result) {
                            // Cleared first, so a new change can be scheduled even when the
                            // listener is gone and nothing is delivered.
                            me.mCanContinue = true;
                            if (me.mOrientationListener.mOrientationListener != null) {
                                int tmpOrientation = INTERNAL_TO_SURFACE_ROTATION[mRotation];
                                if (isPad) {
                                    tmpOrientation = PAD_INTERNAL_TO_SURFACE_ROTATION[mRotation];
                                }
                                if (mTmpOrientation != tmpOrientation) {
                                    Log.i(TAG, "Change oratation to :" + mRotation
                                        + ", mTmpOrientation = " + mTmpOrientation);
                                    me.mOrientationListener.mOrientationListener
                                        .onOrientationChanged(tmpOrientation);
                                }
                                // Records the delivered value even when it is unchanged, so later
                                // callbacks compare against it.
                                mTmpOrientation = tmpOrientation;
                            }
                            super.onPostExecute(result);
                        };

                    }.execute((Void) null);

                    Log.i(TAG, "orientation " + orientation + " gives new rotation = " + thisRotation);
                }
            }
        }

        @Override
        public void onSensorChanged(SensorEvent event) {
            float alpha;
            float x = event.values[_DATA_X];
            float y = event.values[_DATA_Y];
            float z = event.values[_DATA_Z];
            float magnitude = vectorMagnitude(x, y, z);
            // At rest the magnitude is close to gravity, 9.80665, so the deviation is near 0; a
            // shake reading 12 gives about 2.2, above MAX_DEVIATION_FROM_GRAVITY, and raises the
            // distrust counter.
            float deviation = Math.abs(magnitude - SensorManager.GRAVITY_EARTH);
            // Runs before the magnitude check, so discarded samples still move the distrust
            // counter.
            handleAccelerationDistrust(deviation);
            // A magnitude under 1.5, as in free fall, carries no usable gravity direction.
            if (magnitude < MIN_ABS_ACCELERATION) {
                // Too little acceleration, don't attempt orientation estimation.
                return;
            }
            // With alpha 1 the tilt follows the raw sample. Only under acceleration distrust is it
            // smoothed, with weight ≈ 0.091.
            if (mAccelerationDistrust > 0) {
                alpha = ACCELERATING_LOWPASS_ALPHA;
            } else {
                alpha = 1;
            }

            // Upright, the z reading is near 0 and the tilt near 0 degrees; lying face up, z ≈ 9.8
            // gives about 90 degrees.
            float tiltAngle = tiltAngle(z, magnitude);

            mTiltAngle = lowpassFilter(tiltAngle, mTiltAngle, alpha);

            // The sign is dropped, so face up and face down count the same.
            float absoluteTilt = Math.abs(mTiltAngle);

            // Must run before the distrust check. While the device is flat it pins the angle to
            // the current rotation, with 180 and 270 both pinned to 270, so filtering resumes from
            // there.
            checkFullyTilted(absoluteTilt);

            // While the device lies too flat, we don't calculate new rotation.
            if (mTiltDistrust > 0) {
                return;
            }

            // Reached only when the device is not flat and no tilt distrust remains.
            float newOrientationAngle = computeNewOrientation(x, y);

            filterOrientation(absoluteTilt, newOrientationAngle);

            // Receives the filtered angle, not the raw one, so a single stray sample rarely
            // crosses a threshold.
            calculateNewRotation(mOrientationAngle, absoluteTilt);
        }

        private void handleAccelerationDistrust(float deviation) {
            // Because of the cap, after a burst of bad samples up to five good ones are needed
            // before the counter clears.
            if (deviation > MAX_DEVIATION_FROM_GRAVITY) {
                // Cannot trust this acceleration sample.
                if (mAccelerationDistrust < 5) {
                    mAccelerationDistrust++;
                }
            } else {
                if (mAccelerationDistrust > 0) {
                    mAccelerationDistrust--;
                }
            }
        }

        private void checkFullyTilted(float absoluteTilt) {
            // MAX_TILT is compared with the filtered tilt, so under acceleration distrust, where
            // the tilt alpha is ≈ 0.091, a quick lay-down takes several samples to register.
            if (absoluteTilt > MAX_TILT) {
                // swallow the orientation
                if (mRotation == ROTATION_0) {
                    mOrientationAngle = 0;
                } else if (mRotation == ROTATION_90) {
                    mOrientationAngle = 90;
                } else {
                    mOrientationAngle = 270;
                }
                // After lying flat, three non-flat samples must pass before rotation is
                // recalculated.
                if (mTiltDistrust < 3) {
                    mTiltDistrust = 3;
                }
            } else {
                if (mTiltDistrust > 0) {
                    mTiltDistrust--;
                }
            }
        }

        /**
         * @param x The x acceleration.
         * @param y The y acceleration.
         * @return Orientation angle in degrees.
         */
        private float computeNewOrientation(float x, float y) {
            // Worked values: x=0, y=9.8 gives 0; x=9.8, y=0 gives -atan2(-9.8, 0) = 90.
            float orientationAngle = (float) -Math.atan2(-x, y) * RADIANS_TO_DEGREES;
            // For example, x = -9.8, y = 0 gives -90, which becomes 270.
            if (orientationAngle < 0) {
                // atan2 returns [-180, 180]; normalize to [0, 360]
                orientationAngle += 360;
            }
            return orientationAngle;
        }

        private void filterOrientation(float absoluteTilt, float newOrientationAngle) {
            float alpha = DEFAULT_LOWPASS_ALPHA;
            // Two or more distrusted samples use the slowest filter. A single one, or a tilt above
            // PARTIAL_TILT, uses the tilted filter.
            if (mAccelerationDistrust > 1) {
                alpha = ACCELERATING_LOWPASS_ALPHA;
            } else if (absoluteTilt > PARTIAL_TILT || mAccelerationDistrust == 1) {
                alpha = TILTED_LOWPASS_ALPHA;
            }
            // Takes the short way around 0/360. Current 350 and new 10 give diff -340, so new
            // becomes 370. Filtering at 0.667 gives ≈ 363.3, which normalizes to 3.3.
            float diff = newOrientationAngle - mOrientationAngle;
            if (diff > 180) {
                newOrientationAngle -= 360;
            } else if (diff < -180) {
                newOrientationAngle += 360;
            }
            // Alpha runs from ≈ 0.091 under repeated distrust to ≈ 0.667 for a trusted device
            // tilted no more than PARTIAL_TILT.
            mOrientationAngle = lowpassFilter(newOrientationAngle, mOrientationAngle, alpha);
            // normalize to [0, 360]
            if (mOrientationAngle > 360) {
                mOrientationAngle -= 360;
            } else if (mOrientationAngle < 0) {
                mOrientationAngle += 360;
            }
        }

        /**
         * Returns filtered input using a simple low-pass filter.
         * 
         * @param input The raw input value.
         * @param output The previous filtered output value.
         * @param alpha The weight of the raw input value.
         * @return Next filtered output value.
         */
        private float lowpassFilter(float input, float output, float alpha) {
            // With alpha 1 the result is the input; at 0.091 about 91% of the previous output is
            // kept.
            return alpha * input + (1 - alpha) * output;
        }

        /**
         * Returns norm of a 3-vector.
         * 
         * @return float Norm of the vector.
         */
        private float vectorMagnitude(float x, float y, float z) {
            return (float) Math.sqrt(x * x + y * y + z * z);
        }

        /**
         * Returns the angle between a 3-vector and the xy-plane, computed as
         * asin(z / norm).
         * 
         * @param vectorZ is the z component of the vector.
         * @param vectorNorm is the norm of the vector.
         * @return Inclination of the vector in degrees.
         */
        private float tiltAngle(float vectorZ, float vectorNorm) {
            // The caller only passes a magnitude of at least 1.5, so there is no division by zero.
            // |z| ≤ norm keeps the asin argument within [-1, 1].
            return (float) Math.asin(vectorZ / vectorNorm) * RADIANS_TO_DEGREES;
        }
    }

    /**
     * Receives a surface rotation 0..3 from the mapping tables; it is called from onPostExecute on
     * the main thread, or directly from setOnOrientationChangeListener on the caller's thread.
     */
    public interface OnOrientationChangeListener {
        void onOrientationChanged(int newOrientation);
    }

    /**
     * Calling this repeatedly registers only once. It does nothing without an accelerometer.
     */
    public void enable() {
        if (mSensor == null) {
            Log.i(TAG, "Cannot detect sensors. Not enabled");
            return;
        }
        if (!mEnabled) {
            // Samples arrive at mRate, which is SENSOR_DELAY_NORMAL through the public
            // constructor.
            mSensorManager.registerListener(mSensorEventListener, mSensor, mRate);
            mEnabled = true;
        }
    }

    /**
     * Unregisters without resetting the filter state, so a later enable resumes from the old
     * angles and counters.
     */
    public void disable() {
        if (mSensor == null) {
            Log.i(TAG, "Cannot detect sensors. Invalid disable");
            return;
        }
        if (mEnabled) {
            mSensorManager.unregisterListener(mSensorEventListener);
            mEnabled = false;
        }
    }

    /**
     * While disabled, the caller's rotation is returned unchanged.
     */
    public int getCurrentRotation(int srfRotation) {
        // Only an enabled service consults the sensor's filtered rotation.
        if (mEnabled) {
            return mSensorEventListener.getCurrentRotation(srfRotation);
        }
        return srfRotation;
    }

    /**
     * Check if this device is capable of being put into a rotatable mode.
     * 
     * @return true when autorotation is available
     */
    public boolean canDetectOrientation() {
        // True whenever an accelerometer exists, whether or not sampling is enabled.
        return mSensor != null;
    }
}
