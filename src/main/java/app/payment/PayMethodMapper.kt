package app.payment

import androidx.annotation.StringRes
import com.fuzh.vnsx3.vnsxv3.R

/**
 * The deposit methods the app knows, by a channel's rechType and onlineType, with their titles.
 * A channel whose pair is not listed is not offered.
 */
object PayMethodMapper {

    class PayMethod(val rechType: String, val onlineType: Int, @StringRes val titleRes: Int)

    private val methods = listOf(
        PayMethod("bankTransfer", 0, R.string.pay_method_bank_transfer),
        PayMethod("cft", 0, R.string.pay_method_cft),
        PayMethod("onlinePayment", 101, R.string.pay_method_online_bank),
        PayMethod("onlinePayment", 102, R.string.pay_method_qr_pay),
        PayMethod("onlinePayment", 103, R.string.pay_method_mobile_pay),
        PayMethod("onlinePayment", 108, R.string.pay_method_scratch_card),
        PayMethod("onlinePayment", 110, R.string.pay_method_c2c_wallet),
        PayMethod("onlinePayment", 111, R.string.pay_method_e_wallet),
        PayMethod("onlinePayment", 112, R.string.pay_method_scratch_card_fast),
    )

    fun find(rechType: String?, onlineType: Int?): PayMethod? =
        methods.firstOrNull { it.rechType == rechType && it.onlineType == (onlineType ?: 0) }

    /** The title of a channel's method; a transfer channel is looked up with online type 0. */
    @StringRes
    fun titleOf(rechType: String?, onlineType: Int?): Int? =
        (find(rechType, onlineType) ?: find(rechType, 0))?.titleRes
}
