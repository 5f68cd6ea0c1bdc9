package games

import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import app.account.AppViewModelFactory
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.robolectric.Robolectric
import org.sytavik.wbpalmstar.uex11818.base.data.manager.GameConfigManager
import org.sytavik.wbpalmstar.uex11818.base.model.repository.IndexRepository
import org.sytavik.wbpalmstar.uex11818.base.model.repository.StaticDataRepository
import testsupport.App
import testsupport.AppRule

/** What the games tests share: the game catalogue as the home page loads it, and a page hosting a game fragment. */
object Games {

    /** The home index's third-party catalogue and each firm's games, kept where the home view model keeps them. */
    fun loadCatalogue() = runBlocking(Dispatchers.IO) {
        val factory = AppViewModelFactory.instance()
        val index = factory.provide(IndexRepository::class.java).getIndexAll()
        val info = index.data?.thirdGamesInfo ?: error("no thirdGamesInfo in the home index")
        val dicts = factory.provide(StaticDataRepository::class.java).thirdDictData(info.thirdDictVersion ?: "")
        GameConfigManager.setThirdGameData(info)
        info.thirdDictMap = dicts.mapValues { it.value.orEmpty() }
    }

    /** [fragment] with [args] shown in a page of its own (the home page lays these over its content). */
    fun <F : Fragment> show(rule: AppRule, fragment: F, args: Bundle = Bundle()): F {
        val controller = Robolectric.buildActivity(AppCompatActivity::class.java).setup()
        rule.controllers += controller
        fragment.arguments = args
        controller.get().supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        App.idle()
        return fragment
    }

    /** The texts the rows of [list] show now. */
    fun rows(list: RecyclerView): List<String> {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 4000)
        return App.texts(list)
    }
}
