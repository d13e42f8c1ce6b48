/*
 * Registers a listener on WindowOrientationServiceForICS over an accelerometer added to the shadow
 * SensorManager, feeds it gravity samples and checks the last rotation it reported. Gravity along
 * negative y is expected to give ROTATION_180, and gravity along negative x to give ROTATION_270.
 * Each hold sends a run of identical samples, so the service sees the pose persist rather than a
 * single reading.
 */
package com.gt.youth;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.Surface;

import com.gt.youth.service.sys.WindowOrientationServiceForICS;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

import java.util.ArrayList;
import java.util.List;

/** The orientation service on a phone with an accelerometer, as YouthApplication starts it. */
@RunWith(AppTestRunner.class)
public class OrientationTest {

	@Test
	public void eachTurnOfThePhoneIsReported() {
		Context app = RuntimeEnvironment.getApplication();
		SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
		Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		shadowOf(sensors).addSensor(accelerometer);
		List<Integer> reported = new ArrayList<Integer>();
		// reported::add keeps every rotation the service reports, but only the last entry is
		// checked, so reports made along the way during a turn do not matter.
		new WindowOrientationServiceForICS(app).setOnOrientationChangeListener(reported::add);

		hold(sensors, accelerometer, 0, -SensorManager.GRAVITY_EARTH);
		// The (int) cast unboxes the Integer so the call resolves to assertEquals(long, long);
		// with an int and an Integer the overload would be ambiguous.
		assertEquals(Surface.ROTATION_180, (int) reported.get(reported.size() - 1));
		hold(sensors, accelerometer, -SensorManager.GRAVITY_EARTH, 0);
		assertEquals(Surface.ROTATION_270, (int) reported.get(reported.size() - 1));
	}

	/** Holds the phone upright with gravity along (x, y) for two seconds of samples. */
	private static void hold(SensorManager sensors, Sensor accelerometer, float x, float y) {
		// Twenty samples 100 ms apart make the two seconds named above, and time passes between
		// samples for the service to act on them.
		for (int i = 0; i < 20; i++) {
			shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
					.setSensor(accelerometer).setValues(new float[] { x, y, 0 }).build());
			AppHost.sleep(100);
			AppHost.idle(10);
		}
	}
}
