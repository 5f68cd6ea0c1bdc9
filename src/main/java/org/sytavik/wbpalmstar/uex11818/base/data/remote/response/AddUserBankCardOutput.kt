package org.sytavik.wbpalmstar.uex11818.base.data.remote.response

/** The answer to adding (or editing) a withdrawal account. */
class AddUserBankCardOutput : BaseOutput()
