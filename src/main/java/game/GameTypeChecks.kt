package game

/** The lottery categories whose plays the app names itself (from their category codes). */
object GameTypeChecks {
    private val supported = setOf("wingo", "ssc", "ydh", "k3")

    fun isSupportedCate(cateCode: String?): Boolean = cateCode in supported
}
