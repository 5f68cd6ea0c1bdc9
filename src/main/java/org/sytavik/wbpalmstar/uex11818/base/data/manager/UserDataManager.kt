/*
 * Keeps the signed-in session in one process-wide object: login and user-info data, balance, VIP
 * data, bank-card flag, rebate inputs and a cache of win-bet notices, all read and written
 * directly by callers. When no login or user-info data is stored, the getters create an empty
 * object and keep it, so they never return null, and clear() resets most session fields.
 * getUserMoney fetches the balance and also pushes its Loading, Success and Error results to
 * userBalanceFlow; updateMoneyFromTimeline pushes a Success into the same flow. It also assembles
 * visitor device data, loads avatars with Glide, and keeps the theme-hint dialog state in
 * SharedPreferences.
 */
package org.sytavik.wbpalmstar.uex11818.base.data.manager
import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.provider.Settings
import android.util.DisplayMetrics
import android.util.Log
import android.view.WindowManager
import android.widget.ImageView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition

import com.fingerprintjs.android.fingerprint.Fingerprinter
import com.fingerprintjs.android.fingerprint.FingerprinterFactory

import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import java.util.UUID

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.onStart
import kotlinx.coroutines.withContext

import app.api.UserApi
import app.network.ServiceCreator

import app.appearance.ThemeManager as AppearanceManager

import wm.BetResultResources
import res.FontResources
import wm.StringRes

import yj.DispatcherProvider
import org.sytavik.wbpalmstar.uex11818.base.data.remote.base.ApiUrl
import org.sytavik.wbpalmstar.uex11818.base.data.remote.request.VisitorDataInput
import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.LoginOutput
import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.QueryVipInfoData
import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.TimelineOutput
import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.UserInfoOutput
import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.UserUwListOutput
import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.toErrorOutput
import org.sytavik.wbpalmstar.uex11818.base.model.data.RepoApiResult
import org.sytavik.wbpalmstar.uex11818.base.utils.TimeUtil

object UserDataManager {

    private val TAG = "UserDataManager"

    /**
     * 切換主題小提示UI類
     * */
    private const val SP_SWITCH_THEME_HINT_DIALOG_SHOW_DATE =
        "sp_switch_theme_hint_dialog_show_date"
    private const val SP_SWITCH_THEME_HINT_IS_KNOWN = "sp_switch_theme_hint_is_known"

    /**
     * Backing store where null means no data yet; the loginData getter then stores an empty
     * LoginOutput.Data, so later reads return that same instance.
     */
    private var mLoginData: LoginOutput.Data? = null
    var loginData: LoginOutput.Data
        /**
         * The JvmName keeps the generated getter from clashing with the explicit getLoginData() on
         * the JVM.
         */
        @JvmName("loginDataValue") get() {
            return mLoginData ?: LoginOutput.Data().also { mLoginData = it }
        }
        @JvmName("assignLoginData") set(value) {
            mLoginData = value
        }

    fun getLoginData(): LoginOutput.Data = loginData

    /** null forgets the signed-in user's data. */
    fun setLoginData(data: LoginOutput.Data?) {
        // Unlike the property setter, this accepts null; the next loginData read then creates and
        // stores a fresh empty object.
        mLoginData = data
    }

    /**
     * Uses the same lazy pattern as mLoginData, and userInfo is read by the rebate, nickname,
     * pay-password and avatar helpers below.
     */
    private var mUserData: UserInfoOutput.Data? = null
    var userInfo: UserInfoOutput.Data
        @JvmName("userInfoValue") get() {
            return mUserData ?: UserInfoOutput.Data().also { mUserData = it }
        }
        @JvmName("assignUserInfo") set(value) {
            mUserData = value
        }

    fun getUserInfo(): UserInfoOutput.Data = userInfo

    fun setUserInfo(data: UserInfoOutput.Data?) {
        mUserData = data
    }

    /** The user still has to set (or renew) the fund password. */
    fun isNeedUpdatePayPwd(): Boolean = userInfo.updatePayPw == 1

    /**
     * 是否有綁定提款卡
     * */
    var isHasBindBankCard: Boolean = false
        private set

    fun setIsHasBindBankCard(userUwList: UserUwListOutput?) {
        // A null list, null rows or empty rows all mean no bound card; two rows give true.
        this.isHasBindBankCard = !userUwList?.rows.isNullOrEmpty()
    }

    fun setIsHasBindBankCard(bool: Boolean) {
        this.isHasBindBankCard = bool
    }

    /**
     * 此為用戶餘額
     * */
    var money = 0.0
        /**
         * Written by getUserMoney on success and reset by clear(); updateMoneyFromTimeline does
         * not change it.
         */
        @JvmName("moneyValue") get

    fun getMoney(): Double = money

    var diffTime: Long = 0
        @JvmName("diffTimeValue") get

    fun getDiffTime(): Long = diffTime

    // 此為返水
    var mTodayRewardRebate: Double = 0.0

    // 此為提領費率
    var withdrawRate: Double? = null

    // VIP資料
    var vipData: QueryVipInfoData? = null
        @JvmName("vipDataValue") get

    fun getVipData(): QueryVipInfoData? = vipData

    /**
     * Collectors are notified only when the emitted list is not equal to the current one, so
     * emitting an equal list, or mutating the current list in place, does not reach them.
     */
    private val _winBetStatisticNoticeCacheListFlow =
        MutableStateFlow<MutableList<TimelineOutput.WinBetStatisticNoticeData>>(mutableListOf())
    val winBetStatisticNoticeCacheListFlow =
        _winBetStatisticNoticeCacheListFlow.asStateFlow()
    val winBetStatisticNoticeCacheList: MutableList<TimelineOutput.WinBetStatisticNoticeData>
        /**
         * Returns the current list instance itself, not a copy.
         */
        @JvmName("winBetStatisticNoticeCacheListValue") get() = winBetStatisticNoticeCacheListFlow.value

    fun getWinBetStatisticNoticeCacheList(): MutableList<TimelineOutput.WinBetStatisticNoticeData> =
        winBetStatisticNoticeCacheList

    suspend fun setWinBetStatisticNoticeCacheList(list: MutableList<TimelineOutput.WinBetStatisticNoticeData>) {
        _winBetStatisticNoticeCacheListFlow.emit(list)
    }

    suspend fun clearWinBetStatisticNoticeCacheList() {
        // A new empty list notifies collectors unless the current value is already an empty list.
        _winBetStatisticNoticeCacheListFlow.emit(mutableListOf())
    }

    /**
     * 訪客資料使用之指紋
     * */
    var mFingerprinter: String? = null
        @JvmName("fingerprinterValue") get
        @JvmName("assignFingerprinter") set

    /**
     * While this is null, createVisitorData returns without ever calling its block.
     */
    fun setMFingerprinter(fingerprint: String?) {
        mFingerprinter = fingerprint
    }

    /**
     * Each call builds a new Fingerprinter through the factory; nothing here keeps it.
     */
    fun getFingerPrinter(context: Context): Fingerprinter = FingerprinterFactory.create(context)

    /**
     * 此為頭像更新
     * */
    var avatarBitmap: Bitmap? = null

    /**
     * Only the font gathering runs in the context Dispatchers.IO + DispatcherProvider.get(); the
     * other values are read on the caller's context, and block runs exactly once, after all of
     * them are collected.
     */
    suspend fun Context.createVisitorData(block: (it: VisitorDataInput) -> Unit) {
        val fp = mFingerprinter ?: return

        val fonts = StringBuilder()
        withContext(
            Dispatchers.IO
                    + DispatcherProvider.get()
        ) {
            val list = getFontResourceList(this@createVisitorData) // String List
            for ((index, font) in list.withIndex()) {
                // Joins with ", " and no leading separator, so [a, b, c] gives "a, b, c" and an
                // empty list gives an empty string.
                fonts.append(if (index == 0) font else ", $font")
            }
        }

        val resolution = getScreenResolution()

        val currentLocale: Locale = Locale.getDefault()
        val language: String = currentLocale.language

        val timeZone: String = TimeZone.getDefault().id

        // device_flag gets the value from getDeviceID exactly as returned.
        val deviceIdSha256Hash: String = getDeviceID()

        block(
            VisitorDataInput(
                other_info_type = 2,
                fingerprinter = fp,
                supported_fonts = fonts.toString(),
                device_resolution = resolution,
                system_language = language,
                time_zone = timeZone,
                device_flag = deviceIdSha256Hash
            )
        )
    }

    fun Context.getScreenResolution(): String {
        val windowManager: WindowManager =
            this.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val displayMetrics = DisplayMetrics()
        // Real metrics cover the whole display, including system bar areas, and follow the current
        // rotation, so a 1080 by 2400 portrait screen gives "1080x2400".
        windowManager.defaultDisplay.getRealMetrics(displayMetrics)

        val width: Int = displayMetrics.widthPixels
        val height: Int = displayMetrics.heightPixels

        return "${width}x${height}"
    }

    fun getFontResourceList(context: Context): List<String> {
        val fontList = mutableListOf<String>()
        try {
            // Reflection lists the public field names of FontResources; if it throws, the names
            // gathered so far are returned.
            FontResources::class.java.fields.forEach {
                fontList.add(it.name)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return fontList
    }

    fun Context.getDeviceID(): String {
        // Reads the ANDROID_ID value from Settings.Secure.
        return Settings.Secure.getString(contentResolver, Settings.Secure.ANDROID_ID)
    }

    fun Context.generateDeviceUUID(): String {
        // A name-based UUID from the ID's UTF-8 bytes, so the same ID always gives the same UUID
        // string.
        return UUID.nameUUIDFromBytes(getDeviceID().toByteArray()).toString()
    }

    /**
     * 呼叫api請求用戶餘額，
     * 結果會發送至 userBalanceFlow。
     * */
    private val _userBalanceFlow = MutableSharedFlow<RepoApiResult<Double>>()
    /**
     * This flow has no replay, so only collectors active at emission time see a result.
     */
    val userBalanceFlow = _userBalanceFlow.asSharedFlow()
    /**
     * The flow is cold, so each collection calls the API again; onStart emits Loading before the
     * request, and because flowOn comes last, the request and every operator above it run on
     * Dispatchers.IO.
     */
    fun getUserMoney(): Flow<Double> =
        flow {
            val res =
                ServiceCreator.create(UserApi::class.java).getUserMoney()
            // A missing balance throws, so catch emits Error to userBalanceFlow and the returned
            // flow completes without a value.
            val balance = res.balance ?: throw Exception("No Balance")
            // The balance is stored in money before collectors receive it.
            emit(balance.also { money = it })
        }.onStart {
            _userBalanceFlow.emit(RepoApiResult.Loading)
        }.onEach {
            Log.i(TAG, "獲取 用戶餘額與訊息 成功!!!")
            _userBalanceFlow.emit(RepoApiResult.Success(it))
        }.catch { e ->
            Log.e(TAG, "獲取用戶餘額與訊息 失敗!!!")
            _userBalanceFlow.emit(RepoApiResult.Error(e.toErrorOutput()))
        }.flowOn(Dispatchers.IO)

    /** The balance, fetched each time it is collected; results also go to userBalanceFlow. */
    @get:JvmName("userMoneyFlow")
    val userMoney: Flow<Double> get() = getUserMoney()

    /**
     * Nothing happens until collection; each Success is sent to userBalanceFlow first and then
     * passed on, and money is left unchanged.
     */
    fun updateMoneyFromTimeline(money: Double): Flow<RepoApiResult.Success<Double>> =
        flow {
            emit(RepoApiResult.Success(money))
        }.onEach {
            _userBalanceFlow.emit(it)
        }.flowOn(Dispatchers.IO)


    /**
     * 依據 LoginOutput.Data.token 判斷，
     * 回傳使用者使用的 返水
     * */
    fun getRebate(cateId: Long?): Double {
        // A null category returns 0.0 before the login state is checked.
        if (cateId == null) return 0.0
        var rebate: Double
        //有帶user token 代表是會員，要使用UserRebate取得rebate，反之則使用guestRebate
        if (loginData.token.isNullOrEmpty()) {
            rebate = AppConfigManager.appConfig.guestRebate?.toDouble() ?: 0.0
        } else {
            rebate =
                userInfo.userRebateList?.find { it.cateId == cateId }?.rebate
                    ?: 0.0
        }
        return rebate
    }

    @get:JvmName("nicknameValue")
    val nickname: String get() = getNickname()

    fun getNickname(): String {
        // Order matters: testFlag 1 wins even for a user who has a nickname; then setted 1 gives
        // nickName; then a logged-out user gets the guest nickname; otherwise userName, and a
        // missing name becomes "".
        return if (userInfo.testFlag == 1) {
            AppearanceManager.context.getString(StringRes.guestNickname)
        } else if (userInfo.setted == 1) {
            userInfo.nickName ?: ""
        } else if (!LoginManager.isLogin()) {
            AppearanceManager.context.getString(StringRes.guestNickname)
        } else {
            userInfo.userName ?: ""
        }
    }

    fun checkAvatarIcon(
        userAvatarUrl: String? = userInfo.iconUrl
    ):Boolean {
        // True means no usable avatar: null, empty, or the literal text "null".
        return userAvatarUrl == null || userAvatarUrl.isEmpty() || userAvatarUrl == "null"
    }

    /**
     * 此為抓取使用者資料之關鍵字 ###pro-pic_
     */
    fun getLocaleAvatarIconResNum(iconUrl: String?): String? {
        // Takes the text after the last marker; without the marker, split returns the whole
        // string, so the input comes back unchanged, and null gives null.
        return iconUrl?.split("###pro-pic_")?.last()
    }

    fun clear() {
        // Stores empty objects rather than null, which looks the same to the getters; vipData,
        // mTodayRewardRebate, the fingerprint, avatarBitmap and the notice cache are not reset
        // here.
        mLoginData = LoginOutput.Data()
        mUserData = UserInfoOutput.Data()
        money = 0.0
        diffTime = 0
        withdrawRate = null
        isHasBindBankCard = false
        PointMallInfoSP().clear()
    }

    fun loadUserAvatarIcon(
        imageView: ImageView,
        userAvatarUrl: String? = userInfo.iconUrl,
        defaultRes: Int = BetResultResources.defaultAvatar,
        isMine: Boolean = false
    ) {
        // Disk caching is off, so each load fetches again unless Glide's memory cache still holds
        // the image; defaultRes shows while loading and on error.
        val requestOptions = RequestOptions()
            .diskCacheStrategy(DiskCacheStrategy.NONE)
            .placeholder(defaultRes)
            .error(defaultRes)

        val originUrl = userAvatarUrl

        // With no usable URL, the platform avatar is loaded instead, and isMine is ignored on this
        // path, so avatarBitmap keeps its old value.
        if (checkAvatarIcon(originUrl)) {
            Glide.with(imageView)
                .asBitmap()
                .load(ApiUrl.platformAvatar)
                .apply(requestOptions)
                .into(imageView)
            return
        }

        val req =
            Glide.with(imageView)
                .asBitmap()
                .load(originUrl!!)
                .apply(requestOptions)

        if (isMine)
            // For the user's own avatar, the bitmap is also kept in avatarBitmap; a cleared load
            // resets it to null, while a failed load shows defaultRes and leaves it unchanged.
            req.into(object: CustomTarget<Bitmap>() {
                override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                    this@UserDataManager.avatarBitmap = resource
                    imageView.setImageBitmap(resource)
                }

                override fun onLoadCleared(placeholder: Drawable?) {
                    this@UserDataManager.avatarBitmap = null
                    imageView.setImageResource(defaultRes)
                }

                override fun onLoadFailed(errorDrawable: Drawable?) {
                    super.onLoadFailed(errorDrawable)
                    imageView.setImageResource(defaultRes)
                }
            })
        else {
            req.into(imageView)
        }
    }

    fun Context.isSwitchDialogCloseAtSameDay(): Boolean =
        Calendar.getInstance(TimeZone.getDefault())
            .apply {
                // A missing stored value becomes time 0, which is never today; a non-numeric value
                // makes toLong throw.
                time = Date(SharedPreferencesManager(this@isSwitchDialogCloseAtSameDay)
                    .get(SP_SWITCH_THEME_HINT_DIALOG_SHOW_DATE)?.toLong() ?: 0)
            }.also {

        }.let {
            // Both calendars use the default time zone, so "same day" means the device's local
            // day.
            TimeUtil.isSameDay(
                it,
                Calendar.getInstance(TimeZone.getDefault()).apply {
                    time = Date()
                }
            )
        }

    fun Context.saveSwitchDialogShowDate(timeInMills: String = System.currentTimeMillis().toString()) {
        // Saved as a millisecond string, the form isSwitchDialogCloseAtSameDay parses back with
        // toLong.
        SharedPreferencesManager(this)
            .put(SP_SWITCH_THEME_HINT_DIALOG_SHOW_DATE, timeInMills)
    }

    fun Context.saveSwitchIsKnown(isKnown: Boolean) {
        SharedPreferencesManager(this)
            .put(SP_SWITCH_THEME_HINT_IS_KNOWN, isKnown)
    }

    fun Context.switchIsKnown(): Boolean =
        SharedPreferencesManager(this)
            .get(SP_SWITCH_THEME_HINT_IS_KNOWN, false)
}
