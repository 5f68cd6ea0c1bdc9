package config

import androidx.fragment.app.DialogFragment
import promotion.InviteFriendDialog

/** The invite dialog the roulette page builds by reflection: (isAgent, promoteAppSort, promotionLink). */
fun inviteFriendDialogClass(): Class<out DialogFragment> = InviteFriendDialog::class.java
