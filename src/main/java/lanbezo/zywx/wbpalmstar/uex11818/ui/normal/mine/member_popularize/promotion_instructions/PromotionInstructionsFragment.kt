/*
 * Shows the programme instructions as one TextView built in code with 16dp padding, not inflated
 * from a layout. newInstance takes a DisposableBag from the caller, and this fragment clears that
 * bag each time its view is destroyed.
 */
package lanbezo.zywx.wbpalmstar.uex11818.ui.normal.mine.member_popularize.promotion_instructions

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import base.BaseFragment
import com.fuzh.vnsx3.vnsxv3.R
import jr.DisposableBag

/** The agent programme's instructions: how inviting works and how commission is paid. */
class PromotionInstructionsFragment : BaseFragment() {

    private var disposables: DisposableBag? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        TextView(requireContext()).apply {
            id = R.id.tv_promotion_instructions
            val pad = (16 * resources.displayMetrics.density).toInt()
            setPadding(pad, pad, pad, pad)
            text = getString(R.string.social_promotion_instructions)
        }

    override fun onDestroyView() {
        super.onDestroyView()
        // Clears the bag handed in by the caller; a fragment made through the plain constructor
        // has no bag and skips this.
        disposables?.clear()
    }

    companion object {
        fun newInstance(disposables: DisposableBag) = PromotionInstructionsFragment().apply { this.disposables = disposables }
    }
}
