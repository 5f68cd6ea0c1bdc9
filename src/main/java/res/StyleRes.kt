package res

import com.fuzh.vnsx3.vnsxv3.R

/**
 * Style resource ids.
 */
object StyleRes {
    const val bottomSheetDialogTheme = R.style.BottomSheetDialogTheme
}
