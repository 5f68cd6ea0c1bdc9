/*
 * Holds the attribute array and placeholderImage index for reading UserIdentityContainerView's
 * styled attributes.
 */
package wm

import com.fuzh.vnsx3.vnsxv3.R

/**
 * Styleable ids of UserIdentityContainerView.
 */
object UserIdentityStyleable {
    @JvmField val ATTRS: IntArray = R.styleable.UserIdentityContainerView
    const val PLACEHOLDER_IMAGE = R.styleable.UserIdentityContainerView_placeholderImage
}
