/*
 * Adds the agent guide fragment over the main screen's content view and checks its check and note
 * texts in their set order. Texts other than the six expected strings are ignored.
 */
package social

import androidx.fragment.app.FragmentActivity
import app.ui.agentinfo.AgentInfoHelperFragment
import com.fuzh.vnsx3.vnsxv3.R
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import testsupport.App
import testsupport.AppRule

/** The agent guide (nothing in the app shows it yet, so the test does): its checks and notes in order. */
@RunWith(RobolectricTestRunner::class)
class AgentInfoHelperTest {

    @get:Rule
    val app = AppRule()

    @Test
    fun listsTheChecksAndNotesInOrder() {
        val main = app.launchToMain() as FragmentActivity
        val fragment = AgentInfoHelperFragment()
        // `commitNow` attaches the fragment at once, so its view exists when `requireView` is
        // called below.
        main.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment, AgentInfoHelperFragment.TAG).commitNow()
        App.idle()
        val expected = listOf(
            R.string.agent_info_checked_first, R.string.agent_info_note_first, R.string.agent_info_checked_second,
            R.string.agent_info_note_second, R.string.agent_info_checked_third, R.string.agent_info_note_last,
        ).map { app.context.getString(it) }
        // Filtering the on-screen texts to the expected ones keeps their on-screen order, so a
        // missing, repeated or swapped text fails while other labels do not count.
        assertEquals(expected, App.texts(fragment.requireView()).filter { it in expected })
    }
}
