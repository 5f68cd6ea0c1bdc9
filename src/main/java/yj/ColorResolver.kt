package yj

/** The by-name resource helper under the name that these screens use. */
typealias ColorResolver = fx.ResourceUtils
