/*
 * Runs the home screen's chain of one-at-a-time popups on a FragmentActivity: first launch or
 * disclaimer, red-envelope rain, return-event reward, mission, image banner, roulette, login push,
 * then a delayed login prompt. Each step either shows its dialog and wires the dialog's close
 * action to the next step, or calls the next step directly when its conditions fail. All steps
 * share top-level state. currentDialog holds the dialog on screen and is cleared on dismissal.
 * Most pending flags are cleared when their step shows. popupAllowed stays false from
 * showHomePopups until a login push dialog is dismissed. Dialogs are reused by fragment tag or
 * created reflectively, some from classes that AppConfig supplies.
 */
package app.common

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.withResumed
import androidx.lifecycle.withStarted
import app.appearance.AppConfig
import app.appearance.ThemeManager
import app.base.BaseGameActivity
import app.base.BaseMessageActivity
import fx.IoDispatcher
import app.dialog.ImageBannerDialog
import app.levelup.ReturnEventAmountDialog
import app.popup.DisclaimerDialog
import app.popup.FirstLaunchDialog
import app.popup.RedEnvelopeDialog
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.sytavik.wbpalmstar.uex11818.base.data.manager.AppConfigManager
import org.sytavik.wbpalmstar.uex11818.base.data.manager.LoginManager
import org.sytavik.wbpalmstar.uex11818.base.data.manager.MessageManager
import org.sytavik.wbpalmstar.uex11818.base.data.manager.PromotionManager
import org.sytavik.wbpalmstar.uex11818.base.data.manager.RedEnpRainManager
import org.sytavik.wbpalmstar.uex11818.base.data.manager.SPPopUpMessage
import org.sytavik.wbpalmstar.uex11818.base.data.manager.SharedPreferencesManager
import org.sytavik.wbpalmstar.uex11818.base.data.manager.UserDataManager
import org.sytavik.wbpalmstar.uex11818.base.ui.normal.game.bet.funny.NavFunnyGameActivity
import org.sytavik.wbpalmstar.uex11818.base.ui.normal.game.third_game.ThirdGameActivity
import org.sytavik.wbpalmstar.uex11818.base.ui.normal.game.third_game.colorgame.ColorGameActivity
import org.sytavik.wbpalmstar.uex11818.base.ui.normal.home.catePage.entity.HomeFirstLevelMenuCategory
import org.sytavik.wbpalmstar.uex11818.base.ui.normal.missioncenter.dialog.MissionPopUpDialog
import org.sytavik.wbpalmstar.uex11818.base.ui.normal.promotion.activity.roulette.RouletteDialog
import returnevent.ui.ReturnEventHolder

/**
 * Dialog of the chain now on screen; each step sets it once its fragment is started and clears it
 * on dismissal, and showHomePopups does nothing while it is non-null.
 */
var currentDialog: Dialog? = null

/**
 * False from showHomePopups until a login push dialog is dismissed; while false, a red-envelope
 * step that shows nothing, or whose dialog is closed for the first time, continues the chain.
 */
private var popupAllowed: Boolean = true

/**
 * The first-launch dialog is offered by showHomePopups only while this is true, and
 * showFirstLaunchDialog sets it back to false.
 */
var homeReady: Boolean = false

/** Set by a login's outcome (LoginSuccessHandler): ready only after a successful login. */
@JvmName("assignHomeReady") // the property homeReady has the JVM setter setHomeReady
fun setHomeReady(isReady: Boolean) {
    homeReady = isReady
}

/**
 * Red-envelope dialog last shown, kept so that a new rain dismisses it first; cleared when that
 * dialog is dismissed.
 */
private var currentFragment: DialogFragment? = null

/**
 * The mission, roulette and login-push steps show only while their flag is true and clear it as
 * they show, so each appears once until something sets the flag again.
 */
var missionPopupPending: Boolean = true

/**
 * Private, so once showImagePopup clears it, the image banner is not offered again for the life of
 * the process.
 */
private var imagePopupPending: Boolean = true

var roulettePending: Boolean = true

var loginPushPending: Boolean = true

/**
 * Gate checked by showLoginRegisterDialog; no code here changes it.
 */
var loginRegisterPending: Boolean = true

/**
 * Reference time in milliseconds for the login prompt delay; null until showLoginRegisterDialog
 * first runs its coroutine.
 */
var lastLoginDialogTime: Long? = null

/**
 * Pending delayed login prompt; replaced on each new attempt and cancelled by showHomePopups and
 * onCategorySelected, so a stale prompt does not open the login page.
 */
var loginDialogJob: Job? = null

/**
 * Roulette step: shows only for a user login when a roulette promotion exists and the dialog
 * switch is on; otherwise it goes straight to the login push step. Closing the roulette also moves
 * on to login push.
 */
fun FragmentActivity.showRouletteDialog() {
    if (LoginManager.isUserLogin) {
        if (roulettePending) {
            if (PromotionManager.getPromotionRoulette() != null) {
                if (AppConfigManager.isRouletteDialogTurnOn) {
                    val drawTimes = PromotionManager.getDrawTimes()
                    // A null draw count counts as draws left; only exactly 0 skips the roulette.
                    if (drawTimes == null || drawTimes != 0L) {
                        val rouletteData = PromotionManager.getRouletteData()
                        val status = rouletteData?.status
                        // Missing roulette data or a missing status also lets it show; status 1
                        // shows, status 2 skips.
                        if (rouletteData == null || status == null || status != 2) {
                            roulettePending = false
                            val rouletteTag = RouletteDialog::class.java.simpleName
                            val fragmentManager = supportFragmentManager
                            // A fragment already under this tag is reused and shown again only if
                            // not visible, so a second call does not stack two roulettes;
                            // otherwise a new one is built through its no-argument constructor.
                            val existing = fragmentManager.findFragmentByTag(rouletteTag)
                            val rouletteDialog = (existing as? RouletteDialog)?.apply {
                                if (!isVisible) {
                                    show(fragmentManager, rouletteTag)
                                }
                            } ?: RouletteDialog::class.java.getConstructor().newInstance().apply {
                                arguments = null
                                show(fragmentManager, rouletteTag)
                            }
                            rouletteDialog.setCloseAction { resumeLoginPush(this) }
                            rouletteDialog.setDismissAction { clearRouletteDialog() }
                            // withStarted suspends until the fragment reaches STARTED, by which
                            // point DialogFragment has created its Dialog, so the stored reference
                            // points at the live dialog.
                            rouletteDialog.lifecycleScope.launch(Dispatchers.Default) {
                                rouletteDialog.withStarted {
                                    currentDialog = rouletteDialog.dialog
                                }
                            }
                            return
                        }
                    }
                }
            }
        }
    }
    showLoginPushDialog(this)
}

private fun resumeLoginPush(activity: FragmentActivity) {
    showLoginPushDialog(activity)
}

private fun clearRouletteDialog() {
    currentDialog = null
}

/**
 * Login push step: the message list is looked up by the user's rechLevel, and the step shows only
 * while pending, logged in and with a non-empty list.
 */
private fun showLoginPushDialog(activity: FragmentActivity) {
    val rechLevel = UserDataManager.getLoginData().rechLevel
    val loginPushMessage = MessageManager.getLoginPushMessage(rechLevel ?: "")
    // When logged in with a non-empty list, the step returns without reaching the login prompt
    // even if isUserLogin is false; in every other case it falls through to
    // showLoginRegisterDialog.
    if (loginPushPending) {
        if (LoginManager.isLogin) {
            if (!loginPushMessage.isEmpty()) {
                if (LoginManager.isUserLogin) {
                    loginPushPending = false
                    // The AppConfig class must have a (Context, Activity, List) constructor; the
                    // activity fills both of the first two parameters.
                    val dialog = AppConfig.getLoginPushDialogClass()
                        .getConstructor(Context::class.java, Activity::class.java, List::class.java)
                        .newInstance(activity, activity, loginPushMessage) as Dialog
                    // Dismissal ends the chain: it clears currentDialog and sets popupAllowed back
                    // to true, and no further step is called.
                    dialog.setOnDismissListener { onLoginPushDismissed(it) }
                    dialog.show()
                    currentDialog = dialog
                }
                return
            }
        }
    }
    showLoginRegisterDialog(activity)
}

private fun onLoginPushDismissed(di: DialogInterface) {
    currentDialog = null
    popupAllowed = true
}

/**
 * Mission step: shows once when features are not hidden, mission promotions exist,
 * SPPopUpMessage.isToday() is false and the user is logged in; otherwise it goes to the image
 * popup. The result callback also leads to the image popup.
 */
fun FragmentActivity.showMissionPopup() {
    if (missionPopupPending &&
        !AppConfigManager.isFeaturesHiding() &&
        !PromotionManager.getMissionPromotionList().isEmpty() &&
        !SPPopUpMessage(this).isToday() &&
        LoginManager.isUserLogin
    ) {
        missionPopupPending = false
        val missionTag = MissionPopUpDialog::class.java.simpleName
        val fragmentManager = supportFragmentManager
        val existing = fragmentManager.findFragmentByTag(missionTag)
        val missionDialog = (existing as? MissionPopUpDialog)?.apply {
            if (!isVisible) {
                show(fragmentManager, missionTag)
            }
        } ?: MissionPopUpDialog::class.java.getConstructor().newInstance().apply {
            arguments = null
            show(fragmentManager, missionTag)
        }
        missionDialog.setResultAction { ok: Boolean -> onMissionPopupResult(missionDialog, this, ok) }
        missionDialog.setDismissAction { clearMissionPopupRef() }
        missionDialog.lifecycleScope.launch(Dispatchers.Default) {
            missionDialog.withStarted {
                currentDialog = missionDialog.dialog
            }
        }
    } else {
        showImagePopup()
    }
}

/**
 * A true result from the mission dialog is recorded through setMissionLastTime before the chain
 * continues; false continues without recording.
 */
private fun onMissionPopupResult(dialog: MissionPopUpDialog, activity: FragmentActivity, z: Boolean) {
    if (z) {
        val context = dialog.requireContext()
        SPPopUpMessage(context).setMissionLastTime()
    }
    activity.showImagePopup()
}

private fun clearMissionPopupRef() {
    currentDialog = null
}

/**
 * Login prompt step: runs only when not logged in and both AppConfig and AppConfigManager enable
 * it. A previous pending prompt is cancelled first, so only the latest call can open the login
 * page.
 */
private fun showLoginRegisterDialog(activity: FragmentActivity) {
    if (loginRegisterPending) {
        if (!LoginManager.isLogin) {
            if (AppConfig.isLoginRegisterPageEnabled()) {
                if (AppConfigManager.isLoginRegisterDialogAvailable()) {
                    loginDialogJob?.cancel()
                    loginDialogJob = null
                    loginDialogJob = activity.lifecycleScope.launch(Dispatchers.Default + IoDispatcher.get()) {
                        // Prompts no earlier than 5 s after the first recorded attempt.
                        val elapsed = System.currentTimeMillis() - (lastLoginDialogTime ?: 0L)
                        // On the first call, elapsed equals the current time; it is stored as the
                        // reference and a full 5000 ms wait follows. Later calls wait only for the
                        // rest of the window: 2000 ms after the reference, they wait 3000 ms; past
                        // 5000 ms, they open at once.
                        if (lastLoginDialogTime == null) {
                            lastLoginDialogTime = elapsed
                            delay(5000L)
                        } else if (elapsed <= 5000L) {
                            delay(5000L - elapsed)
                        }
                        // withResumed on the main thread holds the opening until the activity is
                        // resumed, so a backgrounded activity opens the login page only on return.
                        withContext(Dispatchers.Main) {
                            activity.withResumed {
                                activity.showLoginRegister()
                            }
                        }
                    }
                }
            }
        }
    }
}

/**
 * Return-event reward step: both ReturnEventHolder flags are cleared before showing, so the dialog
 * appears once per event; closing it moves to the mission step, and without an event and a reward
 * the mission step runs directly.
 */
fun FragmentActivity.showPromoGuideDialog() {
    if (LoginManager.isUserLogin) {
        if (ReturnEventHolder.hasEvent && ReturnEventHolder.hasReward) {
            ReturnEventHolder.hasEvent = false
            ReturnEventHolder.hasReward = false
            val guideTag = ReturnEventAmountDialog::class.java.simpleName
            val fragmentManager = supportFragmentManager
            val existing = fragmentManager.findFragmentByTag(guideTag)
            val guideDialog = (existing as? ReturnEventAmountDialog)?.apply {
                if (!isVisible) {
                    show(fragmentManager, guideTag)
                }
            } ?: ReturnEventAmountDialog::class.java.getConstructor().newInstance().apply {
                arguments = null
                show(fragmentManager, guideTag)
            }
            guideDialog.closeAction = { onPromoGuideResult(this) }
            guideDialog.dismissAction = { clearPromoGuideRef() }
            guideDialog.lifecycleScope.launch(Dispatchers.Default) {
                guideDialog.withStarted {
                    currentDialog = guideDialog.dialog
                }
            }
            return
        }
    }
    showMissionPopup()
}

private fun onPromoGuideResult(activity: FragmentActivity) {
    activity.showMissionPopup()
}

private fun clearPromoGuideRef() {
    currentDialog = null
}

/**
 * Red-envelope step, skipped entirely on message and game activities. With a rewarded timing rain,
 * a logged-in user and features not hidden, the earlier rain dialog is dismissed and a fresh one
 * is shown. With no rain, the chain continues only while popupAllowed is false, that is during a
 * showHomePopups run.
 */
fun FragmentActivity.showRedEnvelopeRain() {
    if (this !is BaseMessageActivity &&
        this !is ThirdGameActivity &&
        this !is NavFunnyGameActivity &&
        this !is ColorGameActivity &&
        this !is BaseGameActivity
    ) {
        val timingRedEnpData = RedEnpRainManager.getTimingRedEnpData()
        val reward = timingRedEnpData?.getReward()
        if (!AppConfigManager.isFeaturesHiding() && LoginManager.isUserLogin && timingRedEnpData != null && reward != null) {
            currentFragment?.dismiss()
            RedEnpRainManager.setFirstTimingRedEnp(false)
            val redEnvelopeTag = RedEnvelopeDialog::class.java.simpleName
            val fragmentManager = supportFragmentManager
            val existing = fragmentManager.findFragmentByTag(redEnvelopeTag)
            // If a dialog under this tag is already visible, it is left as it is and the chain
            // does not continue from here.
            if (existing == null || !existing.isVisible) {
                // A new dialog is built from AppConfig's class on each showing and filled with
                // name, reward and collected state before show().
                val redEnvelopeDialog = AppConfig.getRedEnvelopeDialogClass().getConstructor().newInstance() as RedEnvelopeDialog
                redEnvelopeDialog.setName(timingRedEnpData.getName())
                redEnvelopeDialog.setReward(reward)
                redEnvelopeDialog.setCollected(timingRedEnpData.isCollected())
                redEnvelopeDialog.setCloseAction { onRedEnvelopeClosed(this) }
                redEnvelopeDialog.setDismissAction { clearRedEnvelopeRef() }
                currentFragment = redEnvelopeDialog
                redEnvelopeDialog.lifecycleScope.launch(Dispatchers.Default) {
                    redEnvelopeDialog.withStarted {
                        currentDialog = redEnvelopeDialog.dialog
                    }
                }
                redEnvelopeDialog.arguments = null
                redEnvelopeDialog.show(fragmentManager, redEnvelopeTag)
            }
        } else if (!popupAllowed) {
            showPromoGuideDialog()
        }
    }
}

/**
 * Only the first close of a timing rain during a home chain continues to the reward step; the
 * closed flag is set afterwards, so later closes do not restart the chain.
 */
private fun onRedEnvelopeClosed(activity: FragmentActivity) {
    if (!popupAllowed) {
        if (!RedEnpRainManager.isFirstTimingRedEnpClosed()) {
            activity.showPromoGuideDialog()
        }
    }
    RedEnpRainManager.setFirstTimingRedEnpClosed(true)
}

private fun clearRedEnvelopeRef() {
    currentFragment = null
    currentDialog = null
}

/**
 * Cancels a pending login prompt unless the category is locked or pinned, or home favorites are
 * enabled and the category is HOME or FAVORITE. With nothing locked or pinned and favorites
 * disabled, every category, null included, cancels the prompt.
 */
fun onCategorySelected(category: HomeFirstLevelMenuCategory?) {
    var isSelectedCategoryAllowed = true
    if (!AppConfig.isCategoryLocked()) {
        if (!AppConfig.isCategoryPinned()) {
            if (AppConfig.isHomeFavoriteEnabled()) {
                if (category !is HomeFirstLevelMenuCategory.Main.HOME) {
                    if (category != HomeFirstLevelMenuCategory.GameMenu.FAVORITE) {
                        isSelectedCategoryAllowed = false
                    }
                }
            } else {
                isSelectedCategoryAllowed = false
            }
        }
    }
    if (!isSelectedCategoryAllowed) {
        loginDialogJob?.cancel()
        loginDialogJob = null
    }
}

/**
 * First-launch step: does nothing if its dialog is already visible. AppConfig must supply the
 * class or !! throws; showHomePopups checks this first. Closing the dialog reruns showHomePopups.
 */
fun FragmentActivity.showFirstLaunchDialog() {
    val firstLaunchTag = FirstLaunchDialog::class.java.simpleName
    val fm = supportFragmentManager
    val existing = fm.findFragmentByTag(firstLaunchTag)
    if (existing != null && existing.isVisible) {
        return
    }
    // Clearing homeReady makes the rerun of showHomePopups skip this dialog and go on to the
    // disclaimer or red-envelope step.
    homeReady = false
    val firstLaunchDialogClass = AppConfig.getFirstLaunchDialogClass()
    val dialog = firstLaunchDialogClass!!.getConstructor().newInstance() as FirstLaunchDialog
    dialog.setCloseAction { onFirstLaunchAction(this) }
    dialog.setDismissAction { clearFirstLaunchRef() }
    dialog.lifecycleScope.launch(Dispatchers.Default) {
        dialog.withStarted {
            currentDialog = dialog.dialog
        }
    }
    dialog.arguments = null
    dialog.show(fm, firstLaunchTag)
}

private fun onFirstLaunchAction(activity: FragmentActivity) {
    activity.showHomePopups()
}

private fun clearFirstLaunchRef() {
    currentDialog = null
}

/**
 * Entry point of the chain. It returns at once while a chain dialog is shown; otherwise it cancels
 * any pending login prompt and clears popupAllowed to mark a running chain.
 */
fun FragmentActivity.showHomePopups() {
    if (currentDialog != null) {
        return
    }
    loginDialogJob?.cancel()
    loginDialogJob = null
    popupAllowed = false
    // First launch comes first when configured and homeReady is true; otherwise theme "ph" gets
    // the disclaimer, and every other theme starts at the red-envelope step.
    if (AppConfig.getFirstLaunchDialogClass() != null && homeReady) {
        showFirstLaunchDialog()
    } else if (ThemeManager.currentTheme() == "ph") {
        showDisclaimerDialog()
    } else {
        showRedEnvelopeRain()
    }
}

/**
 * Disclaimer step: skips to the red-envelope step when the "disclaimerKey" preference is true or
 * the theme name is "phpa", and leaves a visible disclaimer alone. Accepting it clears
 * currentDialog and continues; no dismiss callback is set.
 */
fun FragmentActivity.showDisclaimerDialog() {
    if (SharedPreferencesManager(this).get("disclaimerKey", false) || ThemeManager.themeName() == "phpa") {
        showRedEnvelopeRain()
        return
    }
    val disclaimerTag = DisclaimerDialog::class.java.simpleName
    val fm = supportFragmentManager
    val existing = fm.findFragmentByTag(disclaimerTag)
    if (existing != null && existing.isVisible) {
        return
    }
    val dialog = AppConfig.getDisclaimerDialogClass().getConstructor().newInstance() as DisclaimerDialog
    dialog.setCloseAction { onDisclaimerAccepted(this) }
    dialog.lifecycleScope.launch(Dispatchers.Default) {
        dialog.withStarted {
            currentDialog = dialog.dialog
        }
    }
    dialog.arguments = null
    dialog.show(fm, disclaimerTag)
}

private fun onDisclaimerAccepted(activity: FragmentActivity) {
    currentDialog = null
    activity.showRedEnvelopeRain()
}

/**
 * Image banner step: shows once when features are not hidden and a matching image exists;
 * otherwise, and also after it is closed, the chain goes to the roulette step.
 */
fun FragmentActivity.showImagePopup() {
    // Only images of type 7 are shown in this popup.
    val imageList = AppConfigManager.getAppConfig().imageList?.filter { it.imageType == 7 }
    if (imagePopupPending && !AppConfigManager.isFeaturesHiding() && !imageList.isNullOrEmpty()) {
        imagePopupPending = false
        val imageTag = ImageBannerDialog::class.java.simpleName
        val fragmentManager = supportFragmentManager
        val existing = fragmentManager.findFragmentByTag(imageTag)
        val imageDialog = (existing as? ImageBannerDialog)?.apply {
            if (!isVisible) {
                show(fragmentManager, imageTag)
            }
        } ?: ImageBannerDialog::class.java.getConstructor().newInstance().apply {
            arguments = null
            show(fragmentManager, imageTag)
        }
        // The filtered list is passed to the dialog whether it was reused or newly created.
        imageDialog.setImages(imageList)
        imageDialog.setCloseAction { showRouletteDialog() }
        imageDialog.setOnDismiss { clearCurrentDialog() }
        imageDialog.lifecycleScope.launch(Dispatchers.Default) {
            imageDialog.withStarted {
                currentDialog = imageDialog.dialog
            }
        }
    } else {
        showRouletteDialog()
    }
}

private fun clearCurrentDialog() {
    currentDialog = null
}

/** The login/register prompt of the chain: the login page (where the user can also register). */
fun FragmentActivity.showLoginRegister() {
    NavigationHelper.openLogin(this)
}
