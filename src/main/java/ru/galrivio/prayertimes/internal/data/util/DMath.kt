/*
 * Degree-based wrappers around kotlin.math trigonometry, plus wrapping angles into a range, so
 * calculations can work in degrees throughout.
 */
package ru.galrivio.prayertimes.internal.data.util

import kotlin.math.PI
import kotlin.math.acos
import kotlin.math.asin
import kotlin.math.atan
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.floor
import kotlin.math.sin
import kotlin.math.tan

internal class DMath() {

	fun fixAngle(angle: Double): Double {
		return fix(angle, 360.0)
	}

	fun fix(a: Double, max: Double): Double {
		// Subtracts whole periods toward minus infinity, e.g. fix(-30, 360) = -30 - 360 *
		// floor(-0.083) = -30 + 360 = 330.
		val a1 = a - max * floor(a / max)
		return if (a1 < 0) { a1 + max } else a1
	}

	fun radiansToDegrees(alpha: Double): Double {
		return alpha * 180 / PI
	}

	fun degreesToRadians(alpha: Double): Double {
		return alpha * PI / 180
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

	/**
	 * Computed as atan(1/x), so darccot(1) = 45, and a negative x gives a negative angle, e.g.
	 * darccot(-1) = -45.
	 */
	fun darccot(x: Double): Double {
		return radiansToDegrees(atan(1 / x))
	}

}
