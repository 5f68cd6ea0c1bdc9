/*
 * Shows a full-screen sheet of avatar actions: take a photo, pick one, or save the current one.
 * Each action button plays a click animation, requests a storage or media read permission, and
 * dismisses the sheet. When the permission result is granted, the matching AvatarSelectListener
 * method runs; otherwise a denial toast appears. The listener must be set before a button is
 * pressed, since with a null listener a granted action does nothing.
 */
package lanbezo.zywx.wbpalmstar.uex11818.ui.common.component.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import android.Manifest
import android.os.Build
import hx.BindingMode
import hx.FragmentBindingFactory
import delegate.LazyProperty
import delegate.getValue
import fx.PermissionRequester
import fx.PermissionState
import org.sytavik.wbpalmstar.uex11818.base.data.manager.UserDataManager
import lanbezo.zywx.wbpalmstar.uex11818.databinding.DialogAvatarSelecterBinding
import wm.StringRes
import ss.ButtonAnimator
import app.common.ToastUtils

class AvatarSelectBottomSheetDialog : DialogFragment() {

    interface AvatarSelectListener {
        fun onTakePhoto()
        fun onPickPhoto()
        fun onSavePhoto()
    }

    var listener: AvatarSelectListener? = null

    // The property's own setter has this JVM name already.
    @JvmName("bindListener")
    fun setListener(listener: AvatarSelectListener) {
        this.listener = listener
    }
    /**
     * Inflated on first access with no parent, and onCreateView returns its root, so every later
     * use of binding refers to the same views.
     */
    private val binding: DialogAvatarSelecterBinding by LazyProperty { _: Fragment ->
        FragmentBindingFactory.create(
            this,
            DialogAvatarSelecterBinding::class.java,
            null,
            false,
            BindingMode.INFLATE
        )
    }
    /**
     * Receives the boolean from the first PermissionRequester callback.
     */
    private var permissionGranted: Boolean? = null

    enum class ActionType {
        TAKE_PHOTO,
        PICK_PHOTO,
        SAVE_PHOTO
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // A transparent window leaves the layout to draw its own backdrop.
        dialog?.window?.setBackgroundDrawableResource(android.R.color.transparent)
        return binding.root
    }

    override fun onStart() {
        super.onStart()
        // Runs in onStart, when the dialog window is showing, so the full-screen size takes effect
        // and the scrim covers the area around the sheet.
        dialog?.window?.setLayout(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Evaluated once per view creation; a change in the avatar state while the sheet is open
        // does not update the button.
        binding.btnSave.visibility =
            if (UserDataManager.checkAvatarIcon()) View.GONE
            else View.VISIBLE
        setupClickListeners()
    }

    private fun setupClickListeners() {
        with(binding) {
            btnTakePhoto.setOnClickListener {
                ButtonAnimator.animateClick(binding.btnTakePhoto)
                requestPermissionAndRun(ActionType.TAKE_PHOTO)
                // The callbacks reach the listener through this fragment object, not its views, so
                // they can still run after the sheet is dismissed.
                dismiss()
            }
            btnPickPhoto.setOnClickListener {
                ButtonAnimator.animateClick(binding.btnPickPhoto)
                requestPermissionAndRun(ActionType.PICK_PHOTO)
                dismiss()
            }
            btnSave.setOnClickListener {
                ButtonAnimator.animateClick(binding.btnSave)
                requestPermissionAndRun(ActionType.SAVE_PHOTO)
                dismiss()
            }
            btnCancel.setOnClickListener { dismiss() }
            scrim.setOnClickListener { dismiss() }
        }
    }

    private fun requestPermissionAndRun(type: ActionType) {
        // Taken before the button handler calls dismiss, since requireActivity throws once the
        // fragment is detached.
        val activity = requireActivity()
        // Every action, even taking a photo, asks only for the storage or media read permission
        // chosen by storagePermission.
        PermissionRequester.request(activity, arrayOf(storagePermission()), 257, { granted ->
            permissionGranted = granted
        }, { state ->
            when (state) {
                is PermissionState.Granted -> when (type) {
                    ActionType.TAKE_PHOTO -> listener?.onTakePhoto()
                    ActionType.PICK_PHOTO -> listener?.onPickPhoto()
                    ActionType.SAVE_PHOTO -> listener?.onSavePhoto()
                }
                else -> showPermissionToast(activity)
            }
        })
    }

    // Android 13 (TIRAMISU) reads pictures with READ_MEDIA_IMAGES instead of READ_EXTERNAL_STORAGE.
    private fun storagePermission(): String =
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) Manifest.permission.READ_EXTERNAL_STORAGE
        else Manifest.permission.READ_MEDIA_IMAGES

    // The answer may come after the sheet was dismissed, so the activity's context is used.
    private fun showPermissionToast(context: android.content.Context) {
        ToastUtils.show(context, context.getString(StringRes.permissionDeniedTip, ""))
    }
}
