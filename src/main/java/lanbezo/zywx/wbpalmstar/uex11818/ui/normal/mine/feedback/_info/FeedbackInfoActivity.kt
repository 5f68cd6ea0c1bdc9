/*
 * Shows one feedback thread and lets the user reply to it. onCreate reads the thread from the
 * Intent extra under FLAG, wires the listeners and both result observers, then requests the
 * thread's detail by id; detailFlow results fill the adapter. A reply typed in the adapter's send
 * field is length-checked and sent as a UserReplyFeedbackInput. On success, replyFlow clears the
 * field and appends a local row to the list. feedbackDetail is shared state: it supplies the ids,
 * code and status for every request, and its track is refreshed from the newest fetched row.
 */
package lanbezo.zywx.wbpalmstar.uex11818.ui.normal.mine.feedback._info

import android.os.Build
import android.os.Bundle
import android.util.Log
import android.widget.EditText

import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager

import app.base.BaseActivity

import hx.ActivityBindingFactory
import hx.BindingMode

import com.fuzh.vnsx3.vnsxv3.databinding.ActivityFeedbackInfoBinding

import delegate.LazyBinding
import delegate.getValue

import app.dialog.ConfirmDialog

import yj.defaultCommit
import yj.request
import ext.setSkinBackground

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

import org.greenrobot.eventbus.ThreadMode

import org.sytavik.wbpalmstar.uex11818.base.data.remote.request.UserReplyFeedbackInput
import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.ErrorOutput
import org.sytavik.wbpalmstar.uex11818.base.interfaces.eventBus.GameMenuRefreshEvent
import org.sytavik.wbpalmstar.uex11818.base.interfaces.eventBus.LogoutEvent
import org.sytavik.wbpalmstar.uex11818.base.model.data.RepoApiResult
import org.sytavik.wbpalmstar.uex11818.base.model.data.response.UserFeedbackDetailData

import res.IdResources
import wm.StringRes

import tip.SkinFragment

import ss.DeviceInfo
import bt.AppComponent
import viewmodel.FeedbackViewModel

class FeedbackInfoActivity : BaseActivity() {
  /**
   * The view model comes from the AppComponent factory and is created lazily on first access, so
   * the activity is ready by the time it is built.
   */
  private val feedbackViewModel: FeedbackViewModel by AppComponent.getInstance().let { factory ->
    LazyBinding { ViewModelProvider(this, factory).get(FeedbackViewModel::class.java) }
  }
  private val binding: ActivityFeedbackInfoBinding by LazyBinding {
    ActivityBindingFactory.create(this, ActivityFeedbackInfoBinding::class.java, BindingMode.INFLATE)
  }
  private val feedbackInfoAdapter: FeedbackInfoAdapter = FeedbackInfoAdapter()
  /**
   * Stays as an empty default unless the Intent carries the extra, in which case requests use that
   * default's id and userId.
   */
  private var feedbackDetail = UserFeedbackDetailData()

  companion object {
    /**
     * 传递反馈详情 [UserFeedbackDetailData] 的 Intent extra key
     */
    const val FLAG = "extra_data"
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(binding.root)
    // API 33 and later use the typed overload, and older versions fall back to the deprecated one.
    val parcelableExtra: UserFeedbackDetailData? = if (Build.VERSION.SDK_INT >= 33) {
      intent.getParcelableExtra(FLAG, UserFeedbackDetailData::class.java)
    } else {
      @Suppress("DEPRECATION")
      intent.getParcelableExtra<UserFeedbackDetailData>(FLAG)
    }
    if (parcelableExtra != null) {
      feedbackDetail = parcelableExtra
    }
    loadingDialog.setShowing(false)
    setupClickListeners()
    initFragment()
    setupInput()
    // Both observers are attached before the detail request below is issued.
    observeReply()
    observeDetail()
    //获取数据
    feedbackInfoAdapter.setUserId(userId = feedbackDetail.userId)
    feedbackViewModel.getFeedbackDetail(feedbackId = feedbackDetail.id)
  }

  private fun initFragment() {
    // Any exception during menu setup is printed and swallowed, so the screen still opens without
    // the side menu.
    try {
      //Fragment 容器
      val containerViewId: Int = IdResources.menuContainer
      val tag = SkinFragment::class.java.simpleName
      // Reuses a fragment already registered under this tag by showing it, rather than adding a
      // second copy to the container.
      val targetFragment =
        supportFragmentManager.findFragmentByTag(tag) as? SkinFragment
      val skinFragment = if (targetFragment != null) {
        supportFragmentManager.defaultCommit(targetFragment, tag, false, null) {
          show(targetFragment)
        }
        targetFragment
      } else {
        SkinFragment.newInstance().also { fragment ->
          supportFragmentManager.defaultCommit(fragment, tag, false, null) {
            add(containerViewId, fragment, tag)
          }
        }
      }
      skinFragment.setOnCloseListener { binding.drawerLayout.closeDrawers() }
      binding.drawerPanel.layoutParams.apply {
        // The side menu panel is sized to the full screen width.
        width = DeviceInfo.getScreenWidth()
      }
    } catch (e: Exception) {
      e.printStackTrace()
    }
  }

  private fun setupInput() {
    feedbackInfoAdapter.setOnSendClickListener { editText ->
      val content = editText.text.toString()
      // Accepted lengths run from 5 to 1000 characters inclusive. For example, "abcd" (4) shows
      // the hint dialog, while "abcde" (5) is sent.
      if (content.length < 5 || content.length > 1000) {
        showMessageDialog(
          getString(StringRes.tips),
          getString(StringRes.feedbackContentLengthHint)
        )
      } else {
        buildAndSendReply(editText = editText)
      }
    }
    binding.recyclerView.apply {
      layoutManager = LinearLayoutManager(this@FeedbackInfoActivity, LinearLayoutManager.VERTICAL, false)
      adapter = feedbackInfoAdapter
    }
  }

  private fun setupClickListeners() = binding.run {
    //关闭当前页
    btnBack.setOnClickListener {
      finish()
    }
    //打开或关闭侧边菜单
    btnMenu.setOnClickListener {
      // The keyboard is hidden before the drawer toggles.
      hideKeyboard(this@FeedbackInfoActivity)
      if (drawerLayout.isDrawerOpen(drawerPanel)) {
        drawerLayout.closeDrawers()
      } else {
        // The menu refresh event is posted only when opening, not when closing.
        EventBus.getDefault().post(GameMenuRefreshEvent())
        drawerLayout.openDrawer(drawerPanel)
      }
    }
  }

  private fun observeDetail() {
    feedbackViewModel.detailFlow().request(owner = this) { result ->
      fun terminateWithError(error: ErrorOutput) {
        Log.e("FeedbackInfoActivity", "\u7372\u53d6\u53cd\u994b\u8a73\u60c5 \u5931\u6557!!!")
        try {
          loadingDialog.setShowing(false)
          showError(error.msg)
        } catch (e: Exception) {
          e.printStackTrace()
        }
      }

      when (result) {
        is RepoApiResult.Loading -> {
          loadingDialog.setShowing(true)
        }

        is RepoApiResult.Success -> {
          Log.i("FeedbackInfoActivity", "\u7372\u53d6\u53cd\u994b\u8a73\u60c5 \u6210\u529f!!!")
          try {
            loadingDialog.setShowing(false)
            result.data.run {
              // Null data is reported as an error with a default ErrorOutput.
              if (this == null) {
                terminateWithError(error = ErrorOutput())
                return@run
              }
              // When isSuccess is false, the loading dialog is already hidden and the list is left
              // unchanged, with no message shown.
              if (isSuccess()) {
                //使用最新的
                rows.lastOrNull()?.let { feedbackDetail.track = it.track }
                feedbackInfoAdapter.setData(data = rows)
              }
            }
          } catch (e: Exception) {
            e.printStackTrace()
          }
        }

        is RepoApiResult.Error -> {
          terminateWithError(error = result.error)
        }

        else -> Unit
      }
    }
  }

  private fun observeReply() {
    feedbackViewModel.replyFlow().request(owner = this) { result ->
      fun terminateWithError(error: ErrorOutput) {
        Log.e("FeedbackInfoActivity", "\u65b0\u589e\u53cd\u994b\u8cc7\u6599 \u5931\u6557!!!")
        try {
          loadingDialog.setShowing(false)
          showError(error)
        } catch (e: Exception) {
          e.printStackTrace()
        }
      }

      when (result) {
        is RepoApiResult.Loading -> {
          loadingDialog.setShowing(true)
        }

        is RepoApiResult.Success -> {
          Log.i("FeedbackInfoActivity", "\u65b0\u589e\u53cd\u994b\u8cc7\u6599 \u6210\u529f!!!")
          try {
            result.data.run {
              val response = this?.response
              // Both the result and its nested response must be present, otherwise a default error
              // is shown.
              if (this == null || response == null) {
                terminateWithError(error = ErrorOutput())
                return@run
              }

              response.apply {
                if (isSuccess()) {
                  // The loading dialog is hidden here only on success; every failure path hides it
                  // inside terminateWithError.
                  loadingDialog.setShowing(false)
                  showReplySuccessDialog()
                  // The text is read before the field is cleared, so the appended row shows
                  // exactly what was sent.
                  val content: String = editText.text.toString()
                  editText.setText(null)

                  // The row is built locally from feedbackDetail.userId and the current time in
                  // milliseconds, so the list grows without refetching the detail.
                  val insert = UserFeedbackDetailData(
                    uid = feedbackDetail.userId,
                    content = content,
                    updateTime = System.currentTimeMillis()
                  )
                  feedbackInfoAdapter.addData(data = insert)
                } else {
                  terminateWithError(error = response.errorOutput)
                }
              }
            }
          } catch (ex: Exception) {
            ex.printStackTrace()
            // Any exception while handling a successful result falls back to the generic error
            // message.
            terminateWithError(error = ErrorOutput(getString(StringRes.errorMessage)))
          }
        }

        is RepoApiResult.Error -> {
          terminateWithError(error = result.error)
        }

        else -> Unit
      }
    }
  }

  private fun buildAndSendReply(editText: EditText) {
    // The reply carries the thread's feedbackCode and status from feedbackDetail, and the content
    // is read again from the field at send time.
    UserReplyFeedbackInput()
      .setFeedbackCode(feedbackDetail.feedbackCode)
      .setType(type = 6)
      .setContent(content = editText.text.toString())
      .setStatus(status = feedbackDetail.status)
      .run {
        feedbackViewModel.replyFeedback(editText = editText, input = this)
      }
  }

  private fun showReplySuccessDialog() {
    ConfirmDialog(this).apply {
      setMessage(getString(StringRes.replySuccess))
      setConfirmText(null)
      // Touching outside the dialog does not dismiss it.
      setCanceledOnTouchOutside(false)
      show()
    }
  }

  /**
   *  监听用户是否登出
   */
  @Subscribe(threadMode = ThreadMode.MAIN)
  fun onEvent(event: LogoutEvent) {
    // Any logout closes this screen on the main thread.
    Log.i("FeedbackInfoActivity", "LogoutEvent")
    finish()
  }

  override fun applySkin(skinStyle: String) {
    super.applySkin(skinStyle)
    // The skin name is lowercased into a resource name, so "Dark" becomes "skin_bar_dark".
    val name = skinStyle.lowercase()
    binding.toolBar.setSkinBackground("skin_bar_$name")
  }
}
