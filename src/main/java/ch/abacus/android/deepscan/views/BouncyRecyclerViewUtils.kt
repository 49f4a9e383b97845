/*
 * Installs an EdgeEffectFactory that moves the whole list by translationY while the user pulls
 * past its top or bottom end. A SpringAnimation then brings it back to 0 on release or on a fling.
 */
package ch.abacus.android.deepscan.views

import android.graphics.Canvas
import android.widget.EdgeEffect
import androidx.dynamicanimation.animation.SpringAnimation
import androidx.dynamicanimation.animation.SpringForce
import androidx.recyclerview.widget.RecyclerView

/**
 * Replaces a list's over-scroll glow at its top and bottom by a stretch that springs back.
 */
class BouncyRecyclerViewUtils {

    fun setupBouncyRecyclerView(recyclerView: RecyclerView) {
        recyclerView.edgeEffectFactory = object : RecyclerView.EdgeEffectFactory() {
            override fun createEdgeEffect(view: RecyclerView, direction: Int): EdgeEffect {
                // Left and right edges keep the platform glow.
                if (direction != DIRECTION_TOP && direction != DIRECTION_BOTTOM) {
                    return super.createEdgeEffect(view, direction)
                }
                // Pulling at the bottom moves the list up, at the top down.
                val sign = if (direction == DIRECTION_BOTTOM) -1 else 1
                return object : EdgeEffect(view.context) {
                    /**
                     * Each edge gets its own spring toward translation 0, medium bouncy with low
                     * stiffness; the springs of both edges drive the same translationY.
                     */
                    private val spring = SpringAnimation(view, SpringAnimation.TRANSLATION_Y)
                        .setSpring(
                            SpringForce(0f)
                                .setDampingRatio(SpringForce.DAMPING_RATIO_MEDIUM_BOUNCY)
                                .setStiffness(SpringForce.STIFFNESS_LOW)
                        )

                    override fun onPull(deltaDistance: Float) {
                        super.onPull(deltaDistance)
                        pull(deltaDistance)
                    }

                    override fun onPull(deltaDistance: Float, displacement: Float) {
                        super.onPull(deltaDistance, displacement)
                        pull(deltaDistance)
                    }

                    private fun pull(deltaDistance: Float) {
                        // Cancelled so that the finger takes over from a bounce that is still
                        // running.
                        spring.cancel()
                        // deltaDistance is a fraction of the height: on a 1000 px list a pull of
                        // 0.1 moves it 1000 * 0.1 * 0.2 = 20 px.
                        view.translationY += sign * view.height * deltaDistance * OVER_SCROLL_FACTOR
                    }

                    override fun onRelease() {
                        super.onRelease()
                        // A list already at rest needs no animation.
                        if (view.translationY != 0f) {
                            spring.start()
                        }
                    }

                    override fun onAbsorb(velocity: Int) {
                        super.onAbsorb(velocity)
                        // A fling that hits the edge starts the spring at half its velocity, e.g.
                        // 3000 px/s gives 1500 px/s, negated at the bottom.
                        spring.setStartVelocity(sign * velocity * FLING_FACTOR).start()
                    }

                    // No glow is drawn: the stretch stands in for it.
                    override fun draw(canvas: Canvas?): Boolean = false
                }
            }
        }
    }

    companion object {
        private const val OVER_SCROLL_FACTOR = 0.2f
        private const val FLING_FACTOR = 0.5f
    }
}
