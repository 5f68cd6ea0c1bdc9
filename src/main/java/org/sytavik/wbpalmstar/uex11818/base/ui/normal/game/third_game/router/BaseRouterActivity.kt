package org.sytavik.wbpalmstar.uex11818.base.ui.normal.game.third_game.router

import app.base.BaseActivity

/**
 * The base of the router pages a third-party game opens over itself (ThirdGameActivity's menu
 * button): back home, deposit, withdraw, customer service, or close to return to the game.
 */
abstract class BaseRouterActivity : BaseActivity()
