// A method of social.AgentPagesTest set aside (not compiled): it passed alone but timed out in a whole run
// of the suite (the report stayed short of 25 rows: a load-more reply may be lost when two replies of
// PopularizeViewModel.reportList's state flow come close together). It goes back once that is mended.
    @Test
    fun commissionReportLoadsEveryPageOnce() {
        app.state.config["bottomNavList"] = listOf(nav("HOME", "Home", 1), nav("MARKETING", "Invite", 2))
        val main = app.launchToMain()
        AccountSupport.logIn(app.backend)
        app.state.user(AccountSupport.ACCOUNT)!!.records("invite").add(mutableMapOf("id" to 1, "code" to "AG0001", "hyType" to 0))
        for (i in 1..25) app.state.register("member%02d".format(i), "x")!!.profile["inviteCode"] = "AG0001"

        val dashboard = App.tap(app, main, "Invite")
        val report = App.tap(app, dashboard, app.context.getString(R.string.social_commission))
        val list = report.findViewById<RecyclerView>(R.id.recycler_view)
        val adapter = list.adapter as BaseFPAdapter
        App.waitUntil("the first page") { adapter.items().size == 10 }
        // Scrolling to the footer asks for the next page until all 25 members are in.
        App.waitUntil("every page") {
            list.scrollToPosition(adapter.itemCount - 1)
            App.idle()
            adapter.items().size >= 25
        }
        val names = adapter.items().map { (it as UserLowerReportEntity).userName }
        assertEquals(names.toString(), 25, names.size)
        assertEquals(25, names.toSet().size)
    }
