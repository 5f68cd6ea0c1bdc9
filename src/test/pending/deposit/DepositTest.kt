// A method of deposit.DepositTest set aside (not compiled): it goes back into that class, beside its helpers, once it passes.
    // Pending: after the Home tab's "Menu" button is tapped, the quick deposit entry does not show (02:15 run).
    @Test
    fun quickDepositFromTheHomeButtonMakesTheOrder() {
        AccountSupport.logIn(app.backend)
        val main = app.launchToMain()
        App.waitUntil("the home button") { text(R.string.home_fab_menu) in App.screenTexts(main) }
        App.click(main, text(R.string.home_fab_menu))
        App.waitUntil("the quick deposit entry") { text(R.string.home_fab_quick_deposit) in App.screenTexts(main) }
        App.click(main, text(R.string.home_fab_quick_deposit))
        App.waitUntil("the easypay channels") { App.dialogs().any { it.findViewById<android.view.View>(R.id.fast_payment_input) != null } }
        val dialog = App.dialogs().last()

        dialog.findViewById<PaymentInputView>(R.id.fast_payment_input).editText.setText("100")
        dialog.findViewById<android.view.View>(R.id.btn_fast_submit).performClick()
        App.waitUntil("the order") { user().records("deposit").isNotEmpty() }
        val order = user().records("deposit").single()
        assertEquals(listOf("201", 100.0), listOf(order["rechCfgId"], order["rechMoney"]))
    }
