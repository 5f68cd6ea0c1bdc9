package wingo

import org.sytavik.wbpalmstar.uex11818.base.ui.normal.game.wingo.ProbabilityType

/** A Wingo number with how often it came out in the recent draws, and its hot/cold tag. */
data class TagItem(val number: String, val type: ProbabilityType, val frequency: Int)
