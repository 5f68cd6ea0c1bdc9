/*
 * Shows the third-party games of one free-spin record, read from the fragment arguments, in a
 * four-column grid dialog. Only games of the record's firm whose ids appear in the record's game
 * id list are kept. With no games it shows a toast and dismisses; with one it opens that game
 * directly and dismisses. Otherwise tapping a grid cell opens a record dialog for the chosen game.
 * All sizes, colors and shapes are set in code, and colors depend on whether the current theme is
 * "ph".
 */
package app.garrelin

import android.graphics.Color
import com.google.android.material.shape.ShapeAppearanceModel
import com.google.android.material.shape.CornerFamily
import android.graphics.drawable.GradientDrawable
import android.os.Build
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintSet
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import ext.getColorByName
import ext.loadImage
import ext.setSize
import fx.updateLayout
import fx.updateNotNullParamsPadding
import delegate.ViewBindingProperty2
import delegate.getValue
import base.BaseBindingDialogFragment
import hx.BindingMode
import hx.createViewBinding
import kotlin.math.roundToInt
import decoration.GridSpacingDecoration
import display.screenDensity
import or.setFontWeight
import org.sytavik.wbpalmstar.uex11818.base.data.manager.AppConfigManager
import org.sytavik.wbpalmstar.uex11818.base.data.manager.GameConfigManager
import org.sytavik.wbpalmstar.uex11818.base.data.manager.OnlineResourceManager
import org.sytavik.wbpalmstar.uex11818.base.data.manager.addAppearanceSuffix
import org.sytavik.wbpalmstar.uex11818.base.data.manager.addSkinColorSuffix
import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.ThirdGameOutput
import org.sytavik.wbpalmstar.uex11818.base.interfaces.eventBus.NavPage
import org.sytavik.wbpalmstar.uex11818.base.model.data.response.GarreLinData
import app.appearance.ThemeManager
import app.common.navigateTo
import app.common.showToast
import app.common.trackClick
import androidx.core.os.bundleOf
import ro.R
import com.fuzh.vnsx3.vnsxv3.databinding.DialogFragmentGarreLinGameGridBinding
import com.fuzh.vnsx3.vnsxv3.databinding.ItemThirdGameBinding

/**
 * Dialog listing the games of a free spin in a 4-column grid.
 */
class GarreLinGridDialog : BaseBindingDialogFragment<DialogFragmentGarreLinGameGridBinding>() {

    companion object {
    }

    override val binding: DialogFragmentGarreLinGameGridBinding by ViewBindingProperty2 { _: Fragment ->
        createViewBinding(this, DialogFragmentGarreLinGameGridBinding::class.java, null, false, BindingMode.INFLATE)
    }

    /**
     * Lazy, so the arguments are read once, on first use in bindView; this is null when the key is
     * absent.
     */
    private val garreLinData: GarreLinData? by lazy { readGarreLinArg() }

    /**
     * Computed once and shared by bindView and the adapter, so adapter positions index the same
     * list that bindView counted.
     */
    private val thirdDicts: List<ThirdGameOutput.ThirdDict> by lazy { loadThirdDicts() }

    private fun readGarreLinArg(): GarreLinData? {
        // API 33 and above use the typed overload; older versions use the deprecated untyped one,
        // cast by the declared return type.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            arguments?.getParcelable("key_free_spin", GarreLinData::class.java)
        } else {
            @Suppress("DEPRECATION")
            arguments?.getParcelable("key_free_spin")
        }
    }

    private fun loadThirdDicts(): List<ThirdGameOutput.ThirdDict> {
        // Returns an empty list when there is no game data, no map, or no entry for the record's
        // firm code.
        val allDicts = GameConfigManager.getThirdGameData()?.thirdDictMap?.get(garreLinData?.firmCode) ?: return emptyList()
        val gameIdList = garreLinData?.config?.gameIdList
        return allDicts.filter {
            // Ids are compared as strings, so id 1024 matches only the entry "1024"; a null id
            // list matches nothing. The result keeps the order of the firm's list, not of
            // gameIdList.
            it.id.toString() in gameIdList.orEmpty()
        }
    }

    private fun showRecordDialog(thirdDict: ThirdGameOutput.ThirdDict) {
        val bundle = bundleOf(
            "key_record_id" to garreLinData?.id,
            "key_third_dict" to thirdDict
        )
        // The class's simple name is the tag, so a later tap finds the same instance instead of
        // stacking a second one.
        val tag = RecordDialogFragment::class.java.simpleName
        val fragmentManager = parentFragmentManager
        val fragment = fragmentManager.findFragmentByTag(tag)
        when (fragment) {
            is RecordDialogFragment -> {
                // An existing instance keeps the arguments it was created with; the new bundle is
                // used only when a fresh instance is made below.
                if (!fragment.isVisible) {
                    fragment.show(fragmentManager, tag)
                }
                return
            }
            else -> {
                // Created through the reflective no-argument constructor, with the record id and
                // chosen game passed as arguments.
                RecordDialogFragment::class.java.getConstructor().newInstance().apply {
                    arguments = bundle
                }.show(fragmentManager, tag)
            }
        }
    }

    /**
     * Inner class, so it reads the dialog's filtered list directly and has no list of its own.
     */
    inner class ThirdGameAdapter : RecyclerView.Adapter<ThirdGameAdapter.GameViewHolder>() {

        /**
         * bindView sets this to showRecordDialog; the default does nothing.
         */
        var onItemClick: (ThirdGameOutput.ThirdDict) -> Unit = {}

        override fun getItemCount(): Int = thirdDicts.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): GameViewHolder {
            val binding = ItemThirdGameBinding.inflate(LayoutInflater.from(parent.context), null, false)
            return GameViewHolder(binding)
        }

        override fun onBindViewHolder(holder: GameViewHolder, position: Int) {
            // An out-of-range position leaves the cell as it was.
            val thirdDict = thirdDicts.getOrNull(position) ?: return
            val binding = holder.binding

            // icon
            val iconUrl = GameConfigManager.getThirdGameIconUrlWebp(
                thirdDict.gameCategory,
                thirdDict.imageName,
                thirdDict.dictCode
            )
            binding.ivGame.loadImage(iconUrl, R.drawable.ic_game_placeholder, R.drawable.ic_game_placeholder)

            // name
            binding.nameText.text = thirdDict.gameName?.let {
                // Names are upper-cased unless the app language is "zh"; a null name clears the
                // text.
                if (AppConfigManager.xLang == "zh") it else it.uppercase()
            }
        }

        /**
         * The click listener and all styling are set once per holder here, not on each bind.
         */
        inner class GameViewHolder(val binding: ItemThirdGameBinding) :
            RecyclerView.ViewHolder(binding.root) {
            init {
                binding.root.setOnClickListener { view ->
                    if (bindingAdapterPosition == RecyclerView.NO_POSITION) return@setOnClickListener
                    trackClick(view)
                    val thirdDict = thirdDicts.getOrNull(bindingAdapterPosition) ?: return@setOnClickListener
                    onItemClick(thirdDict)
                }

                // round the top corners of the image
                binding.ivGame.shapeAppearanceModel = ShapeAppearanceModel.builder()
                    .setTopLeftCorner(CornerFamily.ROUNDED, dpToPxF(5))
                    .setTopRightCorner(CornerFamily.ROUNDED, dpToPxF(5))
                    .build()

                binding.nameText.apply {
                    setFontWeight(400)
                    // The size is given in pixels from dp, so the user's font scale does not
                    // change it.
                    setTextSize(TypedValue.COMPLEX_UNIT_PX, dpToPxF(11))
                    setTextColor(
                        if (ThemeManager.currentTheme() == "ph") {
                            // When the named color is not found, 0 is used, which is fully
                            // transparent.
                            context.getColorByName(addAppearanceSuffix("ph_primary_text")) ?: 0
                        } else {
                            Color.parseColor("#333333")
                        }
                    )
                    background = GradientDrawable().apply {
                        setShape(GradientDrawable.RECTANGLE)
                        setCornerRadii(
                            floatArrayOf(0f, 0f, 0f, 0f, dpToPxF(5), dpToPxF(5), dpToPxF(5), dpToPxF(5))
                        )
                        setColor(
                            if (ThemeManager.currentTheme() == "ph") {
                                context.getColorByName(addSkinColorSuffix(addAppearanceSuffix("ph_main_card"))) ?: 0
                            } else {
                                Color.parseColor("#F6F6FA")
                            }
                        )
                    }
                }
            }
        }
    }

    override fun DialogFragmentGarreLinGameGridBinding.bindView() {
        // The empty case is checked before the single-game case, and both dismiss before any
        // styling runs.
        if (thirdDicts.isEmpty()) {
            showToast(activity, "No available game.")
            dismiss()
            return
        }

        val thirdGameCount = thirdDicts.size
        if (thirdGameCount == 1) {
            val thirdDict = thirdDicts.firstOrNull()
            // With exactly one game the grid is skipped and that game's firm type, firm code and
            // game code go straight to navigation.
            context?.navigateTo(NavPage.Others.ThirdGame(
                thirdDict?.firmType,
                thirdDict?.firmCode,
                thirdDict?.gameCode
            ))
            dismiss()
            return
        }

        container.apply {
            updateNotNullParamsPadding(left = dpToPx(24), right = dpToPx(24))
            background = GradientDrawable().apply {
                setShape(GradientDrawable.RECTANGLE)
                setCornerRadius(dpToPxF(12))
                setColor(
                    if (ThemeManager.currentTheme() == "ph") {
                        context.getColorByName(addSkinColorSuffix(addAppearanceSuffix("ph_theme_skin_design_2"))) ?: 0
                    } else {
                        Color.WHITE
                    }
                )
            }
        }
        titleText.apply {
            updateLayout(height = dpToPx(44))
            setFontWeight(600)
            setTextSize(TypedValue.COMPLEX_UNIT_PX, dpToPxF(14))
            setTextColor(
                if (ThemeManager.currentTheme() == "ph") {
                    context.getColorByName(addAppearanceSuffix("ph_primary_text")) ?: 0
                } else {
                    Color.parseColor("#333333")
                }
            )
        }
        divider.apply {
            updateLayout(height = dpToPx(1))
            setBackgroundColor(
                if (ThemeManager.currentTheme() == "ph") {
                    context.getColorByName(addAppearanceSuffix("ph_all_item_divider")) ?: 0
                } else {
                    Color.parseColor("#E7F0FC")
                }
            )
        }
        recyclerView.apply {
            updateNotNullParamsPadding(top = dpToPx(12), bottom = dpToPx(16))
            // Four columns: for example, six games fill the first row and two cells of the second.
            layoutManager = GridLayoutManager(context, 4)
            adapter = ThirdGameAdapter().apply {
                onItemClick = ::showRecordDialog
            }
            // With no item animator, cells appear without change animations.
            itemAnimator = null
            // Gives 8 dp between cells and 13 dp at the row start and end.
            addItemDecoration(GridSpacingDecoration(
                horizontalSpacePx = dpToPx(8),
                verticalSpacePx = dpToPx(8),
                startSpacePx = dpToPx(13),
                endSpacePx = dpToPx(13)
            ))
        }
        closeButton.apply {
            setSize(dpToPx(32), dpToPx(32))
            updateNotNullParamsPadding(top = dpToPx(24))
            // The close icon is loaded from an online static image URL, not from app resources.
            loadImage(OnlineResourceManager.staticImgUrl("ic_close", "png"))
            setOnClickListener { view ->
                trackClick(view)
                dismiss()
            }
        }

        // change constraint set
        ConstraintSet().apply {
            // Cloning the container's current constraints keeps every other constraint, so only
            // the grid's height changes when applied.
            clone(container)
            // The grid is fixed at 307 dp tall; rows beyond that height scroll inside it.
            constrainHeight(recyclerView.id, dpToPx(307))
        }.applyTo(container)
    }

    override fun onStart() {
        super.onStart()
        // The window is made transparent, full screen, undimmed and unanimated, so the rounded
        // container is the only visible card.
        dialog?.window?.apply {
            setBackgroundDrawableResource(android.R.color.transparent)
            setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            setDimAmount(0f)
            setWindowAnimations(0)
        }
    }
}

/** Converts dp to whole pixels; a positive value below one pixel becomes one pixel. */
private fun dpToPx(value: Int): Int {
    // For example, at density 2.625, 12 dp gives 31.5, which rounds to 32; at density 0.4, 1 dp
    // gives 0.4, which becomes 1.
    val px = value * screenDensity()
    // Zero and negative values are rounded as they are, so 0 dp stays 0.
    return (if (px > 0f && px < 1f) 1f else px).roundToInt()
}

/** Converts dp to pixels. */
private fun dpToPxF(value: Int): Float = value * screenDensity()
