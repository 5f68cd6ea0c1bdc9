/*
 * Shows one card whose table view follows the host's lifecycle. The holder finds the parent's
 * view-tree lifecycle owner and registers an observer on it. That observer recolors the tabs and
 * resumes playback on resume, and pauses playback on pause, stop or destroy. The observer is added
 * again when the card attaches and removed when it detaches. Binding also recolors the tabs from
 * the current theme.
 */
package app.games.list

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.content.res.ColorStateList
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.findViewTreeLifecycleOwner
import androidx.recyclerview.widget.RecyclerView
import app.appearance.AppConfig
import fx.ResourceUtils
import display.DensityUtils
import androidx.core.content.ContextCompat
import res.ColorRes
import com.fuzh.vnsx3.vnsxv3.databinding.HomeMenuVideoBinding
import java.util.Locale

class HomeMenuAdapter : RecyclerView.Adapter<HomeMenuAdapter.CardHolder>() {

    /**
     * There is always exactly one card, so binding ignores the position.
     */
    override fun getItemCount() = 1

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CardHolder {
        val binding = HomeMenuVideoBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return CardHolder(binding, parent)
    }

    override fun onBindViewHolder(holder: CardHolder, position: Int) {
        holder.updateTabColors()
    }

    inner class CardHolder(val binding: HomeMenuVideoBinding, parent: ViewGroup) : RecyclerView.ViewHolder(binding.root) {
        init {
            // The corner radius is 8 dp in pixels; for example, a density of 2 gives 16.
            binding.root.radius = DensityUtils.density().toFloat() * 8
            // Resumes and pauses the table view along with the host's lifecycle
            val lifeCycleOwner = parent.findViewTreeLifecycleOwner()
            // If no lifecycle owner is found, no observer is registered and playback is never
            // driven by the lifecycle.
            lifeCycleOwner?.apply {
                val observer = object : LifecycleEventObserver {
                    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
                        when (event) {
                            Lifecycle.Event.ON_RESUME -> {
                                updateTabColors()
                                binding.tableView.resumePlayback()
                            }
                            Lifecycle.Event.ON_PAUSE, Lifecycle.Event.ON_STOP, Lifecycle.Event.ON_DESTROY -> {
                                binding.tableView.pausePlayback()
                            }
                            else -> {
                            }
                        }

                    }
                }
                this.lifecycle.addObserver(observer)
                binding.root.addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
                    override fun onViewAttachedToWindow(v: View) {
                        this@apply.lifecycle.addObserver(observer)
                    }

                    override fun onViewDetachedFromWindow(v: View) {
                        // Removing the observer on detach stops a detached card from reacting to
                        // lifecycle events until it is attached again.
                        this@apply.lifecycle.removeObserver(observer)
                    }
                })
            }
        }
        fun updateTabColors() {
            val b = binding
            val states = arrayOf(intArrayOf(android.R.attr.state_selected), intArrayOf(-android.R.attr.state_selected))
            val context = b.root.context
            // The first letter of the stored theme value is capitalized, so "dark" builds the name
            // "skinPrimaryDark". A null theme becomes the text "null" in the template.
            val value = AppConfig.currentTheme()?.storedValue?.replaceFirstChar {
                if (it.isLowerCase()) it.titlecase(Locale.getDefault()) else it.toString()
            }
            // Colors pair with the states by index: selected takes the theme color, and unselected
            // takes the fallback. A missing or zero resource id gives 0, which is transparent.
            val colors = intArrayOf(
                ResourceUtils.getResourceId(context, "skinPrimary$value")?.takeIf { it != 0 }
                    ?.let { ContextCompat.getColor(context, it) } ?: 0,
                ContextCompat.getColor(b.tableView.context, ColorRes.fallbackColor)
            )
            b.tableView.setCustomTab(ColorStateList(states, colors))
        }
    }
}
