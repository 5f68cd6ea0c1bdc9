package org.sytavik.wbpalmstar.uex11818.base.data.remote.request.chat

/** A request body of the API; the screen that sends it fills the fields it needs. */
class RewardFollowBetInput
