/*
 * Navigation helpers that turn app actions into Android intents: service links, external URLs, the
 * home page, third-party game screens and in-app web pages. openServiceDialog chooses between a
 * toast, a direct browser open via openUrl, or a two-link dialog, and the openService* wrappers
 * only fix its flags. Game and web screens start for result with request code 0, passing the URL
 * and extras under string keys.
 */
package app.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import androidx.fragment.app.FragmentActivity;

import app.appearance.AppConfig;
import app.appearance.ThemeManager;
import app.contact.ServiceSelectDialog;
import app.contact.SpacingLayout;
import logging.AppLogger;
import res.StringResources;

import org.sytavik.wbpalmstar.uex11818.base.data.manager.AppConfigManager;
import org.sytavik.wbpalmstar.uex11818.base.data.manager.LoginManager;
import org.sytavik.wbpalmstar.uex11818.base.data.manager.UserDataManager;
import org.sytavik.wbpalmstar.uex11818.base.data.remote.base.ApiUrl;
import org.sytavik.wbpalmstar.uex11818.base.ui.common.page.WebActivity;
import org.sytavik.wbpalmstar.uex11818.base.ui.normal.game.third_game.ThirdGameActivity;

public abstract class JumpUtil {

    public static void openService(FragmentActivity fragmentManager) {
        openServiceDialog(fragmentManager, true, false);
    }

    public static void openServiceWithRegister(FragmentActivity fragmentManager, Boolean isRegister) {
        openServiceDialog(fragmentManager, isRegister, false);
    }

    /**
     * isLogin true picks the registration URL pair and false the customer-service pair; it is
     * unboxed, so null throws. No URL gives a toast, one URL opens directly, and two show the
     * dialog.
     */
    public static void openServiceDialog(FragmentActivity fragmentManager, Boolean isRegister, Boolean isLogin) {
        String url;
        String url2;
        if (isLogin) {
            url = AppConfigManager.INSTANCE.getAppConfig().getRegisterServiceUrl();
            url2 = AppConfigManager.INSTANCE.getAppConfig().getRegisterServiceUrl2();
        } else {
            url = AppConfigManager.INSTANCE.getAppConfig().getCustomerServiceUrl();
            url2 = AppConfigManager.INSTANCE.getAppConfig().getCustomerServiceUrl2();
        }
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(url2)) {
            if (TextUtils.isEmpty(url) && TextUtils.isEmpty(url2)) {
                ToastUtils.show(fragmentManager, ThemeManager.context.getString(StringResources.link_unavailable));
            } else {
                // Exactly one URL is non-empty here, so one branch always assigns target.
                String target = null;
                if (!TextUtils.isEmpty(url)) {
                    target = url;
                } else if (!TextUtils.isEmpty(url2)) {
                    target = url2;
                }
                JumpUtil.openUrl(fragmentManager, target);
            }
        } else {
            try {
                ServiceSelectDialog serviceSelectDialog = new ServiceSelectDialog();
                // The layout comes from AppConfig.serviceLayoutClass through its public
                // no-argument constructor and must be a SpacingLayout; failures here or in show
                // are only logged.
                serviceSelectDialog.setManager((SpacingLayout) AppConfig.serviceLayoutClass.getConstructor().newInstance());
                serviceSelectDialog.setServiceUrl(url);
                serviceSelectDialog.setServiceUrl2(url2);
                serviceSelectDialog.show(fragmentManager.getSupportFragmentManager(), null);
            } catch (Exception e) {
                AppLogger.tag("ToOnlineService").error("Error:" + e);
            }
        }
    }

    public static void openRegisterService(FragmentActivity fragmentManager) {
        openServiceDialog(fragmentManager, true, true);
    }

    /**
     * Any exception while parsing or starting, such as no app handling the URL, is printed and
     * shown as a link-unavailable toast.
     */
    public static void openUrl(Context context, String url) {
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtils.show(context, ThemeManager.context.getString(StringResources.link_unavailable));
        }
    }

    public static void openHomePage(Context context) {
        // Logged-in users get base URL + "/game/?token=" + their token; others get base URL +
        // "/home/".
        openUrl(context, LoginManager.INSTANCE.isLogin() ? ApiUrl.INSTANCE.getBaseUrl() + "/game/?token=" + UserDataManager.INSTANCE.getLoginData().getToken() : ApiUrl.INSTANCE.getBaseUrl() + "/home/");
    }

    public static void openThirdGame(Activity activity, String str, String firmType, String firmCode, String gameCode, Integer num) {
        Log.i("JumpUtil", "跳转到链接:" + str);
        // Anything not starting with "http" (https passes too) is thrown as a checked Exception
        // with the URL as its message, without a throws clause.
        if (!str.startsWith("http")) {
            throw sneakyThrow(new Exception(str));
        }
        Intent putExtra = new Intent(activity, ThirdGameActivity.class).putExtra("key-url", str);
        putExtra.addFlags(603979776);
        putExtra.putExtra("firm_type", firmType);
        putExtra.putExtra("firm_code", firmCode);
        putExtra.putExtra("game_code", gameCode);
        // request_orientation is added only when num is given, so the receiver sees it absent
        // rather than null.
        if (num != null) {
            putExtra.putExtra("request_orientation", num);
        }
        activity.startActivityForResult(putExtra, 0);
    }

    public static void openWebPage(Activity activity, String str, String str2) {
        Log.i("JumpUtil", "跳转到链接:" + str);
        activity.startActivityForResult(new Intent(activity, WebActivity.class).putExtra("key-url", str).putExtra("key-title", str2), 0);
    }

    public static void openWebPageWithTransition(Activity activity, String str, String str2) {
        Log.i("JumpUtil", "跳转到链接:" + str);
        activity.startActivityForResult(new Intent(activity, WebActivity.class).putExtra("key-url", str).putExtra("key-title", str2), 0);
        // Zero for both animations suppresses the transition into the activity just started.
        activity.overridePendingTransition(0, 0);
    }

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The unchecked cast is erased, so the original Throwable propagates unchanged; the return
        // type only lets callers write throw sneakyThrow(...).
        throw (T) thrown;
    }

}
