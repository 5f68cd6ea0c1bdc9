package org.sytavik.wbpalmstar.uex11818.base.ui.normal.missioncenter.dialog

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable

import androidx.fragment.app.Fragment

import com.google.android.material.imageview.ShapeableImageView

import app.appearance.ThemeManager

import fx.ResourceUtils
import utils.display
import ext.loadDrawable

import display.DensityUtils

import org.sytavik.wbpalmstar.uex11818.base.data.manager.OnlineResourceManager
import org.sytavik.wbpalmstar.uex11818.base.data.manager.addSkinColorSuffix
import org.sytavik.wbpalmstar.uex11818.base.model.data.AppearanceStyle

class MissionCenterResultDialog : Fragment() {

    /**
     * Sets the shared cover image, then a background chosen by skin and appearance: a plain
     * rounded fill for "ph" at night, otherwise the online failed image.
     */
    private class FailedCoverLoader(
        private val view: ShapeableImageView,
        private val dialog: MissionCenterResultDialog
    ) {
        suspend fun load() {
            val drawable = view.context.loadDrawable(
                OnlineResourceManager.staticTaskCenter("bg_dialog_cover")
            )
            // Views may only be touched on the main thread, so only the drawable fetch runs on the
            // caller's dispatcher.
            withContext(Dispatchers.Main) {
                view.setImageDrawable(drawable)
                // The "ph" skin at night uses a plain rounded background instead of the online image
                if (ThemeManager.currentTheme() == "ph" && ThemeManager.appearanceStyle() == AppearanceStyle.NIGHT) {
                    view.background = GradientDrawable().apply {
                        shape = GradientDrawable.RECTANGLE
                        // Converts 18 dp to pixels, e.g. density 3.0 gives a 54 px radius.
                        cornerRadius = DensityUtils.density() * 18
                        // requireContext() throws if the dialog has been detached by the time the
                        // load returns. A missing colour name falls back to 0, which is fully
                        // transparent.
                        setColor(
                            ResourceUtils.getColorByName(
                                dialog.requireContext(),
                                "ph_blue_tab_bg_night".addSkinColorSuffix()
                            ) ?: 0
                        )
                    }
                } else {
                    view.display(
                        url = OnlineResourceManager.staticTaskCenter("bg_dialog_failed"),
                        placeholderResourceId = view.context?.let {
                            ResourceUtils.getResourceId(
                                it,
                                "drawable",
                                "bg_dialog_failed"
                            )
                        }
                    )
                }
            }
        }
    }

    /**
     * Same cover and night handling as the failed loader, but the online common background has no
     * local placeholder.
     */
    private class CommonCoverLoader(
        private val view: ShapeableImageView,
        private val dialog: MissionCenterResultDialog
    ) {
        suspend fun load() {
            val drawable = view.context.loadDrawable(
                OnlineResourceManager.staticTaskCenter("bg_dialog_cover")
            )
            withContext(Dispatchers.Main) {
                view.setImageDrawable(drawable)
                if (ThemeManager.currentTheme() == "ph" && ThemeManager.appearanceStyle() == AppearanceStyle.NIGHT) {
                    view.background = GradientDrawable().apply {
                        shape = GradientDrawable.RECTANGLE
                        cornerRadius = DensityUtils.density() * 18
                        setColor(
                            ResourceUtils.getColorByName(
                                dialog.requireContext(),
                                "ph_blue_tab_bg_night".addSkinColorSuffix()
                            ) ?: 0
                        )
                    }
                } else {
                    view.display(
                        url = OnlineResourceManager.staticTaskCenter("bg_dialog_common")
                    )
                }
            }
        }
    }

    private class SecondCommonCoverLoader(
        private val view: ShapeableImageView,
        private val dialog: MissionCenterResultDialog
    ) {
        suspend fun load() {
            val drawable = view.context.loadDrawable(
                OnlineResourceManager.staticTaskCenter("bg_dialog_cover")
            )
            withContext(Dispatchers.Main) {
                view.setImageDrawable(drawable)
                if (ThemeManager.currentTheme() == "ph" && ThemeManager.appearanceStyle() == AppearanceStyle.NIGHT) {
                    view.background = GradientDrawable().apply {
                        shape = GradientDrawable.RECTANGLE
                        cornerRadius = DensityUtils.density() * 18
                        setColor(
                            ResourceUtils.getColorByName(
                                dialog.requireContext(),
                                "ph_blue_tab_bg_night".addSkinColorSuffix()
                            ) ?: 0
                        )
                    }
                } else {
                    view.display(
                        url = OnlineResourceManager.staticTaskCenter("bg_dialog_common")
                    )
                }
            }
        }
    }

    private class LargeRadiusCoverApplier(
        private val view: ShapeableImageView,
        private val drawable: Drawable,
        private val dialog: MissionCenterResultDialog
    ) {
        /**
         * Unlike the loaders, this never switches dispatcher and touches the view directly, so it
         * must be called on the main thread.
         */
        suspend fun apply() {
            view.setImageDrawable(drawable)
            if (ThemeManager.currentTheme() == "ph" && ThemeManager.appearanceStyle() == AppearanceStyle.NIGHT) {
                view.background = GradientDrawable().apply {
                    shape = GradientDrawable.RECTANGLE
                    // A 20 dp radius, one step larger than the loaders use, e.g. 60 px at density
                    // 3.0.
                    cornerRadius = DensityUtils.density() * 20
                    setColor(
                        ResourceUtils.getColorByName(
                            dialog.requireContext(),
                            "ph_blue_tab_bg_night".addSkinColorSuffix()
                        ) ?: 0
                    )
                }
            } else {
                view.display(
                    url = OnlineResourceManager.staticTaskCenter("bg_dialog_common")
                )
            }
        }
    }
}
