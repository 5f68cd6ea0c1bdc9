package config

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.app.AppCompatDialog
import com.fuzh.vnsx3.vnsxv3.R

/** Dialog classes screens build by reflection, with a (cancelable: Boolean, Context) constructor. */
object DialogClassProvider {

    /** The turnover page's note on its check time. */
    fun getCheckTimeHintDialogClass(): Class<out Dialog> = CheckTimeHintDialog::class.java
}

/** Says what the turnover check time means; closed with its button (or outside when [cancelable]). */
class CheckTimeHintDialog(cancelable: Boolean, context: Context) : AppCompatDialog(context) {

    init {
        setCancelable(cancelable)
        setCanceledOnTouchOutside(cancelable)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_check_time_hint)
        findViewById<TextView>(R.id.btn_confirm)?.setOnClickListener { dismiss() }
    }
}
