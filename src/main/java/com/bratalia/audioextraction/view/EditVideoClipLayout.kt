/*
 * Wraps a RangeSeekBar and three time labels so the user can pick a clip range, in milliseconds,
 * out of a given total duration. setDuration must be called first: on first use it looks up the
 * child views and attaches the range listener, and every call resets the range to the full length.
 * Each range change goes to a ClipListener and is shown in the start, clip-length and total
 * labels. Releasing a thumb also reports that thumb's value through onStartChanged.
 * advanceSelection and retreatSelection move one end of the range by one second from a given
 * position.
 */
package com.bratalia.audioextraction.view

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.widget.RelativeLayout
import android.widget.TextView
import com.dalnolin.soundkit.app.TimeFormatter
import com.bratalia.audioextraction.R

class EditVideoClipLayout : RelativeLayout {

    private var startTimeView: TextView? = null
    private var endTimeView: TextView? = null
    private var durationView: TextView? = null
    private var rangeSeekBar: RangeSeekBar? = null
    private var listener: ClipListener? = null

    /**
     * Total length in ms, kept so the end label always shows the full duration rather than the
     * selected max.
     */
    private var duration: Long = 0

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    private fun initSeekBar() {
        // This guard makes the lookup and listener setup run only once, even when setDuration is
        // called repeatedly.
        if (rangeSeekBar == null) {
            startTimeView = findViewById(R.id.start_time)
            endTimeView = findViewById(R.id.end_time)
            durationView = findViewById(R.id.clip_duration)
            rangeSeekBar = findViewById(R.id.seek_bar)

            rangeSeekBar!!.setOnRangeSeekBarChangeListener(object : RangeSeekBar.OnRangeSeekBarChangeListener {
                override fun onRangeSeekBarValuesChanged(bar: RangeSeekBar, minValue: Double, maxValue: Double, action: Int, isMin: Boolean, pressedThumb: RangeSeekBar.Thumb?) {
                    if (action == MotionEvent.ACTION_UP) {
                        // On ACTION_UP the released thumb's value is reported: the min value for
                        // the MIN thumb, and the max value for any other thumb, including a null
                        // one.
                        val value = if (pressedThumb == RangeSeekBar.Thumb.MIN) minValue else maxValue
                        listener?.onStartChanged(value.toLong())
                    }
                    listener?.onRangeChanged(minValue, maxValue)
                    updateLabels(minValue, maxValue)
                }
            })
        }
    }

    private fun updateLabels(min: Double?, max: Double?) {
        if (min != null && max != null) {
            // Example: with min 2000 and max 7500, the clip label shows 5500 ms and the start
            // label shows 2000 ms.
            durationView?.text = TimeFormatter.formatDuration((max - min).toLong())
            startTimeView?.text = TimeFormatter.formatDuration(min.toLong())
            endTimeView?.text = TimeFormatter.formatDuration(duration)
        }
    }

    /**
     * 滑动到下一个起始位置
     */
    fun advanceSelection(left: Boolean, position: Double) {
        rangeSeekBar?.apply {
            if (left) {
                // The start moves only if the range, shrunk by a second, is still at least
                // minCutTime. For example, 5000..9000 with minCutTime 3000 leaves 3000, so min
                // becomes position + 1000.
                val distance = (selectedMaxValue - selectedMinValue).toInt() - 1000
                if (distance >= minCutTime)
                    setSelectedMin(position + 1000)
            } else {
                val total = this@EditVideoClipLayout.duration
                // The end is clamped to the total: position 9500 with a total of 10000 gives
                // 10000, not 10500.
                setSelectedMax((if (position + 1000 > total) total else position + 1000).toDouble())
            }
        }
    }

    /**
     * 滑动到上一次起始位置
     */
    fun retreatSelection(left: Boolean, position: Double) {
        rangeSeekBar?.apply {
            if (left) {
                // The start is kept at zero or above.
                if (position - 1000 <= 0) {
                    this.setSelectedMin(0.0)
                } else {
                    this.setSelectedMin(position - 1000)
                }
            } else {
                // This is the same minCutTime check used when advancing the start, because pulling
                // the end back also shrinks the range.
                val distance = (selectedMaxValue - selectedMinValue).toInt() - 1000
                if (distance >= minCutTime)
                    setSelectedMax(position - 1000)
            }
        }
    }

    /**
     * 设置进行滑动的长度
     */
    fun setDuration(duration: Long) {
        initSeekBar()
        rangeSeekBar!!.setRange(0L, duration)
        this.duration = duration
        updateLabels(0.0, duration.toDouble())
    }

    fun setListener(l: ClipListener) {
        listener = l
    }

    /**
     * 滑动监听器
     */
    interface ClipListener {
        fun onStartChanged(start: Long)
        fun onRangeChanged(min: Double, max: Double)
    }
}
