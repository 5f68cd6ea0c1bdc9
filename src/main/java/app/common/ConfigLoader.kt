/*
 * Reads bundled text assets, such as play rules, game-rule HTML and game and category
 * configurations, and returns each one's content as a single string. Locale-specific files are
 * chosen from a LocaleType that defaults to AppConfigManager's current language. Every asset
 * getter goes through readAsset, which joins the lines and turns read errors into a partial or
 * empty string instead of throwing. readFile and readContent do the same job for files on disk.
 */
package app.common

import android.content.Context
import java.io.BufferedReader
import java.io.File
import java.io.FileInputStream
import java.io.IOException
import java.io.InputStreamReader
import java.util.Locale
import org.sytavik.wbpalmstar.uex11818.base.data.enum_.LocaleType
import org.sytavik.wbpalmstar.uex11818.base.data.manager.AppConfigManager

object ConfigLoader {

    fun getPlayRulesJson(context: Context,
                         type: LocaleType = AppConfigManager.getLangCode(context)): String{
        // CN, TH and EN each have their own file; any other LocaleType falls back to
        // PlayRules.json with no suffix.
        val path = when(type){
            LocaleType.CN -> "PlayRules_cn.json"
            LocaleType.TH -> "PlayRules_th.json"
            LocaleType.EN -> "PlayRules_en.json"
            else -> "PlayRules.json"
        }
        val json = readAsset(context, path)
        return json
    }

    fun getCssRules(context: Context): String{
        return readAsset(context, "game_rules/css.html", null)
    }

    /**
     * get game play rule html file
     */
    fun getGameRulesHtml(
        context: Context,
        type: LocaleType = AppConfigManager.getLangCode(context)
    ): String {
        // Any type other than CN, TH or EN reads from the vi directory, i.e.
        // game_rules/vi/GDL2SRule.html.
        val directoryName = when (type) {
            LocaleType.CN -> "cn"
            LocaleType.TH -> "th"
            LocaleType.EN -> "en"
            else -> "vi"
        }
        return readAsset(context, "game_rules/${directoryName}/GDL2SRule.html", null)
    }

    fun getPlayRuleHtml(context: Context, name: String): String{
        return readAsset(context, "CNGames/play_rule/${name}.html",)
    }

    fun getGameConfig(context: Context, cateCode: String): String{
        // Locale.ROOT keeps the lowercased name independent of the device locale, e.g. cateCode
        // "ABC" reads game_config/abc.json.
        return readAsset(context, "game_config/${cateCode.lowercase(Locale.ROOT)}.json")
    }

    fun getGameLivePrizeInfo(context: Context): String{
        return readAsset(context, "GameLivePrizeInfo.json")
    }

    fun getInterestPlayConfig(context: Context): String{
        return readAsset(context, "InterestPlayConfig.json")
    }

    fun getQuickYlConfig(context: Context): String{
        return readAsset(context, "QuickYLconfig.json")
    }


    /*--------------------- 越南游戏 ---------------------*/
    fun getVietnamCategoryConfig(context: Context): String {
        return readAsset(context, "GameVietnamCategoryConfig.json")
    }

    /*--------------------- 菲律宾游戏 ---------------------*/
    fun getPhilippinesCategoryConfig(context: Context): String {
        return readAsset(context, "GamePhilippinesCategoryConfig.json")
    }

    fun getPhPrizeInfo(context: Context): String {
        return readAsset(context, "PhilippinesGames/PhPrizeInfo.json")
    }

    fun getPhLocalPlayMenuForBetInfo(context: Context): String {
        return readAsset(context, "PhilippinesGames/PhLocalPlayMenuForBetInfo.json")
    }

    // charsetName is not used; assets are read with the default charset
    private fun readAsset(context: Context, path: String, charsetName: String? = null): String {
        // readLine strips line terminators and nothing is appended between lines, so an asset with
        // the lines "{" and "}" comes back as "{}".
        val str = StringBuilder()
        try {
            val `is` = context.assets.open(path)
            val br = BufferedReader(InputStreamReader(`is`))
            br.use {
                var tmp: String?
                while (br.readLine().also { tmp = it } != null) {
                    str.append(tmp)
                }
            }
        } catch (e: IOException) {
            // If open fails, for example on a missing asset, the result is ""; a failure mid-read
            // returns the text read so far. Callers must handle both cases.
            e.printStackTrace()
        }
        return str.toString()
    }

    /**
     * Same line joining and error handling as readAsset, but reading a File with the platform
     * default charset.
     */
    fun readFile(file: File): String {
        val str = StringBuilder()
        try {
            val `is` = FileInputStream(file)
            val br = BufferedReader(InputStreamReader(`is`))
            br.use {
                var tmp: String?
                while (br.readLine().also { tmp = it } != null) {
                    str.append(tmp)
                }
            }
        } catch (e: IOException) {
            e.printStackTrace()
        }
        return str.toString()
    }

    /** The text of [file] (a downloaded configuration), or "" when it cannot be read. */
    fun readContent(file: File): String = try {
        // Unlike readFile, readText keeps line breaks and decodes as UTF-8.
        file.readText()
    } catch (e: IOException) {
        ""
    }
}
