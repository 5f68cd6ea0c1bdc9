package org.sytavik.wbpalmstar.uex11818.base.ui.normal.game.bet.funny

import app.base.BaseGameActivity

/** The base of the "funny" (mini) games' screens; the home popups never show over one. */
abstract class NavFunnyGameActivity : BaseGameActivity()
