package org.sytavik.wbpalmstar.uex11818.base.data.remote.response

/** The answer to an account-name check: success when the account already exists. */
class CheckExistAccountOutput : BaseOutput()
