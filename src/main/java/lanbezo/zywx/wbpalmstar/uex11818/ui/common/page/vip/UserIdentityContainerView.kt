/*
 * Hosts the user identity view as a single child. In the layout editor it shows only a static
 * placeholder image read from styled attributes. At runtime it builds the concrete identity view
 * class reflectively and adds it. The level setters pass through to that view and do nothing when
 * it is absent.
 */
package lanbezo.zywx.wbpalmstar.uex11818.ui.common.page.vip

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import android.widget.ImageView

import app.appearance.AppConfig as ActivityProvider

import wm.UserIdentityStyleable

class UserIdentityContainerView @JvmOverloads constructor(
	context: Context,
	attrs: AttributeSet? = null,
	defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

	/**
	 * Only one of these two fields is set, depending on edit mode, so the other stays null.
	 */
	private var identityView: UserIdentityView? = null
	private var placeholderImage: ImageView? = null

	init {
		if (isInEditMode) {
			// The layout editor only shows a static placeholder image
			val typedArray = context.obtainStyledAttributes(
				attrs, UserIdentityStyleable.ATTRS, 0, 0
			)
			val placeholderResId = typedArray.getResourceId(
				UserIdentityStyleable.PLACEHOLDER_IMAGE, 0
			)

			// A resource id of 0 means the attribute was not given, so no placeholder is added.
			if (placeholderResId != 0) {
				val iv = ImageView(context)
				iv.setImageResource(placeholderResId)
				iv.adjustViewBounds = true
				this.addView(iv)
				this.placeholderImage = iv
			}

			// Recycled only after every attribute has been read.
			typedArray.recycle()
		} else {
			// The concrete identity view class is resolved at runtime and created reflectively
			val identityViewClz = ActivityProvider.viewClass()
			// The runtime class must declare a public constructor taking exactly (Context,
			// AttributeSet, int), with a primitive int, or the lookup fails.
			val identityViewConstructor = identityViewClz.getConstructor(
				Context::class.java,
				AttributeSet::class.java,
				Int::class.java
			)
			// The class must also be a UserIdentityView, or this cast throws.
			val identityView = identityViewConstructor.newInstance(context, attrs, defStyleAttr) as UserIdentityView
			this.addView(identityView)
			this.identityView = identityView
		}
	}

	/**
	 * Has no effect in edit mode, where identityView is never created.
	 */
	fun setUserLevel(level: Int) {
		identityView?.setUserLevel(level)
	}

	fun setUserLevelCode(levelCode: String) {
		identityView?.setUserLevelCode(levelCode)
	}
}
