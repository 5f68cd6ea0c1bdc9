/*
 * Fills the slide menu's language list from a submitted list of LocaleType. Each row loads its
 * flag from OnlineResourceManager and its name from the type's string resource. The selected mark
 * is not stored here: each bind compares the row with AppConfigManager.getNewLang().
 */
package app.home

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.common.ClickTracker
import com.fuzh.vnsx3.vnsxv3.databinding.ItemHomeLanguageBinding
import fx.load
import org.sytavik.wbpalmstar.uex11818.base.data.enum_.LocaleType
import org.sytavik.wbpalmstar.uex11818.base.data.manager.AppConfigManager
import org.sytavik.wbpalmstar.uex11818.base.data.manager.OnlineResourceManager

/** The slide menu's language list: each language's flag and name, the one in use marked. */
class LanguageAdapter : RecyclerView.Adapter<LanguageAdapter.Holder>() {

    /**
     * The adapter's own copy: submitLanguages clears and refills it, so later changes to the
     * caller's list do not show until the next submit.
     */
    private val languages = mutableListOf<LocaleType>()
    private var onLanguageClick: (LocaleType) -> Unit = {}

    class Holder(val binding: ItemHomeLanguageBinding) : RecyclerView.ViewHolder(binding.root)

    fun submitLanguages(list: List<LocaleType>) {
        languages.clear()
        languages.addAll(list)
        notifyDataSetChanged()
    }

    fun setOnLanguageClick(listener: (LocaleType) -> Unit) {
        onLanguageClick = listener
    }

    override fun getItemCount() = languages.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(ItemHomeLanguageBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val language = languages[position]
        holder.binding.ivFlag.load(OnlineResourceManager.staticLanguage(language))
        holder.binding.tvLanguage.setText(language.getStringResId())
        holder.binding.root.isSelected = language == AppConfigManager.getNewLang()
        // A tap is tracked and handed to the listener, then every row is rebound. The mark moves
        // only if the listener changed what getNewLang returns.
        holder.binding.root.setOnClickListener {
            ClickTracker.track(it)
            onLanguageClick(language)
            notifyDataSetChanged()
        }
    }
}
