/*
 * Collects view ids under the names the screens look views up by or give to fragment containers.
 * Many entries are aliases, and two names holding one id find the same view.
 */
package res

import com.fuzh.vnsx3.vnsxv3.R

/**
 * View ids that the screens look up or give to fragment containers.
 */
object IdResources {
    const val vip_receive_rewards_fcv = R.id.vip_receive_rewards_fcv
    const val drawer_container = R.id.drawer_container
    /**
     * dy through UO map to the ids written beside them. If a layout id is renamed, its entry here
     * stops compiling.
     */
    const val dy = R.id.item_container
    const val HW = R.id.tv_time
    const val WV = R.id.tv_status
    const val dQ = R.id.tv_amount
    const val eQ = R.id.tv_type
    const val U1 = R.id.tv_fee
    const val V30 = R.id.divider
    const val AR = R.id.tv_convert_amount
    const val AX = R.id.tv_firm_out
    const val zX = R.id.tv_firm_in
    const val Am = R.id.iv_empty_icon
    const val UO = R.id.tv_footer_message
    const val fcvTop = R.id.fcv_top
    const val fcvLevel = R.id.fcv_level
    const val container = R.id.container
    /**
     * fragment_container and fragmentContainer are one id, as are dialog_container and sw.
     */
    const val fragment_container = R.id.fragment_container
    const val fragmentContainer = R.id.fragment_container
    const val dialog_container = R.id.dialog_container
    const val sw = R.id.dialog_container
    const val content_container = R.id.content_container
    /**
     * skin_fragment_container and skinFragmentContainer are one id, as are menu_container and
     * menuContainer.
     */
    const val skin_fragment_container = R.id.skin_fragment_container
    const val skinFragmentContainer = R.id.skin_fragment_container
    const val menu_container = R.id.menu_container
    const val menuContainer = R.id.menu_container
    /**
     * tip_fragment_container and tipContainer are different ids despite the close names.
     */
    const val tip_fragment_container = R.id.tip_fragment_container
    const val tipContainer = R.id.tip_container
    const val drawer_fragment_container = R.id.drawer_fragment_container
    const val money_container = R.id.money_container
    const val drawerMenuContainer = R.id.drawer_menu_container
    /**
     * ResDimen.slideMenuContainer holds this same id. drawerMenuContainer and
     * drawer_fragment_container are other ids.
     */
    const val menuFragmentContainer = R.id.menu_fragment_container
    const val layoutGameItem = R.id.layout_game_item
    const val ivGameIcon = R.id.iv_game_icon
    const val tvGameName = R.id.tv_game_name
    const val fragment_commission = R.id.fragment_commission
    const val tv_load_more = R.id.tv_load_more
    const val tv_user_name = R.id.tv_user_name
    const val tv_commission = R.id.tv_commission
    /**
     * rootView, imageView and textView are generic ids, so they match a view in any layout that
     * declares the same id.
     */
    const val rootView = R.id.root_view
    const val imageView = R.id.image_view
    const val textView = R.id.text_view
    const val iv_banner = R.id.iv_banner
    const val spinnerText = R.id.spinner_text
    const val tv_bet_content = R.id.tv_bet_content
    const val rv_bet_content = R.id.rv_bet_content
    const val tv_html_text = R.id.tv_html_text
    const val ivIcon = R.id.iv_icon
    const val tvLabel = R.id.tv_label
}
