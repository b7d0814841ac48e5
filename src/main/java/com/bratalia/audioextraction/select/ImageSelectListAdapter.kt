/*
 * Feeds SelectMediaData into a grid, showing a thumbnail, a duration label for timed media and a
 * numbered badge on each pick. selectedPositions records adapter positions in tap order; the badge
 * numbers, the order of selectedItems and the max-count check all come from it, while each item's
 * isChecked flag decides whether its badge shows. In single mode the first tap records one
 * position and calls the listener, and later taps do nothing.
 */
package com.bratalia.audioextraction.select

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.dalnolin.soundkit.media.MediaTypeChecker
import com.bumptech.glide.Glide
import com.bratalia.audioextraction.R
import java.util.Locale
import java.util.concurrent.TimeUnit

class ImageSelectListAdapter(
    private val isSingleMode: Boolean,
    private val maxSelectCount: Int,
    private val listener: OnSingleSelectListener?
) : ListAdapter<SelectMediaData, ImageSelectListAdapter.SelectViewHolder>(ImageSelectListAdapter.ImageSelectDiffCallback()) {
    /**
     * Adapter positions in tap order; they refer to the list as it stood when each cell was
     * tapped.
     */
    private val selectedPositions = ArrayList<Int>()

    override fun onBindViewHolder(holder: SelectViewHolder, position: Int) {
        // Glide loads the item's uri decoded at 300×300 and centre-cropped into the thumbnail.
        val item: SelectMediaData = getItem(position)


        // 1. 加载缩略图
        Glide.with(holder.itemView.getContext().getApplicationContext())
            .load(item.uri).override(300, 300).centerCrop()
            .into(holder.thumbnail)

        // INVISIBLE rather than GONE keeps the label's space in the cell layout.
        val durationText = holder.durationText
        // 根据 mimeType 设置 durationText 的可见性
        durationText.visibility = if (MediaTypeChecker.hasDuration(item.mimeType)) View.VISIBLE else View.INVISIBLE
        // 有时长的媒体设置时长
        if (MediaTypeChecker.hasDuration(item.mimeType)) {
            holder.durationText.text = formatDuration(item.duration)
        }


        // 2. 处理选择状态
        if (item.isChecked) {
            // 更新视觉效果
            if (holder.indexBadge.visibility != View.VISIBLE) {
                holder.indexBadge.visibility = View.VISIBLE
            }
            // 设置当前选中序号（不显示"已选择"）
            val indexInSelected = selectedPositions.indexOf(holder.getAdapterPosition()) + 1
            // The badge shows tap order: with positions 5 then 2 selected, cell 5 shows 1 and cell
            // 2 shows 2.
            holder.indexBadge.text = indexInSelected.toString()
        } else {
            // 重置视觉效果
            if (holder.indexBadge.visibility != View.INVISIBLE) {
                holder.indexBadge.visibility = View.INVISIBLE
                // Text is cleared only when the badge was visible; an already hidden badge is left
                // as it is.
                holder.indexBadge.text = ""
            }
        }

        // 3. 点击事件
        holder.itemView.setOnClickListener { view ->
            onItemClick(holder, view)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SelectViewHolder {
        val view =
            LayoutInflater.from(parent.getContext()).inflate(R.layout.item_select, parent, false)

        return SelectViewHolder(view)
    }

    /**
     * 处理项点击事件
     */
    private fun onItemClick(holder: SelectViewHolder, view: View) {
        // Single mode neither flips isChecked nor notifies; a second tap is ignored because
        // selectedPositions is no longer empty.
        if (isSingleMode) {
            // 单选模式逻辑
            if (selectedPositions.size == 0) {
                val pos = holder.getAdapterPosition()
                selectedPositions.add(pos)

                // 触发单选完成回调
                listener?.onSingleSelected()
            }
        } else {
            // 执行多选逻辑
            toggleSelection(holder)
        }
    }


    /**
     * 切换选择状态
     */
    private fun toggleSelection(holder: SelectViewHolder) {
        val pos = holder.getAdapterPosition()

        // The limit blocks only new picks; at the maximum, a tap on a selected cell still
        // deselects it.
        if (!selectedPositions.contains(pos) && selectedPositions.size >= maxSelectCount) {
            Toast.makeText(holder.itemView.getContext(), "最大只能选择" + maxSelectCount + "个", Toast.LENGTH_SHORT)
                .show()
            return
        }

        val item: SelectMediaData = getItem(pos)
        item.isChecked = !item.isChecked

        // 处理选择状态
        if (selectedPositions.contains(pos)) {
            // The cast to Int? calls remove(Object) and deletes the value pos; a plain Int would
            // call remove(index).
            selectedPositions.remove(pos as Int?)
            // 局部更新当前项
            notifyItemChanged(pos)
        } else {
            selectedPositions.add(pos)
        }

        // 更新其他受影响的项序号
        for (selectedPos in selectedPositions) {
            // Each remaining pick is rebound so its badge follows the new order: removing 5 from
            // [5, 2] turns cell 2's badge from 2 to 1.
            notifyItemChanged(selectedPos)
        }
    }

    /**
     * 获取选中的项
     */
    val selectedItems: ArrayList<SelectMediaData>
        get() {
            // 按照选择的顺序排序
            val selected = ArrayList<SelectMediaData>()
            // Builds a new list on each call from the current items at the recorded positions, in
            // tap order.
            for (pos in selectedPositions) {
                selected.add(getItem(pos))
            }
            return selected
        }

    /**
     * 提交列表副本
     */
    override fun submitList(list: List<SelectMediaData>?) {
        // 创建新列表副本确保数据独立性
        super.submitList(if (list != null) ArrayList<SelectMediaData>(list) else null)
    }


    /**
     * ViewHolder 类
     */
    inner class SelectViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val thumbnail: ImageView = itemView.findViewById(R.id.item_img)
        val durationText: TextView = itemView.findViewById(R.id.video_time)
        val indexBadge: TextView = itemView.findViewById(R.id.index_badge)

    }


    /**
     * 单选模式回调接口
     */
    interface OnSingleSelectListener {
        fun onSingleSelected()
    }


    /**
     * Both checks compare id, path, mimeType, fileName and isChecked, so a change in isChecked
     * alone makes DiffUtil treat the entry as a different item.
     */
    class ImageSelectDiffCallback : DiffUtil.ItemCallback<SelectMediaData>() {
        override fun areItemsTheSame(
            oldSelectMediaData: SelectMediaData,
            newSelectMediaData: SelectMediaData
        ): Boolean {
            return oldSelectMediaData.id == newSelectMediaData.id
                    && oldSelectMediaData.path == newSelectMediaData.path &&
                    oldSelectMediaData.mimeType == newSelectMediaData.mimeType &&
                    oldSelectMediaData.fileName == newSelectMediaData.fileName &&
                    oldSelectMediaData.isChecked == newSelectMediaData.isChecked
        }

        override fun areContentsTheSame(
            oldSelectMediaData: SelectMediaData,
            newSelectMediaData: SelectMediaData
        ): Boolean {
            // 比较所有显示相关属性
            return oldSelectMediaData.id == newSelectMediaData.id
                    && oldSelectMediaData.path == newSelectMediaData.path
                    && oldSelectMediaData.mimeType == newSelectMediaData.mimeType
                    && oldSelectMediaData.fileName == newSelectMediaData.fileName &&
                    oldSelectMediaData.isChecked == newSelectMediaData.isChecked
        }
    }

    /**
     * Minutes are not capped at 60: 125000 ms gives 02:05 and 3700000 ms gives 61:40.
     */
    private fun formatDuration(duration: Long): String {
        return String.format(
            Locale.getDefault(), "%02d:%02d",
            TimeUnit.MILLISECONDS.toMinutes(duration),
            TimeUnit.MILLISECONDS.toSeconds(duration) -
                    TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(duration))
        )
    }
}
