package org.sytavik.wbpalmstar.uex11818.ui.chat

/** The group room's menu: its host is told when the bet entry is tapped. */
interface ChatMenuView {

    interface Listener {
        fun onBetClick()
    }
}
