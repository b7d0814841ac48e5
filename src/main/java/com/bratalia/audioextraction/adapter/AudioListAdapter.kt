/*
 * Shows a list of MediaData as audio rows in a RecyclerView, diffing each new list by path and
 * contents so only changed rows are bound again. Clicks on a row, its play text and its more text
 * all go to one OnAudioItemClickListener, together with the item at the row's current position.
 * The play mark is read from the shared AudioPlayer's current path at bind time, so on screen it
 * changes only when a row is bound again.
 */
package com.bratalia.audioextraction.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.bratalia.audioextraction.R
import com.bratalia.audioextraction.bean.MediaData
import com.dalnolin.soundkit.app.AudioPlayer
import com.dalnolin.soundkit.app.TimeFormatter
import com.dalnolin.soundkit.listener.OnAudioItemClickListener

/**
 * Audio rows: name, duration, a play mark (marked on the path the shared player holds) and, unless
 * the list only picks ([isSelect]), the more button.
 */
class AudioListAdapter(private val isSelect: Boolean) :
    ListAdapter<MediaData, AudioListAdapter.ViewHolder>(DIFF) {

    /**
     * Null until setClickListener is called; until then every click does nothing.
     */
    private var listener: OnAudioItemClickListener? = null

    fun setClickListener(listener: OnAudioItemClickListener) {
        this.listener = listener
    }

    /**
     * ListAdapter diffs the new list against the shown one in the background, then updates only
     * the rows that differ.
     */
    fun submitMediaList(list: List<MediaData>) {
        submitList(list)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_audio_list, parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val data = getItem(position)
        // A null path never counts as playing, even when the player's current path is null as
        // well.
        val playing = data.path != null && data.path == AudioPlayer.getInstance().getCurrentPathValue()
        holder.name.text = data.fileName
        holder.duration.text = TimeFormatter.formatDuration(data.duration)
        holder.play.text = if (playing) "播放中" else "播放"
        holder.play.isSelected = playing
        // Picking lists use GONE, so the more button takes no space in the row.
        holder.more.visibility = if (isSelect) View.GONE else View.VISIBLE
        // The row's current item, not the bound one: a refreshed list with equal contents keeps the old binding.
        holder.itemView.setOnClickListener { listener?.onItemClick(it, getItem(holder.bindingAdapterPosition)) }
        holder.play.setOnClickListener { listener?.onPlayClick(it, getItem(holder.bindingAdapterPosition)) }
        holder.more.setOnClickListener { listener?.onMoreClick(it, getItem(holder.bindingAdapterPosition)) }
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val name: TextView = view.findViewById(R.id.audio_name)
        val duration: TextView = view.findViewById(R.id.audio_duration)
        val play: TextView = view.findViewById(R.id.audio_play)
        val more: TextView = view.findViewById(R.id.audio_more)
    }

    companion object {
        private val DIFF = object : DiffUtil.ItemCallback<MediaData>() {
            // Rows are matched by path, so two items with the same path count as the same row, and
            // so do two with a null path.
            override fun areItemsTheSame(oldItem: MediaData, newItem: MediaData) =
                oldItem.path == newItem.path

            // Only name and duration are compared, so an item whose other fields changed but whose
            // name and duration did not is not bound again.
            override fun areContentsTheSame(oldItem: MediaData, newItem: MediaData) =
                oldItem.fileName == newItem.fileName && oldItem.duration == newItem.duration
        }
    }
}
