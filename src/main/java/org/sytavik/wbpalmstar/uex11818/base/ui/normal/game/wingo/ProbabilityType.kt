package org.sytavik.wbpalmstar.uex11818.base.ui.normal.game.wingo

/** How often a Wingo number came out lately: among the most (HOT), the least (COLD), or neither. */
enum class ProbabilityType { HOT, COLD, IDLE }
