package org.sytavik.wbpalmstar.uex11818.ui.home.startPage.homemenu.video

import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import com.fuzh.vnsx3.vnsxv3.databinding.ItemLiveCarouselBinding
import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.vietnam.ConfigOutput.CasinoLiveGamingTable

/**
 * The live carousel's rows: each live gaming table's stream ([ratioHxV] width to height) with its
 * name, showing its poster until it plays. Tapping a row plays it and tells [setOnVideoPlay];
 * a stream that ends or fails goes back to its poster and tells [setOnStop].
 */
class CarouselAdapter(
    private val ratioHxV: Float,
    private val cornerRadius: Float,
    private val isFullscreen: Boolean,
) : RecyclerView.Adapter<CarouselAdapter.CarouselViewHolder>() {

    private val tables = ArrayList<CasinoLiveGamingTable>()
    private var onVideoPlay: (Int) -> Unit = {}
    private var onStop: () -> Unit = {}

    fun setOnVideoPlay(listener: (Int) -> Unit) {
        onVideoPlay = listener
    }

    fun setOnStop(listener: () -> Unit) {
        onStop = listener
    }

    fun setTables(list: List<CasinoLiveGamingTable>) {
        tables.clear()
        tables.addAll(list)
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = tables.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CarouselViewHolder {
        val binding = ItemLiveCarouselBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return CarouselViewHolder(binding)
    }

    override fun onBindViewHolder(holder: CarouselViewHolder, position: Int) {
        holder.bind(tables[position])
    }

    inner class CarouselViewHolder(private val binding: ItemLiveCarouselBinding) : RecyclerView.ViewHolder(binding.root) {
        private var table: CasinoLiveGamingTable? = null

        init {
            binding.root.clipToOutline = cornerRadius > 0f
            binding.root.setOnClickListener { playVideo() }
            binding.video.setOnCompletionListener { showPoster(); onStop() }
            binding.video.setOnErrorListener { _, _, _ -> showPoster(); onStop(); true }
        }

        fun bind(table: CasinoLiveGamingTable) {
            this.table = table
            binding.tvName.text = table.gameName ?: table.tableNo
            // Full-screen rows take the parent's height; the others keep the stream's ratio.
            binding.root.post {
                if (!isFullscreen && binding.root.width > 0) {
                    binding.root.layoutParams = binding.root.layoutParams.apply { height = (binding.root.width / ratioHxV).toInt() }
                }
            }
            showPoster()
        }

        /** Plays the table's stream muted. */
        fun playVideo() {
            val url = table?.m3u8 ?: table?.flv ?: return
            binding.video.setVideoURI(Uri.parse(url))
            binding.video.setOnPreparedListener { it.setVolume(0f, 0f) }
            binding.ivPoster.isVisible = false
            binding.video.start()
            onVideoPlay(bindingAdapterPosition)
        }

        /** Plays the table's stream with its sound. */
        fun playWithSound() {
            playVideo()
            binding.video.setOnPreparedListener { it.setVolume(1f, 1f) }
        }

        /** Stops the stream and shows the poster. */
        fun showPoster() {
            binding.video.stopPlayback()
            binding.ivPoster.visibility = View.VISIBLE
        }

        /** Lets the player go. */
        fun release() {
            binding.video.stopPlayback()
            binding.ivPoster.visibility = View.VISIBLE
        }
    }
}
