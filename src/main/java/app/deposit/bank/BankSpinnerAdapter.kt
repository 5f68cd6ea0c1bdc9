/*
 * Shows bank choices in a spinner, each with its label and an icon looked up in drawables by a
 * name built from that label. The collapsed view and the dropdown rows both go through
 * bindItemView with the same layout. Each also removes the divider when its parent is a ListView,
 * and recolours the label when the theme is "ph".
 */
package app.deposit.bank

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView
import app.appearance.ThemeManager
import res.IdResources
import app.res.LayoutIds
import fx.ResourceUtils
import org.sytavik.wbpalmstar.uex11818.base.data.manager.addAppearanceSuffix
import java.util.Locale

class BankSpinnerAdapter(context: Context, spinnerData: List<BankSpinnerItem>) : ArrayAdapter<BankSpinnerItem>(context, 0, spinnerData) {
  private val inflater: LayoutInflater
  private val items: List<BankSpinnerItem>

  init {
    this.items = spinnerData
    this.inflater = LayoutInflater.from(context)
  }

  /**
   * The icon name is "ic_" plus the lowercased label: a label "Abc" looks up "ic_abc". When no
   * such drawable is found, the image is cleared.
   */
  private fun bindItemView(
    position: Int, convertView: View?, parent: ViewGroup, layoutResource: Int
  ): View {
    // A recycled convertView is rebound rather than inflated again. It must come from the same
    // layout, so that both ids are found.
    val view = convertView ?: inflater.inflate(layoutResource, parent, false)
    val item = getItem(position)
    val icon = view.findViewById<ImageView>(IdResources.ivIcon)
    val text = view.findViewById<TextView>(IdResources.tvLabel)
    if (item != null) {
      text.text = item.label
      val resId = ResourceUtils.getResourceId(
        context, "drawable", "ic_" + items[position].label.lowercase(Locale.ROOT)
      )
      // A result of 0 is treated as "no drawable with that name".
      if (resId != 0) {
        icon.visibility = View.VISIBLE
        icon.setImageResource(resId)
      } else {
        icon.setImageDrawable(null)
      }
    }
    return view
  }

  override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup): View {
    // If the parent is not a ListView, the cast throws. The exception is only printed and binding
    // still goes ahead.
    try {
      val lv = parent as ListView
      lv.divider = null
      lv.dividerHeight = 0
    } catch (e: Exception) {
      e.printStackTrace()
    }
    val view = bindItemView(position, convertView, parent, LayoutIds.itemBankSpinner)
    // The theme check runs on every bind, so rows pick up the current theme each time they are
    // shown.
    if (ThemeManager.currentTheme() == "ph") {
      ResourceUtils.setTextColorByName(view.findViewById<TextView>(IdResources.tvLabel), "ph_primary_text".addAppearanceSuffix())
    }
    return view
  }

  override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
    try {
      val lv = parent as ListView
      lv.divider = null
      lv.dividerHeight = 0
    } catch (e: Exception) {
      e.printStackTrace()
    }
    val view = bindItemView(position, convertView, parent, LayoutIds.itemBankSpinner)
    if (ThemeManager.currentTheme() == "ph") {
      ResourceUtils.setTextColorByName(view.findViewById<TextView>(IdResources.tvLabel), "ph_primary_text".addAppearanceSuffix())
    }
    return view
  }
}
