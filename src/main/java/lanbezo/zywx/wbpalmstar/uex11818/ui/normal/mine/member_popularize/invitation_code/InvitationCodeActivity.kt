/*
 * Shows the agent's invite codes and creates new ones through the shared PopularizeViewModel.
 * onCreate wires up the list and the create button, subscribes to invitePage and save, and then
 * loads the codes. A successful save starts a fresh load, so a new code appears only after the
 * list is fetched again. The codes field is the adapter's only data, and each successful page
 * result replaces it whole.
 */
package lanbezo.zywx.wbpalmstar.uex11818.ui.normal.mine.member_popularize.invitation_code

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.account.AppViewModelFactory
import app.account.PopularizeViewModel
import app.base.BaseActivity
import app.common.ToastUtils
import app.dialog.QrCodeDialog
import com.fuzh.vnsx3.vnsxv3.R
import ext.collectWithLifecycle
import org.sytavik.wbpalmstar.uex11818.base.model.data.RepoApiResult
import org.sytavik.wbpalmstar.uex11818.base.ui.normal.mine.member_popularize.data.entity.RequestUserInvitePageEntity
import org.sytavik.wbpalmstar.uex11818.base.ui.normal.mine.member_popularize.data.entity.RequestUserInviteSaveEntity
import org.sytavik.wbpalmstar.uex11818.base.ui.normal.mine.member_popularize.data.entity.common.UserInviteListEntity

/**
 * The agent's invite codes (the promotion dashboard's QR entry): each code with its share link,
 * which can be copied or shown as a QR code; a new code can be made.
 */
class InvitationCodeActivity : BaseActivity() {

    private val viewModel: PopularizeViewModel by lazy {
        ViewModelProvider(this, AppViewModelFactory.getInstance())[PopularizeViewModel::class.java]
    }
    private var codes: List<UserInviteListEntity> = emptyList()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_invitation_code)
        // The title text closes the screen.
        findViewById<TextView>(R.id.tv_invite_title).setOnClickListener { finish() }
        val list = findViewById<RecyclerView>(R.id.rv_invite_codes)
        val empty = findViewById<TextView>(R.id.tv_invite_empty)
        list.layoutManager = LinearLayoutManager(this)
        list.adapter = Adapter()
        // Sends a save request with default fields; the outcome comes back through the save
        // collector below.
        findViewById<View>(R.id.btn_create_code).setOnClickListener { viewModel.saveInvite(RequestUserInviteSaveEntity()) }
        viewModel.invitePage.collectWithLifecycle(this) { result ->
            if (result is RepoApiResult.Success) {
                // Loading and error results of the page leave the shown codes as they are.
                codes = result.data.second.rows.orEmpty()
                list.adapter?.notifyDataSetChanged()
                empty.visibility = if (codes.isEmpty()) View.VISIBLE else View.GONE
            }
        }
        // A save error shows the returned message in a toast, only a success reloads the list, and
        // any other state is ignored.
        viewModel.save.collectWithLifecycle(this) { result ->
            when (result) {
                is RepoApiResult.Success -> load()
                is RepoApiResult.Error -> ToastUtils.show(this, result.error.msg)
                else -> Unit
            }
        }
        load()
    }

    /**
     * The first load and the reload after a save both use this same default request.
     */
    private fun load() = viewModel.queryInvitePage(RequestUserInvitePageEntity(), true)

    /**
     * A code's link is its first share URL; with a null or empty list the link is an empty string,
     * which the copy and QR actions receive as is.
     */
    private fun linkOf(code: UserInviteListEntity): String = code.agentShareUrls?.firstOrNull().orEmpty()

    /**
     * Puts the link on the clipboard as plain text labelled "invite", then confirms it with a
     * toast.
     */
    private fun copy(link: String) {
        (getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).setPrimaryClip(ClipData.newPlainText("invite", link))
        ToastUtils.show(this, getString(R.string.social_link_copied))
    }

    private inner class Adapter : RecyclerView.Adapter<Holder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            Holder(LayoutInflater.from(parent.context).inflate(R.layout.item_invite_code, parent, false))

        override fun getItemCount() = codes.size

        override fun onBindViewHolder(holder: Holder, position: Int) {
            val code = codes[position]
            // The link is worked out once per bind and captured by both click listeners, so copy
            // and QR always use the same text.
            val link = linkOf(code)
            holder.code.text = code.code
            holder.link.text = link
            holder.copy.setOnClickListener { copy(link) }
            holder.qr.setOnClickListener {
                // this@InvitationCodeActivity is needed because a plain this here would be the
                // adapter; the dialog is tagged with its class name.
                QrCodeDialog().setup(this@InvitationCodeActivity, link).show(supportFragmentManager, QrCodeDialog::class.java.simpleName)
            }
        }
    }

    /**
     * Looks up the four row views once per holder, so binding only sets text and listeners.
     */
    private class Holder(view: View) : RecyclerView.ViewHolder(view) {
        val code: TextView = view.findViewById(R.id.tv_invite_code)
        val link: TextView = view.findViewById(R.id.tv_invite_link)
        val copy: View = view.findViewById(R.id.btn_copy_link)
        val qr: View = view.findViewById(R.id.btn_qr_code)
    }
}
