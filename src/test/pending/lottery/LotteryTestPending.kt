// Methods of lottery.LotteryTest set aside (not compiled): each passed alone but timed out in a whole run
// of the suite (the Wingo draw show's hot/cold tags; the refused bet's confirm dialog). They go back into
// LotteryTest once they pass reliably there.
    /**
     * [App.waitUntil] with the main looper's clock kept up with real time: the Wingo draw show times its
     * steps on the main thread (it holds the statistics back while it plays, then hides itself).
     */
    private fun waitLive(what: String, timeoutMs: Long = App.TIMEOUT, condition: () -> Boolean) {
        var last = System.currentTimeMillis()
        App.waitUntil(what, timeoutMs) {
            val now = System.currentTimeMillis()
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(now - last))
            last = now
            condition()
        }
    }


    @Test
    fun wingoShowsTheDrawingOverlayThenTheResultAndTagsTheHotAndColdNumbers() {
        // a short period, with room after each draw for the draw show (about 3 s) before the next turn closes
        period("wingo1m", 12, close = 3)
        val (_, page) = openGame("wingo1m")

        // the first turn that closes with the page open: the drawing overlay runs with its number, then its draw shows
        val overlay = page.findViewById<View>(R.id.wingoContainer)
        waitLive("the drawing overlay", timeoutMs = 30_000) { overlay.visibility == View.VISIBLE }
        val drawn = App.texts(overlay).mapNotNull { LotteryRoutes.turnOf(game("wingo1m"), it) }.single()
        App.waitUntil("the draw", timeoutMs = 15_000) { text(page, R.id.tvLastTurn) == shown(drawn.turnNum) }
        assertEquals(listOf(LotteryRoutes.draw(lottery, drawn).first().toString()), App.texts(page.findViewById(R.id.llLastNumbers)))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4))
        assertEquals(View.GONE, overlay.visibility)

        // hot and cold: the two numbers drawn most and least often in the last 20 draws (up to the last one shown)
        val tags = page.findViewById<RecyclerView>(R.id.rvProbability)
        fun counts(): List<Map.Entry<Int, Int>> {
            val last20 = mutableListOf<Int>()
            var t = LotteryRoutes.turnOf(game("wingo1m"), text(page, R.id.tvLastTurn).replace("-", "")) ?: return emptyList()
            repeat(20) {
                last20 += LotteryRoutes.draw(lottery, t).first()
                t = LotteryRoutes.turnAt(game("wingo1m"), t.start - 1)
            }
            return (0..9).associateWith { n -> last20.count { it == n } }.entries.sortedByDescending { it.value }
        }
        var counts = counts()
        waitLive("the hot and cold tags") {
            counts = counts()
            counts.size == 10 && tags.childCount == 10 && (0..9).all { n -> text(tags.getChildAt(n), R.id.tvCount) == counts.first { it.key == n }.value.toString() }
        }
        val hot = counts.take(2).map { it.key.toString() }
        val hotTagged = (0..9).filter { tags.getChildAt(it).findViewById<View>(R.id.ivTag).visibility == View.VISIBLE }.map { it.toString() }
        assertTrue("$hotTagged should hold $hot", hotTagged.containsAll(hot))
    }

    @Test
    fun betsTheServerRefusesShowItsMessage() {
        period("wingo1m", 3600)
        val (main, page) = openGame("wingo1m", balance = 50.0)
        tapIn(plays(page), "7")
        tapIn(page, "Bet")
        App.waitUntil("the confirm dialog") { "Confirm bet" in App.dialogTexts() }
        // the game closes its current turn before the bet reaches the server
        synchronized(app.state) { game("wingo1m").closeSeconds = 3600 }
        App.click(main, "Confirm")
        val refusal = "Betting on turn ${turn("wingo1m").turnNum} has closed"
        App.waitUntil("the refusal") { refusal in App.dialogTexts() }
        assertEquals(50.0, synchronized(app.state) { user().balance }, 0.001)
    }
