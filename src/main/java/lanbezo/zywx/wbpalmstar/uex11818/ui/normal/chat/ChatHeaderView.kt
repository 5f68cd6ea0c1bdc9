/*
 * Fills a header with the chat nickname and role name from the chat config given to bind.
 */
package lanbezo.zywx.wbpalmstar.uex11818.ui.normal.chat

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import lanbezo.zywx.wbpalmstar.uex11818.databinding.ChatHeaderViewBinding
import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.chat.ChatConfigOutput

/** The chat list's header: the user's chat nickname and role. */
class ChatHeaderView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    FrameLayout(context, attrs) {

    private val binding = ChatHeaderViewBinding.inflate(LayoutInflater.from(context), this, true)

    /**
     * A null config, or missing values, sets both texts to empty rather than keeping the old ones.
     */
    fun bind(configOutput: ChatConfigOutput?) {
        binding.tvNickName.text = configOutput?.nickName.orEmpty()
        binding.tvRole.text = configOutput?.role?.roleName.orEmpty()
    }
}
