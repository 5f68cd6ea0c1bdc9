/*
 * Shows user rows in a RecyclerView, each with a name, a formatted total money value and a styled
 * play text. Submitted lists are diffed by DiffCallback. Each holder sets its view sizes, padding
 * and auto-size text once when created, and bindItem fills the texts on every bind. Pixel values
 * come from the dpi and denf extensions, both scaled by DensityUtils.density().
 */
package app.solrinia

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView

import com.fuzh.vnsx3.vnsxv3.databinding.UnsettledBetItemBinding

import display.DensityUtils

import kotlin.math.roundToInt

import app.common.format
import org.sytavik.wbpalmstar.uex11818.base.model.data.response.SolriNiaUserData

import richtext.styleText

import ext.setSize
import ext.updateSize

/**
 * 用户列表适配器
 */
class SolriNiaAdapter : ListAdapter<SolriNiaUserData, SolriNiaAdapter.UserViewHolder>(DiffCallback()) {

    /**
     * Returning the position gives every row its own view type, so a holder is only reused for the
     * same position.
     */
    override fun getItemViewType(position: Int): Int {
        return position
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): UserViewHolder {
        val binding = UnsettledBetItemBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return UserViewHolder(binding)
    }

    override fun onBindViewHolder(holder: UserViewHolder, position: Int) {
        bindItem(holder, position)
    }

    fun bindItem(holder: UserViewHolder, position: Int) {
        val data = getItem(position) ?: return
        val binding = holder.binding
        binding.tvUserName.let { v ->
            v.text = data.userName
        }
        binding.tvTotalMoney.let { v ->
            v.text = data.totalMoney.format()
        }
        // A null play clears the text, so a reused holder does not keep the previous row's play.
        binding.tvPlay.let { v ->
            data.play?.let { play ->
                v.setText(
                    play.styleText(10.dpi, 18.denf, (DensityUtils.density() * 1.5).toFloat()),
                    TextView.BufferType.SPANNABLE
                )
            } ?: run { v.text = null }
        }
    }

    inner class UserViewHolder(val binding: UnsettledBetItemBinding) : RecyclerView.ViewHolder(binding.root) {
        init {
            binding.tvUserName.let { v ->
                v.setSize(68.dpi, 36.dpi)
                v.setPadding(8.dpi, 0, 0, 0)
                // Unit 0 is pixels: text shrinks in 1 px steps from 12 dp down to 1 px to fit the
                // 68 x 36 dp box.
                v.setAutoSizeTextTypeUniformWithConfiguration(1, 12.dpi, 1, 0)
            }
            binding.tvPlay.let { v ->
                v.updateSize(58.dpi)
                // Unit 0 means the 12 dp value is taken as raw pixels.
                v.setTextSize(0, 12.denf)
            }
            binding.tvTotalMoney.let { v ->
                v.updateSize(120.dpi)
                v.setPadding(0, 0, 12.dpi, 0)
                v.setAutoSizeTextTypeUniformWithConfiguration(1, 12.dpi, 1, 0)
            }
        }
    }

    private class DiffCallback :
        DiffUtil.ItemCallback<SolriNiaUserData>() {
        override fun areItemsTheSame(
            oldItem: SolriNiaUserData,
            newItem: SolriNiaUserData
        ): Boolean {
            // Identity check, so an equal but new object counts as a different item.
            return oldItem === newItem
        }

        override fun areContentsTheSame(
            oldItem: SolriNiaUserData,
            newItem: SolriNiaUserData
        ): Boolean {
            // 检查内容是否相等
            return oldItem == newItem
        }
    }

}

// dp 转像素并取整，介于 0 和 1 之间的值按 1 计
private val Int.dpi: Int
    get() {
        val px = this * DensityUtils.density()
        // A positive result under one pixel is raised to 1, e.g. density 0.4 gives 1.dpi = 0.4 → 1
        // rather than 0; zero and negative values pass through.
        return (if (px > 0f && px < 1f) 1f else px).roundToInt()
    }

// dp 转像素（浮点）
private val Int.denf: Float
    get() = this * DensityUtils.density()
