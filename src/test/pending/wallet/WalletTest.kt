// A method of wallet.WalletTest set aside (not compiled): it goes back into that class, beside its helpers, once it passes.
    // Pending (02:15 run): BankActivity shows "Set your real name before adding a withdrawal account." and no card
    // (the backend's myList has it); with the backend profile "fullName" seeded the card still did not show (02:20 run):
    // find where BankActivity reads the real name and when it lists the cards.
    @Test
    fun aBankCardDeletedWithTheFundPasswordIsGone() {
        seedUser()
        val cards = App.tap(app, openFundTab(), text(R.string.money_menu_bank_cards))
        assertTrue(App.describe(cards), cards is BankActivity)
        val deleteIcon = { App.find(cards.window.decorView) { it.id == R.id.iv_delete } }
        App.waitUntil("the card") { deleteIcon() != null }

        deleteIcon()!!.performClick()
        App.waitUntil("the fund password dialog") { App.dialogs().any { it.findViewById<EditText>(R.id.et_pwd) != null } }
        App.dialogs().last().findViewById<EditText>(R.id.et_pwd).setText("246810")
        App.dialogs().last().findViewById<android.view.View>(R.id.btn_confirm).performClick()
        App.waitUntil("the card gone") { user().records("uwAccount").isEmpty() && deleteIcon() == null }
    }
