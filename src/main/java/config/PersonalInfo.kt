package config

import android.app.Activity
import org.sytavik.wbpalmstar.uex11818.base.ui.normal.mine.my_profile.MineProfileActivity

/** The page a quest's "personal information" redirect opens. */
fun personalInfoActivityClass(): Class<out Activity> = MineProfileActivity::class.java
