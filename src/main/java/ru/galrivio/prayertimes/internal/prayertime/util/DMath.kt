/*
 * Provides trigonometry that works entirely in degrees. Each forward function converts its degree
 * argument to radians before calling kotlin.math, and each inverse converts the radian result back
 * to degrees. fixAngle normalizes angles through fix. No state is kept between calls.
 */
package ru.galrivio.prayertimes.internal.prayertime.util

import kotlin.math.PI
import kotlin.math.acos
import kotlin.math.asin
import kotlin.math.atan
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.floor
import kotlin.math.sin
import kotlin.math.tan

internal class DMath {

    fun fixAngle(a: Double): Double = fix(a, 360.0)

    // Wraps a into the range [0, max)
    fun fix(a: Double, max: Double): Double {
        // Because floor rounds toward negative infinity, a = 725, max = 360 gives 725 - 720 = 5,
        // and a = -30 gives -30 + 360 = 330.
        val a1 = a - (max * floor(a / max))
        return if (a1 < 0) {
            a1 + max
        } else a1
    }

    fun radiansToDegrees(r: Double): Double {
        return r * 180 / PI
    }

    fun degreesToRadians(d: Double): Double {
        return d * PI / 180
    }

    fun dsin(d: Double): Double {
        return sin(degreesToRadians(d))
    }

    fun dcos(d: Double): Double {
        return cos(degreesToRadians(d))
    }

    fun dtan(d: Double): Double {
        return tan(degreesToRadians(d))
    }

    fun darcsin(x: Double): Double {
        return radiansToDegrees(asin(x))
    }

    fun darccos(x: Double): Double {
        return radiansToDegrees(acos(x))
    }

    fun darctan(d: Double): Double {
        return radiansToDegrees(atan(d))
    }

    fun darctan2(y: Double, x: Double): Double {
        return radiansToDegrees(atan2(y, x))
    }

    fun darccot(x: Double): Double {
        // This takes atan of the reciprocal, so results lie in (-90, 90]. For x = 0, 1/0 is
        // Infinity, which yields 90.
        return radiansToDegrees(atan(1 / x))
    }
}
