package org.sytavik.wbpalmstar.uex11818.base.ui.normal.game.third_game.colorgame

import app.base.BaseGameActivity

/** The base of the colour game's screens; the home popups never show over one. */
abstract class ColorGameActivity : BaseGameActivity()
