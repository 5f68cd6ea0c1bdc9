/*
 * Fetches the current timeline from the repository supplied by the shared AppViewModelFactory
 * instance and returns it unchanged.
 */
package org.sytavik.wbpalmstar.uex11818.base.data.service

import app.account.AppViewModelFactory
import org.sytavik.wbpalmstar.uex11818.base.data.remote.response.TimelineOutput

internal class UserMessageServiceGetUserMessage2 {

    suspend operator fun invoke(): TimelineOutput =
        AppViewModelFactory.getInstance().provideTimelineRepository().getTimeline()
}
