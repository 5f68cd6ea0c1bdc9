package display

/** The factor that turns the design's dp sizes into pixels on this screen. */
fun scaleRatio(): Float = DensityUtils.density()
