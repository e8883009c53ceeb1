/*
 * Maps progress to 1 plus a decaying sine, so the output overshoots and settles on 1; factor is
 * the sine's period in input units.
 */
package com.bytedance.osui.interpolator

import android.view.animation.BaseInterpolator
import kotlin.math.pow
import kotlin.math.sin

open class SpringInterpolator(private val factor: Float) : BaseInterpolator() {

    override fun getInterpolation(input: Float): Float {
        // The ends are returned exactly, because the formula at 1 only comes close to 1.
        return if (input == 0f || input == 1f) {
            input
        } else (2.0.pow((-10 * input).toDouble()) * sin( (2 * Math.PI * (input - this.factor / 4.0)) / this.factor) + 1).toFloat()
    }
}
