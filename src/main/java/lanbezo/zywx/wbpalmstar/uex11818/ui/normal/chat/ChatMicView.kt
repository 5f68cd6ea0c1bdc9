/*
 * Records voice clips from a press-and-hold mic button and uploads them for chat. Touch events go
 * from onTouch to handleTouch: a press starts a MediaRecorder on a temp file in external storage
 * plus a one-second tick, and a release stops it unless under a second has passed. The tick
 * restarts the recorder every 60 seconds. upload renames the temp file by fileIndex, posts it as
 * multipart and hands the resulting message string to Listener.onSend. The recorder, the seconds
 * counter and the pending handler callbacks are cleared by stopRecording or resetRecording, and
 * detaching the view triggers a reset while recording.
 */
package lanbezo.zywx.wbpalmstar.uex11818.ui.normal.chat

import android.content.Context
import android.graphics.Rect
import android.media.MediaRecorder
import android.net.Uri
import android.os.Environment
import android.os.Handler
import android.util.AttributeSet
import android.util.Log
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.widget.RelativeLayout
import com.fuzh.vnsx3.vnsxv3.databinding.ChatMicViewBinding
import java.io.File
import lanbezo.zywx.wbpalmstar.uex11818.data.remote.request.UploadAudInput
import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.UploadAudOutput
import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.toErrorOutput
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.withContext
import logging.AppLogger as Logger
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.asRequestBody
import kotlinx.coroutines.flow.launchIn
import wm.StringRes
import app.dialog.ConfirmDialog
import yj.DispatcherProvider
import yj.RequestHelper
import bt.AppComponent

class ChatMicView @JvmOverloads constructor(context: Context, attribute: AttributeSet? = null, defStyle: Int = 0) : RelativeLayout(context, attribute, defStyle), View.OnTouchListener {

    var isRecording = false
        private set
    private var listener: Listener? = null
    private var seconds = 0
    /**
     * Length of the last stopped clip, kept because stopRecording sets seconds back to 0 before
     * upload reads it.
     */
    private var recordedSeconds = 0
    private val TAG = ChatMicView::class.java.simpleName
    private val binding = ChatMicViewBinding.inflate(LayoutInflater.from(context), this, true)
    private val handler = Handler()
    private var fileUri: Uri? = null
    private var recorder: MediaRecorder? = null
    /**
     * Starts at 1 and grows on every stop, so the first clip uploaded after one stop is named
     * 2.mp4.
     */
    private var fileIndex = 1
    /**
     * Button bounds in parent coordinates, set on ACTION_DOWN and read on ACTION_MOVE; a move
     * before any down finds it uninitialised, and the catch in handleTouch absorbs that.
     */
    lateinit var mRect: Rect
    private val dirName = "mediaRecord"
    private val fileExt = ".mp4"
    /**
     * Each recording reuses the same temp path, so a new start overwrites whatever the last one
     * wrote there.
     */
    private lateinit var oriFile: File

    private val tickTask = Runnable {
        tick()
    }

    init {
        binding.micButton.setOnTouchListener(this)
    }

    fun setListener(listener: Listener?) {
        this.listener = listener
    }

    /**
     * Re-arms tickTask each time, so the timer keeps running as a chain of one-shot posts until
     * callbacks are removed.
     */
    private fun scheduleTick() {
        handler.postDelayed(tickTask, 1000)
    }

    private fun startRecording() {
        val file = File(Environment.getExternalStorageDirectory(), dirName)
        if (!file.exists()) {
            file.mkdir()
        }
        isRecording = true
        listener?.onRecordStart()
        // Drops any tick still queued, so the caller's following scheduleTick leaves just one
        // pending tick.
        handler.removeCallbacksAndMessages(null)
        oriFile = File(Environment.getExternalStorageDirectory(),"$dirName/temp")
        fileUri = Uri.fromFile(oriFile)
        recorder = MediaRecorder()
        recorder?.setAudioSource(MediaRecorder.AudioSource.MIC)
        recorder?.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4)
        recorder?.setAudioEncoder(MediaRecorder.AudioEncoder.AAC)
        recorder?.setOutputFile(oriFile.absolutePath)
        recorder?.prepare()
        recorder?.start()
    }

    /**
     * Only stops the recorder and updates counters; the temp file stays in place for upload to
     * rename.
     */
    private fun stopRecording(localSecond: Int) {
        val file = File(Environment.getExternalStorageDirectory(), dirName).apply {
            if (!exists()) {
                mkdir()
            }
        }
        isRecording = false
        recordedSeconds = localSecond
        seconds = 0
        // Advancing here means upload, called after a stop, names the file with the index that
        // follows the clip just made.
        fileIndex++
        recorder?.stop()
        recorder?.release()
        recorder = null
        listener?.onRecordStop()
    }

    /**
     * Runs on the handler thread once a second while recording, updating the on-screen count.
     */
    private fun tick() {
        seconds++
        //滾動計時
        binding.timerText.text = seconds.toString()
        Logger.tag(TAG).debug("錄音時間 = :$seconds")

        //如果錄音時間達60秒就重新開始錄
        if (seconds > 59) {
            // At the 60th tick seconds becomes 60, so stopRecording(60) stores 60 as the length,
            // zeroes seconds and a fresh recording starts on the same temp file.
            stopRecording(seconds)
            startRecording()
            scheduleTick()
        } else {
            scheduleTick()
        }
    }

    fun hideViews() {
        binding.micButton.visibility = GONE
        binding.timerText.visibility = GONE
    }

    /**
     * Any exception from the recorder or the touch logic is caught below, and a live recording is
     * then torn down rather than left running.
     */
    fun handleTouch(v: View?, event: MotionEvent) {
        try {
            when (event.action) {
                //按住螢幕觸發
                MotionEvent.ACTION_DOWN -> {
                    Log.d(TAG, "ACTION_DOWN")
                    if (v != null) {
                        // The rect uses the view's left, top, right and bottom, which are relative
                        // to its parent, so ACTION_MOVE converts touch points the same way.
                        mRect = Rect(v.left, v.top, v.right, v.bottom)
                    }
                    binding.indicatorLeft.isSelected = true
                    binding.indicatorRight.isSelected = true
                    binding.timerText.text = seconds.toString()
                    startRecording()
                    scheduleTick()
                }

                //放開螢幕觸發
                MotionEvent.ACTION_UP -> {
                    Log.d(TAG, "ACTION_UP")
                    binding.timerText.text = context?.getString(StringRes.record_idle)
                    handler.removeCallbacksAndMessages(null)
                    // Released before the first tick (seconds still 0), so the clip is discarded
                    // through resetRecording instead of stopped and kept.
                    if (seconds < 1) {
                        listener?.onHint(context.getString(StringRes.record_too_short))
                        resetRecording()
                        return
                    }
                    binding.indicatorLeft.isSelected = false
                    binding.indicatorRight.isSelected = false
                    stopRecording(seconds)
                }

                MotionEvent.ACTION_CANCEL -> {
                    Log.d(TAG, "ACTION_CANCEL")
                    resetRecording()
                }

                //手指移動時，移出按鈕範圍就提示
                MotionEvent.ACTION_MOVE -> {
                    // event.x and event.y are relative to the button, so adding v.left and v.top
                    // puts the point in the rect's parent coordinates; leaving shows the hint and
                    // coming back clears it with null.
                    if (v != null && !mRect.contains(
                            v.left + event.x.toInt(),
                            v.top + event.y.toInt()
                        )
                    ) {
                        listener?.onHint(context.getString(StringRes.moved_out_hint))
                    } else {
                        listener?.onHint(null)

                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            // Only reset when a recording is live, so a failure while idle does not fire
            // onRecordStop.
            if (isRecording) {
                resetRecording()
            }
        }
    }

    /**
     * Also serves cancel, too-short release, errors and detaching, so it tolerates a recorder that
     * is null or not yet producing data.
     */
    fun resetRecording() {
        binding.timerText.text = context?.getString(StringRes.record_idle)
        binding.indicatorLeft.isSelected = false
        binding.indicatorRight.isSelected = false
        isRecording = false
        try {
            listener?.onRecordStop()
            seconds = 0
            // stop can throw, for instance when called right after start; the finally still
            // releases the recorder and nulls it so it is never reused.
            try {
                recorder?.stop()
            } finally {
                recorder?.release()
                recorder = null
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // Cleared after the recorder teardown, so no tick can restart the counter once reset has
        // finished.
        handler.removeCallbacksAndMessages(null)
        binding.timerText.text = context?.getString(StringRes.record_idle)
    }

    /**
     * Expects a prior stop, since it renames the temp file and takes its length from
     * recordedSeconds.
     */
    fun upload(uploadAudInput: UploadAudInput) {
        val file = File(Environment.getExternalStorageDirectory(),"$dirName/$fileIndex$fileExt")
        oriFile.renameTo(file)
        // Copied before the request starts so a later recording cannot change the length sent with
        // this upload.
        val length = recordedSeconds
        RequestHelper.request(
            onError = {
                withContext(Dispatchers.Main + DispatcherProvider.get()) {
                    //打印錯誤
                    Log.e(TAG, "上傳音頻失敗 ==> ${it.toErrorOutput().msg}")

                    //本地彈窗提示
                    context.run {
                        ConfirmDialog(this).apply {
                            setTitleText(getString(StringRes.upload_error_title))
                            setMessage(getString(StringRes.upload_error_message))
                            setOnConfirmClickListener(null)
                            setCanceledOnTouchOutside(false)
                            setCancelable(false)
                            show()
                        }
                    }
                }
            },
            request = {
                AppComponent.getInstance().getChatApi().uploadAudio(uploadAudInput,
                    MultipartBody.Part.createFormData("file", file.name, file.asRequestBody("audio/mp4".toMediaType())))
            },
            onSuccess = {
                withContext(Dispatchers.Main + DispatcherProvider.get()) {
                    // On success the message is built as the audio URL inside "[audio:…]" followed
                    // by a JSON length, for example {"length":12} for a 12-second clip.
                    Log.d(TAG, "上傳音頻成功 ==> $it")

                    //獲取音頻的網址
                    val audioUrl = it.audioUrl
                    //傳遞訊息
                    listener?.onSend("[audio:$audioUrl]{\"length\":$length}")
                }
            }
        ).launchIn(GlobalScope)

    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
    }

    override fun onDetachedFromWindow() {
        // Tears down a live recording so the recorder and queued ticks do not outlive the view.
        if (isRecording) {
            resetRecording()
        }
        super.onDetachedFromWindow()
    }

    override fun onTouch(v: View?, event: MotionEvent?): Boolean {

        when (v?.id) {
            binding.micButton.id -> {
                event?.let {
                    handleTouch(v, it)
                }
            }
        }
        // Returning false lets the button's own touch handling run after handleTouch.
        return false
    }

    /**
     * Callbacks to the host: start and stop of recording, a hint string or null to clear it, and
     * the finished audio message to send.
     */
    interface Listener {
        fun onRecordStart()
        fun onSend(msg: String)
        fun onRecordStop()
        fun onHint(hint: String?)
    }
}
