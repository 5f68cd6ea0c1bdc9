package org.sytavik.wbpalmstar.uex11818.base.data.remote.request

/** An agent's registration sends the same fields as a player's. */
typealias RegisterAgentInput = RegisterInput
