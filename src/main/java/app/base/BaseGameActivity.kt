package app.base

/**
 * The base of the game screens (lottery betting, mini games, third-party games): the home popups
 * stay away while one of them is in front.
 */
abstract class BaseGameActivity : BaseActivity()
