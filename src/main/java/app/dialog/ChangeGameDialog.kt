/*
 * Shows a full-screen dialog that offers at most two games to switch to, titled with the current
 * game name. When the view is created, it reads the nav game list from GameConfigManager and keeps
 * only entries with ban 0, an OPEN switch status and a gameId of at least 110. It sorts them with
 * compareGames and binds the first two to button1 and button2, storing each game in its button's
 * tag. A click on either button sends the tagged game to selectListener if the user is logged in,
 * or opens login if not, and dismisses the dialog in both cases. setNowGameName must run before
 * onViewCreated for the title to use it.
 */
package app.dialog

import android.content.DialogInterface
import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import app.common.NavigationHelper
import base.BaseEditDialogFragment
import hx.BindingMode
import hx.FragmentBindingFactory
import com.bumptech.glide.Glide
import delegate.ViewBindingProperty2
import delegate.getValue
import listener.PromotionCategoryListener
import org.sytavik.wbpalmstar.uex11818.base.data.enum_.SwitchStatus
import org.sytavik.wbpalmstar.uex11818.base.data.manager.GameConfigManager
import org.sytavik.wbpalmstar.uex11818.base.data.manager.LoginManager
import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.vietnam.NavGameInfoOutput
import org.sytavik.wbpalmstar.uex11818.base.databinding.DialogChangeGameBinding
import status.FirmStatusHelper
import res.StringResources

class ChangeGameDialog : BaseEditDialogFragment() {

    private val TAG: String = ChangeGameDialog::class.java.simpleName

    /**
     * FragmentBindingFactory builds the binding in BindingMode.INFLATE with no parent container,
     * and onCreateView returns its root as the dialog's content.
     */
    private val binding: DialogChangeGameBinding by ViewBindingProperty2 { _: Fragment ->
        FragmentBindingFactory.create(this, DialogChangeGameBinding::class.java, null, false, BindingMode.INFLATE)
    }

    /**
     * refreshGames replaces this list as a whole. Only indices 0 and 1 are ever shown, so any
     * later games stay unused.
     */
    private var games = mutableListOf<NavGameInfoOutput.Game>()

    /**
     * 目前遊戲名稱
     */
    private var nowGameName: String = ""

    /**
     * 選擇遊戲Listener
     */
    private var selectListener : PromotionCategoryListener = object : PromotionCategoryListener {
        override fun onItemSelected(item: Any) {
            item.let { it }.let { it as NavGameInfoOutput.Game }.let { onGameSelected(it) }
        }

        fun onGameSelected(game: NavGameInfoOutput.Game) {}
    }

    fun setOnSelectItemListener(onSelectItemListener: PromotionCategoryListener) {
        this.selectListener = onSelectItemListener
    }

    fun setNowGameName(nowGameName: String) {
        this.nowGameName = nowGameName.toString()
    }

    private val dismissListener = View.OnClickListener { view ->
        onDismissClick(view)
    }

    private val cancelListener = View.OnClickListener { view ->
        onCloseClick(view)
    }

    /**
     * Different hot values put the higher one first, null counting as 0: hot 1 vs 0 gives 0 - 1 =
     * -1, so game1 sorts first. Equal hot values sort ascending by sort, a null sort on either
     * game counting as 0.0.
     */
    private fun compareGames(game1: NavGameInfoOutput.Game, game2: NavGameInfoOutput.Game): Int? {
        return if ((game1.hot ?: 0) == (game2.hot ?: 0)) {
            (game1.sort ?: 0.0).toDouble().compareTo(game2.sort ?: 0.0)
        } else {
            (game2.hot ?: 0) - (game1.hot ?: 0)
        }
    }

    /**
     * Returns null when there is no nav game data or its games list is null. Otherwise it keeps,
     * for example, a game with ban 0, OPEN and gameId 110, and drops one with gameId 109. A game
     * that passes the first two tests but has a null gameId throws NullPointerException at the !!
     * check.
     */
    private fun loadGames(): List<NavGameInfoOutput.Game>? {

        // A null from compareGames would count as equal here.
        val comparator = Comparator<NavGameInfoOutput.Game> { game1, game2 ->
            compareGames(game1, game2) ?: 0
        }

        return GameConfigManager.getNavGameInfoData()?.let { navGameInfoData ->
            navGameInfoData.games?.filter { game ->
                game.ban == 0 && FirmStatusHelper.getSwitchStatus(game) == SwitchStatus.OPEN && game.gameId!! >= 110
            }?.sortedWith(comparator)
        }

    }

    private fun refreshGames() {
        // A null result becomes an empty list, so bindGameButtons binds nothing and neither game
        // button gets a tag or a click listener.
        games = loadGames()?.toMutableList() ?: mutableListOf()
    }

    private fun bindTitle() {
        binding.titleTextView.text = "${nowGameName} ${getString(StringResources.changeGameTitle)}"
    }

    /**
     * With exactly one game, only button1 is bound and button2 keeps no tag or listener. Each tag
     * is set before its click listener, and the click handlers read the game back from that tag.
     */
    private fun bindGameButtons() {
        if (games.isNotEmpty()) {
            val game = games[0]
            binding.button1.tag = game
            bounceImageView(game.code, game.selfOpen)
            binding.title1TextView.text = game.name
            binding.button1.setOnClickListener { onFirstGameClick(it) }
        }
        if (games.size >= 2) {
            val game = games[1]
            binding.button2.tag = game
            bounceImageView2(game.code, game.selfOpen)
            binding.title2TextView.text = game.name
            binding.button2.setOnClickListener { onSecondGameClick(it) }
        }
    }

    private fun bindCancelButton() {
        binding.cancelButton.setOnClickListener(cancelListener)
    }

    /**
     * Back is consumed and outside touches are ignored, so only the cancel button or a game button
     * closes the dialog.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        setupWindow()
        dialog?.setCanceledOnTouchOutside(false)
        dialog?.setOnKeyListener { dialog, keyCode, event -> isBackKey(dialog, keyCode, event) }
        return binding.root
    }

    override fun onStart() {
        super.onStart()
        // The dialog window exists by the time super.onStart has run, and it is stretched to match
        // the parent in both directions.
        dialog?.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Games must load before binding, because bindGameButtons reads the games list.
        refreshGames()

        bindTitle()
        bindCancelButton()
        bindGameButtons()
    }

    private fun onCloseClick(view: View) {
        dismiss()
    }

    private fun onDismissClick(view: View) {
        dismiss()
    }

    private fun bounceImageView(code: String?, selfOpen: Int?){
        Glide.with(requireContext())
            .asBitmap()
            .load(GameConfigManager.getGameLobbyContentIcon(code,selfOpen))
            .into(binding.button1ImageView)
    }

    private fun bounceImageView2(code: String?, selfOpen: Int?){
        Glide.with(requireContext())
            .asBitmap()
            .load(GameConfigManager.getGameLobbyContentIcon(code,selfOpen))
            .into(binding.button2ImageView)
    }

    /**
     * Returning true consumes both the down and up events of the back key. All other keys return
     * false and pass on.
     */
    private fun isBackKey(dialog: DialogInterface?, keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return false
    }


    /**
     * The tag cast holds because this listener is only attached after bindGameButtons sets a Game
     * tag. When not logged in, the game is not passed on, but the dialog still dismisses.
     */
    private fun onFirstGameClick(view: View) {
        if (LoginManager.isLogin()) {
            (binding.button1.tag as NavGameInfoOutput.Game).let {
                selectListener.onItemSelected(it)
            }
        } else {
            NavigationHelper.openLogin(context)
        }
        dismiss()
    }

    /**
     * Same flow as onFirstGameClick, for the second game in the sorted list.
     */
    private fun onSecondGameClick(view: View) {
        if (LoginManager.isLogin()) {
            (binding.button2.tag as NavGameInfoOutput.Game).let {
                selectListener.onItemSelected(it)
            }
        } else {
            NavigationHelper.openLogin(context)
        }
        dismiss()
    }
}
