/*
 * Watches the default accelerometer and calls a listener when the change between two accepted
 * readings is large enough to count as a shake. Construction registers the helper with the sensor
 * service right away, so readings arrive without calling start; stop unregisters it. Each accepted
 * reading updates the stored last position and time that the next reading is compared against.
 */
package cn.elrero.gamesdk.base.utils

import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import android.os.Vibrator
import kotlin.math.sqrt

class SensorManagerHelper(private val context: Context) : SensorEventListener {

    private var sensorManager: SensorManager? = null
    private var sensor: Sensor? = null
    private var shakeListener: OnShakeListener? = null

    private var lastX = 0f
    private var lastY = 0f
    private var lastZ = 0f

    private val shakeThreshold = 10000
    private val minInterval = 50
    private var vibrator: Vibrator? = null
    private var lastShakeTime: Long = 0

    init {
        start()
    }

    override fun onAccuracyChanged(sensor: Sensor, accuracy: Int) {

    }

    override fun onSensorChanged(event: SensorEvent) {
        val nowTime = System.currentTimeMillis()
        val interval = nowTime - lastShakeTime
        // Readings less than 50 ms after the last accepted one are dropped, and lastShakeTime
        // advances on every accepted reading, not only on a shake.
        if (interval < minInterval) {
            // 防止过于频繁触发
            return
        }
        lastShakeTime = nowTime

        val x = event.values[SensorManager.DATA_X]
        val y = event.values[SensorManager.DATA_Y]
        val z = event.values[SensorManager.DATA_Z]

        val deltaX = x - lastX
        val deltaY = y - lastY
        val deltaZ = z - lastZ

        lastX = x
        lastY = y
        lastZ = z

        //计算加速度
        val acceleration = sqrt((deltaX * deltaX + deltaY * deltaY + deltaZ * deltaZ).toDouble())
        // Scales the change per millisecond: a change of 1.5 over 50 ms gives 1.5 / 50 * 10000 =
        // 300, far below 10000, while 60 over 50 ms gives 12000 and fires.
        val speed = acceleration / interval * 10000
        if (speed >= shakeThreshold) {
            vibrator?.vibrate(200)
            shakeListener?.onShake()
        }
    }


    fun setOnShakeListener(listener: OnShakeListener) {
        this.shakeListener = listener
    }

    fun start() {
        sensorManager = context.getSystemService(Context.SENSOR_SERVICE) as SensorManager
        if (sensorManager != null) {
            // With no accelerometer, sensor stays null and no listener is registered, so no shake
            // is ever reported.
            sensor = sensorManager!!.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)
        }
        if (sensor != null) {
            sensorManager!!.registerListener(
                this,
                sensor,
                SensorManager.SENSOR_DELAY_GAME
            )
        }
    }

    fun stop() {
        sensorManager!!.unregisterListener(this)
    }

    interface OnShakeListener {
        fun onShake()
    }

}
