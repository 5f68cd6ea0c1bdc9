package org.sytavik.wbpalmstar.uex11818.base.data.local.entity

/** A sub-play's name codes: the codes (positions) whose play names are drawn in the selected colour. */
class SubPlayNameCode(val changeColorList: List<Int> = emptyList())
