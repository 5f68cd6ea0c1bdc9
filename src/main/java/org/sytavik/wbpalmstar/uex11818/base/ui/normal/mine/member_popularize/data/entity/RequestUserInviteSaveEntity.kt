package org.sytavik.wbpalmstar.uex11818.base.ui.normal.mine.member_popularize.data.entity

/** A request body of the API; the screen that sends it fills the fields it needs. */
class RequestUserInviteSaveEntity
