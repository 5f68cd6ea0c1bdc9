package yj

/** The image loader under the name that these screens use. */
typealias ImageLoadUtils = fx.ImageLoader
