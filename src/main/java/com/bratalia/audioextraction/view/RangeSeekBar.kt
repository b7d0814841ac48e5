/*
 * A two-thumb horizontal selector for a span within an absolute range: setRange gives the bounds,
 * touches drag a MIN or MAX thumb, and a listener hears each change. Each thumb keeps two
 * fractions: normalizedMin/MaxValue place the drawn thumb across the padded width, while
 * normalizedMin/MaxTime, computed over the width minus two thumb widths, feed selectedMinValue and
 * selectedMaxValue. Touch flows from onTouchEvent through thumbAt to pick a thumb, then
 * trackTouch, xToNormalized (which keeps the thumbs at least the pixel length of minCutTime apart
 * and snaps near the edges) and the normalized setters, whose invalidate makes onDraw repaint.
 * setRange must come before touches or setSelectedMin/Max, since both convert through the absolute
 * bounds.
 */
package com.bratalia.audioextraction.view

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.os.Bundle
import android.os.Parcelable
import android.util.AttributeSet
import android.util.Log
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import androidx.core.content.ContextCompat
import com.dalnolin.soundkit.app.DensityUtils
import com.dotools.toutiaolibrary.R
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.util.Locale
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min

/**
 * Range slider with two thumbs - MIN and MAX
 */
class RangeSeekBar : View {
    /**
     * Identifies the grabbed thumb; it picks the branch of xToNormalized that runs and is passed
     * to the listener.
     */
    enum class Thumb {
        MIN, MAX
    }

    /**
     * Absolute bounds from setRange, in the same unit as minCutTime, since xToNormalized divides
     * one by the span of the other.
     */
    private var absoluteMinValue = 0.0
    private var absoluteMaxValue = 0.0
    /**
     * Drawn thumb positions as fractions of the padded width; the touch setters keep 0 <= min <=
     * max <= 1, while setSelectedMin/Max and state restore write them unchecked.
     */
    private var normalizedMaxValue = 1.0 // normalized to [0;1]
    private var normalizedMinValue = 0.0

    /**
     * Shortest span the thumbs may enclose; xToNormalized turns it into pixels, and onTouchEvent
     * refuses dragging when absoluteMaxValue is not above it.
     */
    var minCutTime: Long = 3000 // 最小裁切时间3s;毫秒为单位
        private set

    /**
     * Fractions behind selectedMinValue/selectedMaxValue; touch computes them over width minus two
     * thumb widths, so they can differ from the drawn positions, whereas setSelectedMin/Max copy
     * the drawn fraction.
     */
    private var normalizedMinTime = 0.0
    private var normalizedMaxTime = 1.0


    private val thumbTop = 0f
    private var touchSlop = 0
    private var barPaint: Paint? = null
    private var thumbPaint: Paint? = null
    private var thumbHeight = 0
    private var halfThumbWidth = 0f
    private var thumbWidth = 0
    private var thumbInset = 0f

    /**
     * When true, onTouchEvent hands every event to View without moving any thumb.
     */
    private var touchDown =false


    /**
     * Pointer whose x is tracked; ACTION_DOWN takes the last pointer and onPointerUp moves
     * tracking to the remaining one.
     */
    private var activePointerId = INVALID_POINTER_ID
    private var lastTouchX = 0f
    /**
     * Set from a thumb hit until ACTION_UP or ACTION_CANCEL; while set, ACTION_MOVE moves the
     * thumb without the touch-slop check.
     */
    private var dragging = false
    private var pressedThumb: Thumb? = null
    /**
     * Set by xToNormalized when a touch was pulled back to keep the minimum gap; touch events pass
     * it to the listener as the fifth argument.
     */
    private var valueClamped = false

    /**
     * Width from the last onMeasure, used as the right edge of the dimmed region.
     */
    private var measuredWidth = 0


    private fun disallowParentIntercept() {
        parent?.requestDisallowInterceptTouchEvent(true)
    }

    /**
     * Shades the area outside the selection with rangePaint at spacing_medium height: the left
     * strip spans 0 to value plus left padding, the right strip value minus right padding to
     * measuredWidth; an empty strip draws nothing.
     */
    private fun drawDimmedRegion(canvas: Canvas, isLeft: Boolean, value: Int) {
        var rectF: RectF? = null
        if (isLeft) {
            if (value + paddingLeft > 0)
                rectF = RectF(0f, 0f, ((value + paddingLeft)).toFloat(),
                        context.resources.getDimensionPixelOffset(R.dimen.spacing_medium).toFloat())
        } else {
            if (value - paddingRight < measuredWidth)
                rectF = RectF(((value - paddingRight)).toFloat(), 0f,
                        measuredWidth.toFloat(), context.resources.getDimensionPixelOffset(R.dimen.spacing_medium).toFloat())
        }
        if (rectF != null) {
            canvas.drawRect(rectF, rangePaint)
        }
    }

    /**
     * Determines which thumb is hit, if any.
     *
     * @param touchX The x coordinate of the touch
     * @return The Thumb that was hit, or null
     */
    private fun thumbAt(touchX: Float): Thumb? {

        // Multiple 2.0 makes the hit zone a full thumbWidth either side of the thumb position,
        // e.g. 30 px thumbs accept touches within 30 px.
        val minHit = isNearThumb(touchX, normalizedMinValue, 2.0)
        val maxHit = isNearThumb(touchX, normalizedMaxValue, 2.0)
        // if both thumbs are hit (thumbs are on top of one another), pick by the half of the view that was touched
        return if (minHit && maxHit) {
            // For stacked thumbs, a touch at x=900 on a 1000 px view picks MIN, since thumbs
            // stacked near the right end can separate only by the min moving left; the left half
            // picks MAX for the mirror reason.
            if (touchX / width > 0.5f) Thumb.MIN else Thumb.MAX
        } else if (minHit) {
            Thumb.MIN
        } else if (maxHit) {
            Thumb.MAX
        } else null
    }

    /**
     * Runs from each constructor after property initializers, so rangePaint already exists; sets
     * thumbs 10 dp wide and spacing_medium tall, the bar and grip paints, and the translucent mask
     * paint.
     */
    private fun init() {
        touchSlop = ViewConfiguration.get(context).scaledTouchSlop
        thumbWidth = DensityUtils.dpToPx(context, 10.0f)
        thumbHeight =context.resources.getDimensionPixelOffset(R.dimen.spacing_medium)
        halfThumbWidth = thumbWidth / 2f
        barPaint = Paint(Paint.ANTI_ALIAS_FLAG)
        barPaint!!.style = Paint.Style.FILL
        barPaint!!.color = ContextCompat.getColor(context, R.color.colorPrimary)
        thumbPaint = Paint(Paint.ANTI_ALIAS_FLAG)
        thumbPaint!!.style = Paint.Style.FILL
        thumbPaint!!.color = ContextCompat.getColor(context, R.color.white)
        val maskColor = ContextCompat.getColor(context, R.color.colorLineText)
        rangePaint.isAntiAlias = true
        rangePaint.color = maskColor
        rangePaint.alpha = 50
        isFocusable = true
        isFocusableInTouchMode = true
    }

    /**
     * Compares the touch with the thumb's position line; multiple scales half the thumb width, so
     * 0.5 gives a quarter-width zone.
     */
    private fun isNearThumb(touchX: Float, value: Double, multiple: Double): Boolean {
        val thumbPosX = normalizedToX(value)

        return Math.abs(touchX - thumbPosX) <= halfThumbWidth * multiple

    }


    /**
     * The min thumb is drawn from its position to position + thumbWidth, so this measures distance
     * to its right edge, the side facing the selection.
     */
    private fun isNearMinThumbEdge(touchX: Float, value: Double, multiple: Double): Boolean {
        val thumbPosX = normalizedToX(value)

        val innerEdgeX = thumbPosX + thumbWidth
        return Math.abs(touchX - innerEdgeX) <= halfThumbWidth * multiple

    }

    /**
     * Track length left after two thumb widths; xToNormalized uses it to bound both thumbs.
     */
    private val valueLength: Int
        get() = this.width - thumbWidth * 2

    /**
     * Maps a fraction into view x inside the padding: width 1000 with 20 px padding each side
     * turns 0.5 into 20 + 0.5 × 960 = 500.
     */
    private fun normalizedToX(value: Double): Float {
        // 计算xz轴滑动的距离
        return (paddingLeft + value * (width - paddingLeft - paddingRight)).toFloat()

    }

    /**
     * Linear map from fraction to absolute value; range 0..60000 turns 0.25 into 15000.
     */
    private fun normalizedToValue(normalized: Double): Double {
        return absoluteMinValue + normalized * (absoluteMaxValue - absoluteMinValue)
    }

    /**
     * Pixel length of minCutTime from the latest xToNormalized call.
     */
    private var selectedPixelLength = 1.0

    /**
     * Switches tracking to the other pointer when the active one goes up
     */
    private fun onPointerUp(ev: MotionEvent) {
        // Kotlin infix calls share precedence and associate left, so this is (action and mask) shr
        // shift, the index of the lifted pointer.
        val pointerIndex = ev.action and ACTION_POINTER_INDEX_MASK shr ACTION_POINTER_INDEX_SHIFT
        val pointerId = ev.getPointerId(pointerIndex)
        if (pointerId == activePointerId) {
            // Only two pointers are considered: tracking moves to index 1 if index 0 went up, else
            // to index 0.
            val newPointerIndex = if (pointerIndex == 0) 1 else 0
            lastTouchX = ev.getX(newPointerIndex)
            activePointerId = ev.getPointerId(newPointerIndex)
        }
    }

    /**
     * Converts a pixel touch coordinate into a normalized value
     * 将像素触摸坐标转换为标准化值
     *
     * @param screenCoord The x coordinate of the touch,
     * in screen coordinate 触摸的x坐标为屏幕坐标
     * @param pointerIndex 0 for the min thumb, otherwise the max thumb
     * @return The normalized value (in this case a percent)
     */
    private fun xToNormalized(screenCoord: Float, pointerIndex: Int): Double {
        val width = width
        // A non-positive width returns 0 instead of dividing by it.
        if (width <= thumbInset * 2) {
            return 0.0
        }
        valueClamped = false
        val minX = normalizedToX(normalizedMinValue)
        val maxX = normalizedToX(normalizedMaxValue)
        val cutMills = minCutTime.toDouble() //最小剪切时间 毫秒
        val maxValue = absoluteMaxValue //最大的剪切时间 毫秒
        var xTouch = screenCoord.toDouble()
        // 最小剪切时间对应的像素长度
        var cutPixelLength = (cutMills / (maxValue - absoluteMinValue) * (width - thumbWidth * 2))

        // cutPixelLength is minCutTime's share of the range scaled to the track, e.g. 3000 of
        // 0..60000 on a 1000 px view with 30 px thumbs gives 3000/60000 × 940 = 47. Above 300000
        // four decimals are kept; Locale.ROOT keeps a '.' separator that parseDouble accepts.
        if (maxValue > 300000) {
            val decimalFormat = DecimalFormat("0.0000", DecimalFormatSymbols(Locale.ROOT))
            cutPixelLength = java.lang.Double.parseDouble(decimalFormat.format(cutPixelLength))//format 返回的是字符串
        } else {
            // Smaller ranges round up to a whole pixel: 47.2 + 0.5 rounds to 48, and an exact 47
            // also becomes 48.
            cutPixelLength = Math.round(cutPixelLength + 0.5).toDouble()
        }
        selectedPixelLength = cutPixelLength

        // pointerIndex here selects the thumb, as trackTouch passes it: 0 is MIN, anything else
        // MAX.
        if (pointerIndex == 0) {
            // 判断是否在拖动的距离数值上
            if (isNearMinThumbEdge(screenCoord, normalizedMinValue, 0.5)) {
                // A touch on the min thumb's inner edge keeps its current fraction, so it does not
                // shift.
                return normalizedMinValue
            }
            // ---------------------------最小值----------------------------

            //移动大于等于0返回这个值，小于0返回零
            val rightSpace =  if (width - maxX >= 0) (width - maxX).toInt() else 0
            //左边起点
            val startPos = (minX).toDouble()
            // Furthest x for the min thumb: track length less the gap and the space right of the
            // max thumb. With the max thumb at the right edge of a 1000 px view, 30 px thumbs and
            // a 48 px gap: 940 − 48 − 0 = 892.
            val endPos = (valueLength - (selectedPixelLength + rightSpace)).toDouble()

            if (xTouch > startPos) {
                xTouch = startPos + (xTouch - startPos)
            } else if (xTouch <= startPos) {
                xTouch = startPos - (startPos - xTouch)
            }
            if (xTouch > endPos) {
                xTouch = endPos
                valueClamped = true
            }
            // Within two thirds of a thumb width of the left edge (integer math: 30 × 2 / 3 = 20
            // px) the thumb snaps to 0.
            if (xTouch < thumbWidth * 2 / 3) {
                // 小于这个,0贴边
                xTouch = 0.0
            }
            // The time divides by width minus two thumbs, the return by full width (thumbInset
            // stays 0): x=470 on 1000 px with 30 px thumbs gives time 0.5 but position 0.47.
            normalizedMinTime = min(1.0, max(0.0, (xTouch - thumbInset) / (width - 2 * thumbWidth)))
            return min(1.0, max(0.0, (xTouch - thumbInset) / (width - 2 * thumbInset)))
        }
        //判断是否已经是最大值还在移动
        if (isNearThumb(screenCoord, normalizedMaxValue, 0.5)) {
            // A touch within a quarter thumb width of the max position leaves it where it is.
            return normalizedMaxValue
        }
        //---------------最大值-------------

        val startPos = (maxX).toDouble()
        // Here endPos is a distance from the right edge: track length less the min thumb's x and
        // the gap; with min at 0 and a 48 px gap, 940 − 48 = 892.
        var endPos = (valueLength - (minX + selectedPixelLength)).toDouble()
        if (xTouch > startPos) {
            xTouch = startPos + (xTouch - startPos)
        } else if (xTouch <= startPos) {
            xTouch = startPos - (startPos - xTouch)
        }
        //右边的差距值距离边界

        var rightTouch = (width - xTouch)
        // A touch farther than endPos from the right edge is pulled back: x=50 gives rightTouch
        // 950 > 892, so x becomes 1000 − 892 = 108.
        if (rightTouch > endPos) {
            valueClamped = true
            xTouch = width - endPos
            rightTouch = endPos
        }

        // Within 20 px of the right edge (30 px thumbs) the max thumb snaps to the full width.
        if (rightTouch < thumbWidth * 2 / 3) {
            rightTouch = 0.0
            xTouch = width.toDouble()
        }

        // Time is measured from the right: rightTouch 892 gives 1 − 892/940 ≈ 0.051, while the
        // returned position is 108/1000 = 0.108.
        normalizedMaxTime = min(1.0, max(0.0, 1 - (rightTouch - thumbInset) / (width - 2 * thumbWidth)))

        return min(1.0, max(0.0, (xTouch - thumbInset) / (width - 2 * thumbInset)))
    }


    /**
     * Tracks touch, if active pointer ID is valid
     *
     * @param ev Motion event
     */
    private fun trackTouch(ev: MotionEvent) {
        if (ev.pointerCount > 1) {
            return
        }
        val pointerIndex = ev.findPointerIndex(activePointerId)
        // getX throws for an index findPointerIndex could not resolve; such events are dropped.
        val x = try {
            ev.getX(pointerIndex)
        } catch (e: Exception) {
            return
        }
        // The setter clamps against the other thumb and triggers a redraw.
        if (Thumb.MIN == pressedThumb) {
            setNormalizedMinValue(xToNormalized(x, 0))
        } else if (Thumb.MAX == pressedThumb) {
            setNormalizedMaxValue(xToNormalized(x, 1))
        }
    }

    /**
     * Converts an absolute value to a normalized value
     *
     * @param value The absolute value
     * @return The normalized value
     */
    private fun valueToNormalized(value: Double): Double {
        // A zero-width range, as before setRange, returns 0 instead of dividing by zero.
        return if (0.0 == absoluteMaxValue - absoluteMinValue) 0.0 else (value - absoluteMinValue) / (absoluteMaxValue - absoluteMinValue)
    }

    /**
     * Sets normalized max value to value
     * 设置最大值，将其规范化为值
     *
     * @param value The new normalized max value
     */
    private fun setNormalizedMaxValue(value: Double) {
        // Taking the larger of value and the min fraction keeps the max thumb from passing left of
        // the min thumb.
        normalizedMaxValue = max(0.0, min(1.0, max(value, normalizedMinValue)))
        invalidate()
    }

    /**
     * Sets normalized min value to value
     * 设置规范化的最小值，使其值为
     *
     * @param value The new normalized min value
     */
    private fun setNormalizedMinValue(value: Double) {
        // Mirror of the max setter: the min thumb cannot pass right of the max thumb.
        normalizedMinValue = max(0.0, min(1.0, min(value, normalizedMaxValue)))
        invalidate()
    }


    /**
     * Initializes minimum and maximum value without invoking listener
     * 在不调用侦听器的情况下初始化最小值和最大值
     *
     * @param min The minimum value
     * @param max The maximum value
     */
    fun setRange(min: Long, max: Long) {
        // Only the bounds change; fractions stay and no redraw is requested.
        absoluteMinValue = min.toDouble()
        absoluteMaxValue = max.toDouble()
    }

    /**
     * Read on the next touch by both the pixel gap and the drag gate.
     */
    fun setMin_cut_time(time: Long) {
        minCutTime = time
    }

    fun setTouchDown(touchDown: Boolean) {
        this.touchDown = touchDown
    }

    /**
     * Returns selected maximum value
     *
     * @return The selected max value
     */

    val selectedMaxValue: Double
        get() = normalizedToValue(normalizedMaxTime)



    /**
     * Both selected values come from the Time fractions, not the drawn positions.
     */
    val selectedMinValue: Double
        get() = normalizedToValue(normalizedMinTime)

    fun startDragging() {
        dragging = true
    }

    fun stopDragging() {
        dragging = false
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)


        // Thumbs sit inside the selection: the min thumb extends right of start and the max thumb
        // left of end, with 2 dp bars along top and bottom between them and a 10 × 80 px white
        // grip centred on each.
        val start = normalizedToX(normalizedMinValue)
        val end = normalizedToX(normalizedMaxValue)

        // A drawing exception is printed and skips the rest of the frame.
        try {
            // 画两条短线条
            canvas.drawRoundRect(start, paddingTop.toFloat(), end, paddingTop + DensityUtils.dpToPx(context, 2.0f).toFloat(), 10f, 10f, barPaint!!)
            // 画两条短线条
            canvas.drawRoundRect(start, (this.height - DensityUtils.dpToPx(context, 2.0f)).toFloat(), end, this.height.toFloat(), 10f, 10f, barPaint!!)

            //画左边开始
            canvas.drawRoundRect(normalizedToX(normalizedMinValue), thumbTop,
                    normalizedToX(normalizedMinValue) + thumbWidth, thumbTop + thumbHeight,
                    10f, 10f, barPaint!!)
            //画右边开始
            canvas.drawRoundRect(normalizedToX(normalizedMaxValue) - thumbWidth, thumbTop,
                    normalizedToX(normalizedMaxValue), thumbTop + thumbHeight,
                    10f, 10f, barPaint!!)

//左边button正中间
            canvas.drawRoundRect(normalizedToX(normalizedMinValue) + thumbWidth/2 -5,
                    (thumbHeight/2).toFloat() - 40,
                    normalizedToX(normalizedMinValue) + thumbWidth/2+5,
                    (thumbHeight/2).toFloat() + 40,
                    10f,
                    10f,
                    thumbPaint!!)


            //右边button正中间
            canvas.drawRoundRect(normalizedToX(normalizedMaxValue) - thumbWidth/2 +5,
                    (thumbHeight/2).toFloat() - 40,
                    normalizedToX(normalizedMaxValue) - thumbWidth/2 -5,
                    (thumbHeight/2).toFloat() + 40,
                    10f,
                    10f,
                    thumbPaint!!)

            // start and end are truncated to whole pixels for the shading.
            drawDimmedRegion(canvas, true, start.toInt())
            drawDimmedRegion(canvas, false, end.toInt())
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * 测量
     *
     * @param widthMeasureSpec
     * @param heightMeasureSpec
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // The width result is also kept in measuredWidth for drawDimmedRegion.
        val minW = paddingLeft + paddingRight + suggestedMinimumWidth
        val w: Int = View.resolveSizeAndState(minW, widthMeasureSpec, 1)

        measuredWidth = w
        // 控件高度
        val minH: Int = this.paddingBottom + this.paddingTop + thumbHeight + context.resources.getDimensionPixelOffset(R.dimen.spacing_medium)
        // thumbHeight is already spacing_medium, so the wanted height is padding plus twice that
        // dimension.
        val h: Int = View.resolveSizeAndState(minH, heightMeasureSpec, 1)
        setMeasuredDimension(w, h)
    }

    /**
     * Expects the Bundle built by onSaveInstanceState; the absolute range and minCutTime are not
     * part of it.
     */
    override fun onRestoreInstanceState(parcel: Parcelable) {
        val bundle = parcel as Bundle
        super.onRestoreInstanceState(bundle.getParcelable("SUPER"))
        normalizedMinValue = bundle.getDouble("MIN")
        normalizedMaxValue = bundle.getDouble("MAX")
        normalizedMinTime = bundle.getDouble("MIN_TIME")
        normalizedMaxTime = bundle.getDouble("MAX_TIME")
    }

    /**
     * Drawn positions and times are saved separately because touch can make them differ.
     */
    override fun onSaveInstanceState(): Parcelable {
        val bundle = Bundle()
        bundle.putParcelable("SUPER", super.onSaveInstanceState())
        bundle.putDouble("MIN", normalizedMinValue)
        bundle.putDouble("MAX", normalizedMaxValue)
        bundle.putDouble("MIN_TIME", normalizedMinTime)
        bundle.putDouble("MAX_TIME", normalizedMaxTime)
        return bundle
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(ev: MotionEvent): Boolean {
        // Gates in order: touchDown or multi-touch go to View, a disabled view consumes nothing,
        // and a range whose max does not exceed minCutTime (e.g. 2000 with 3000) cannot be
        // dragged.
        if (touchDown) {
            return super.onTouchEvent(ev)
        }
        if (ev.pointerCount > 1) {
            return super.onTouchEvent(ev)
        }
        if (!isEnabled)
            return false
        if(absoluteMaxValue <= minCutTime){
            return super.onTouchEvent(ev)
        }
        val pointerIndex: Int
        when (ev.action) {
            MotionEvent.ACTION_DOWN -> {
                Log.e("event", "ACTION_DOWN")
                run {
                    // A touch missing both thumbs falls through to View.
                    activePointerId = ev.getPointerId(ev.pointerCount - 1)
                    lastTouchX = ev.getX(ev.findPointerIndex(activePointerId))
                    pressedThumb = thumbAt(lastTouchX)
                    if (pressedThumb == null) {
                        return super.onTouchEvent(ev)
                    }
                    // On a hit the thumb jumps under the finger and the parent is told not to
                    // intercept before the listener hears ACTION_DOWN.
                    isPressed = true
                    startDragging()
                    trackTouch(ev)
                    disallowParentIntercept()
                    listener?.onRangeSeekBarValuesChanged(
                            this,
                            selectedMinValue,
                            selectedMaxValue,
                            MotionEvent.ACTION_DOWN,
                            valueClamped,
                            pressedThumb
                    )

                }

            }
            MotionEvent.ACTION_MOVE -> {
                if (pressedThumb != null) {
                    // Without dragging, the thumb moves only once the finger travels beyond the
                    // system touch slop from lastTouchX.
                    if (dragging) {
                        trackTouch(ev)
                    } else {
                        pointerIndex = ev.findPointerIndex(activePointerId)
                        val x = ev.getX(pointerIndex)

                        if (abs(x - lastTouchX)> touchSlop) {
                            isPressed = true
                            invalidate()
                            startDragging()
                            trackTouch(ev)
                            disallowParentIntercept()
                        }
                    }


                    // The listener hears every move while a thumb is held, even one that changed
                    // nothing.
                    listener?.onRangeSeekBarValuesChanged(
                            this,
                            selectedMinValue,
                            selectedMaxValue,
                            MotionEvent.ACTION_MOVE,
                            valueClamped,
                            pressedThumb
                    )
                }

            }
            MotionEvent.ACTION_UP -> {
                // Both paths place the thumb at the lift position; the tap path sets dragging only
                // around trackTouch.
                if (dragging) {
                    trackTouch(ev)
                    stopDragging()
                    isPressed = false

                } else {
                    // Touch up when we never crossed the touch slop threshold should
                    // be interpreted as a tap-seek to that location.
                    startDragging()
                    trackTouch(ev)
                    stopDragging()

                }
                invalidate()
                listener?.onRangeSeekBarValuesChanged(
                        this,
                        selectedMinValue,
                        selectedMaxValue,
                        MotionEvent.ACTION_UP,
                        valueClamped,
                        pressedThumb
                )
                // Cleared after the listener call so ACTION_UP still reports the released thumb.
                pressedThumb = null

            }

            // Stops dragging and redraws without notifying the listener.
            MotionEvent.ACTION_CANCEL -> {
                // 停止拖动
                if (dragging) {
                    stopDragging()
                    isPressed = false
                }

                invalidate()

            }
            // Tracking moves to the new pointer and the slop origin resets to its x.
            MotionEvent.ACTION_POINTER_DOWN -> {
                pointerIndex = ev.pointerCount - 1
                lastTouchX = ev.getX(pointerIndex)
                activePointerId = ev.getPointerId(pointerIndex)
                invalidate()
            }
            MotionEvent.ACTION_POINTER_UP -> {
                onPointerUp(ev)
                invalidate()
            }
        }
        return true
    }



    /**
     * Single listener; a new one replaces the old.
     */
    private var listener: OnRangeSeekBarChangeListener? = null

    fun setOnRangeSeekBarChangeListener(listener: OnRangeSeekBarChangeListener) {
        this.listener = listener
    }

    constructor(context: Context) : super(context) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle) {
        init()
    }


    /**
     * The absolute value is normalized and written to both position and time without clamping;
     * range 0..60000 turns 45000 into 0.75. Listeners get ACTION_MOVE with false as fifth
     * argument.
     */
    fun setSelectedMax(value: Double){
        this.normalizedMaxValue = valueToNormalized(value)
        this.normalizedMaxTime = this.normalizedMaxValue;
        invalidate()
        listener?.onRangeSeekBarValuesChanged(this, selectedMinValue,
                selectedMaxValue, MotionEvent.ACTION_MOVE, false, pressedThumb);
    }

    /**
     * Same as setSelectedMax for the min side, passing true as fifth argument.
     */
    fun setSelectedMin(value: Double){
        this.normalizedMinValue = valueToNormalized(value)
        this.normalizedMinTime = this.normalizedMinValue ;
        invalidate()
        listener?.onRangeSeekBarValuesChanged(this, selectedMinValue,
                selectedMaxValue, MotionEvent.ACTION_MOVE, true, pressedThumb);
    }




    /**
     * Receives the selected absolute min and max, the action, a flag (valueClamped for touch,
     * fixed by setSelectedMin/Max) and the held thumb, null when none.
     */
    interface OnRangeSeekBarChangeListener {


        fun onRangeSeekBarValuesChanged(
                bar: RangeSeekBar,
                minValue: Double,
                maxValue: Double,
                action: Int,
                isMin: Boolean,
                pressedThumb: Thumb?
        )
    }

    /**
     * Kotlin runs property initializers before each constructor body, so this paint exists when
     * init() configures it.
     */
    private val rangePaint = Paint()

    companion object {
        private val TAG = RangeSeekBar::class.java.simpleName
        // Marks that no pointer is tracked yet.
        private const val INVALID_POINTER_ID = 255

        // Same values as MotionEvent's pointer-index mask and shift, used by onPointerUp.
        private const val ACTION_POINTER_INDEX_MASK = 0x0000ff00
        private const val ACTION_POINTER_INDEX_SHIFT = 0x00000008
    }

}
