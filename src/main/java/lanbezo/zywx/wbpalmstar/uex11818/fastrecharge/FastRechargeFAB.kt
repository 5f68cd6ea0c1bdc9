package lanbezo.zywx.wbpalmstar.uex11818.fastrecharge

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.RelativeLayout

import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewTreeLifecycleOwner
import androidx.lifecycle.ViewTreeViewModelStoreOwner

import at.FloatingButtonPosition

import bt.AppComponent
import app.account.MoneyViewModel as FinanceViewModel

import com.fuzh.vnsx3.vnsxv3.databinding.FastRechargeFabBinding

import org.sytavik.wbpalmstar.uex11818.base.data.manager.AppConfigManager
import org.sytavik.wbpalmstar.uex11818.base.data.manager.LoginManager
import org.sytavik.wbpalmstar.uex11818.base.fastrecharge.EasyPayOutput
import org.sytavik.wbpalmstar.uex11818.base.model.data.RepoApiResult

import ss.ButtonAnimator
import app.common.DimenUtils as DensityUtil
import ss.RadioGroupUtil

import ext.collectWithLifecycle

import delegate.ViewModelDelegate
import delegate.getValue

class FastRechargeFAB @JvmOverloads constructor(
    context : Context , attrs : AttributeSet? = null , defStyleAttr : Int = 0
) : RelativeLayout(context , attrs , defStyleAttr) {

    private val TAG = FastRechargeFAB::class.java.simpleName

    private val binding : FastRechargeFabBinding =
        FastRechargeFabBinding.inflate(LayoutInflater.from(context) , this , true)

    // The factory is obtained at construction; the view model is resolved from the view tree on access
    private val financeViewModel : FinanceViewModel by AppComponent.getInstance().let { factory ->
        ViewModelDelegate<FastRechargeFAB, FinanceViewModel> {
            val owner = ViewTreeViewModelStoreOwner.get(this)
            ViewModelProvider(owner !! , factory)[FinanceViewModel::class.java]
        }
    }

    private var onReset : (EasyPayOutput) -> Unit = {}

    private var mEasyPayOutput : EasyPayOutput? = null

    private var positionShifted = false

    private fun addUpperPosition() {
        val lp = LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT , ViewGroup.LayoutParams.WRAP_CONTENT)
        lp.setMargins(
            0 ,
            0 ,
            DensityUtil.dp(10) ,
            DensityUtil.dp(70)
        )
        binding.fabRecharge.layoutParams = lp
    }

    private val easyPayHandler : suspend (RepoApiResult<EasyPayOutput>) -> Unit = {
        when (it) {
            is RepoApiResult.Success -> {
                mEasyPayOutput = it.data
                setVisible()
                mEasyPayOutput?.let { data -> onReset(data) }
            }
            is RepoApiResult.Error -> {
                mEasyPayOutput = null
                setVisible()
            }
            is RepoApiResult.Loading -> Unit
        }
    }

    private fun initView() {
        binding.fabRecharge.setOnClickListener {
            ButtonAnimator.animateClick(it)
            listener?.showDialog(mEasyPayOutput)
        }
    }

    private fun onEasyPay() {
        ViewTreeLifecycleOwner.get(this)?.let {
            financeViewModel.easyPayFlow().collectWithLifecycle(it , block = easyPayHandler)
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        onEasyPay()
        initView()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
    }

    fun reset(onReset : (EasyPayOutput) -> Unit = {}) {
        this.onReset = onReset
        RadioGroupUtil.hide(this)
        if (LoginManager.isUserLogin()) {
            financeViewModel.loadEasyPay()
        }
    }

    var listener : Listener? = null

    interface Listener {
        fun showDialog(easyPayOutput : EasyPayOutput?)
    }

    fun setVisible() {
        if (AppConfigManager.isEnableEasyPay()) {
            val show =
                (mEasyPayOutput != null && mEasyPayOutput?.t != null && mEasyPayOutput?.t?.rechCfgs?.isNotEmpty() == true)
            if (show && !LoginManager.isGuestLogin()) {
                if (AppConfigManager.isShowServiceFloatingButton()) {
                    addUpperPosition()
                }
                RadioGroupUtil.show(this)
                if (!positionShifted) {
                    positionShifted = true
                    FloatingButtonPosition.setPosition(FloatingButtonPosition.getPosition().let {
                        Pair(it.first , it.second - DensityUtil.dp(60))
                    })
                }
            } else {
                RadioGroupUtil.hide(this)
            }
        } else {
            RadioGroupUtil.hide(this)
        }
        if (AppConfigManager.isFeaturesHiding()) {
            RadioGroupUtil.hide(this)
        }
    }
}
