/*
 * Turns horizontal drags on one view into swipe-to-dismiss gestures. DOWN starts velocity
 * tracking. MOVE decides, once the drag is clearly horizontal, that a swipe is under way, then
 * moves and fades the view. UP either slides the view off and starts SwipeCollapseListener or
 * animates it back. UP and CANCEL both reset all per-gesture state, so each gesture must begin
 * with DOWN; MOVE, UP and CANCEL that arrive without a tracker are ignored.
 */
package com.belmefen.sdk.internal.swipe

import android.annotation.SuppressLint
import android.view.MotionEvent
import android.view.VelocityTracker
import android.view.View
import android.view.ViewConfiguration
import com.belmefen.sdk.internal.notification.ConfigHolder
import kotlin.math.abs

internal class SwipeDismissTouchListener(
    val view: View,
    val host: ConfigHolder
) : View.OnTouchListener {

    private val touchSlop: Int
    private val minFlingVelocity: Int // device-specific
    private val maxFlingVelocity: Int // device-specific
    val animDuration: Long // device-specific

    private var downX = 0f
    private var swiping = false
    private var dismissOffset = 0
    private var velocityTracker: VelocityTracker? = null
    private var lastDeltaX = 0f
    private var viewWidth = 1 // 1 and not 0 to prevent division by zero

    private var downY = 0f

    init {
        val configuration = ViewConfiguration.get(view.context)
        touchSlop = configuration.scaledTouchSlop
        // Sixteen times the platform minimum, so slow flicks at UP do not count as dismiss flings.
        minFlingVelocity = configuration.scaledMinimumFlingVelocity * 16
        maxFlingVelocity = configuration.scaledMaximumFlingVelocity
        animDuration =
            view.context.resources.getInteger(android.R.integer.config_shortAnimTime).toLong()
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouch(view: View, motionEvent: MotionEvent): Boolean {
        // Shifts the event's local X by the last recorded drag distance before anything reads it.
        motionEvent.offsetLocation(lastDeltaX, 0f)
        // Width is read lazily on a touch, since the view may have no width yet when constructed,
        // and is reread while it is still below 2.
        if (viewWidth < 2) {
            viewWidth = this.view.width
        }
        return when (motionEvent.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                downX = motionEvent.rawX
                downY = motionEvent.rawY
                velocityTracker = VelocityTracker.obtain()
                velocityTracker?.addMovement(motionEvent)
                // Returning false leaves the DOWN to the view's own touch handling.
                false
            }
            MotionEvent.ACTION_CANCEL -> {
                if (velocityTracker == null) {
                    return false
                }
                // A cancelled gesture always springs the view back to its resting position and
                // full opacity.
                this.view.animate()
                        .translationX(0f)
                        .alpha(1f)
                        .setDuration(animDuration)
                        .setListener(null)
                velocityTracker!!.recycle()
                velocityTracker = null
                lastDeltaX = 0f
                downX = 0f
                downY = 0f
                swiping = false
                false
            }
            MotionEvent.ACTION_UP -> {
                if (velocityTracker == null) {
                    return false
                }
                val deltaX = motionEvent.rawX - downX
                velocityTracker!!.addMovement(motionEvent)
                // Velocities are then in pixels per second.
                velocityTracker!!.computeCurrentVelocity(1000)
                val velocityX = velocityTracker!!.xVelocity
                val absVelocityX = abs(velocityX)
                val absVelocityY = abs(velocityTracker!!.yVelocity)
                var dismiss = false
                var dismissRight = false
                // Dragging past half the width dismisses regardless of speed; for example, a
                // 400-pixel view needs more than 200 pixels.
                if (abs(deltaX) > viewWidth / 2.0 && swiping) {
                    dismiss = true
                    dismissRight = deltaX > 0
                } else if (minFlingVelocity <= absVelocityX && absVelocityX <= maxFlingVelocity
                        && absVelocityY < absVelocityX && swiping) {
                    // A fling only dismisses when it points the same way as the drag: dragging
                    // right and then flinging left keeps the view.
                    dismiss = (velocityX < 0) == (deltaX < 0)
                    dismissRight = velocityTracker!!.xVelocity > 0
                }
                if (dismiss) {
                    // Slides the view a full width off in the chosen direction while fading it;
                    // the height collapse starts when this ends.
                    this.view.animate()
                            .translationX(if (dismissRight) viewWidth.toFloat() else -viewWidth.toFloat())
                            .alpha(0f)
                            .setDuration(animDuration)
                            .setListener(SwipeCollapseListener(this))
                } else if (swiping) {
                    this.view.animate()
                            .translationX(0f)
                            .alpha(1f)
                            .setDuration(animDuration)
                            .setListener(null)
                }
                velocityTracker!!.recycle()
                velocityTracker = null
                lastDeltaX = 0f
                downX = 0f
                downY = 0f
                swiping = false
                dismiss || swiping
            }
            MotionEvent.ACTION_MOVE -> {
                if (velocityTracker == null) {
                    return false
                }
                velocityTracker!!.addMovement(motionEvent)
                val deltaX = motionEvent.rawX - downX
                val deltaY = motionEvent.rawY - downY
                // A swipe starts once horizontal travel exceeds the slop and vertical travel is
                // under half of it. For example, deltaX 30 with deltaY 14 qualifies, but deltaY 16
                // does not. Once set, swiping stays true until UP or CANCEL.
                if (abs(deltaX) > touchSlop && abs(deltaY) < abs(deltaX) / 2) {
                    swiping = true
                    // Subtracting the slop later keeps the view from jumping: with slop 16 and
                    // deltaX 20, the view moves 4 pixels.
                    dismissOffset = if (deltaX > 0) touchSlop else -touchSlop
                    this.view.parent.requestDisallowInterceptTouchEvent(true)
                    // Cancel list scrolling
                    val cancelEvent = MotionEvent.obtain(motionEvent)
                    // The copy keeps the pointer index bits, so the view gets a cancel for the
                    // same pointer and drops its own press handling.
                    cancelEvent.action =
                            MotionEvent.ACTION_CANCEL or
                                    (motionEvent.actionIndex shl MotionEvent.ACTION_POINTER_INDEX_SHIFT)
                    this.view.onTouchEvent(cancelEvent)
                    cancelEvent.recycle()
                }
                if (swiping == false) {
                    return false
                }
                lastDeltaX = deltaX
                this.view.translationX = deltaX - dismissOffset
                // Opacity falls linearly and reaches zero at half the width, clamped to 0..1; for
                // example, 100 pixels on a 400-pixel view gives 0.5.
                this.view.alpha = Math.max(0f, Math.min(1f, 1f - 2f * abs(deltaX) / viewWidth))
                true
            }
            else -> false
        }
    }
}
