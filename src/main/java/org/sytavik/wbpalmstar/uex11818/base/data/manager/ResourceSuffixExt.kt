@file:JvmName("ResourceSuffixExt")

package org.sytavik.wbpalmstar.uex11818.base.data.manager

/* The same rules as ResourceSuffix.kt, called on the name. */

fun String.addAppearanceSuffix(): String = addAppearanceSuffix(this)

fun String.addAppearanceSuffixWithNoFilter(): String = addAppearanceSuffixWithNoFilter(this)

fun String.addSkinColorSuffix(): String = addSkinColorSuffix(this)

fun String.addSkinColorSuffixWithNoFilter(): String = addSkinColorSuffixWithNoFilter(this)

fun String.addLanguageCode(): String = addLanguageCode(this)

/** A label followed by a colon, e.g. "Amount:". */
fun String.addColon(): String = "$this:"
