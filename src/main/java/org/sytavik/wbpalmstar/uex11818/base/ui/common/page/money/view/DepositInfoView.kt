/*
 * Lays out one deposit form row from XML attributes and lets pages set its content and click
 * handlers.
 */
package org.sytavik.wbpalmstar.uex11818.base.ui.common.page.money.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout
import androidx.core.view.isVisible
import com.fuzh.vnsx3.vnsxv3.R
import com.fuzh.vnsx3.vnsxv3.databinding.ViewDepositInfoBinding

/**
 * A row of the deposit form: a title, its content (payee, account, code …) and, when a handler is
 * set, a copy/QR button and an icon.
 */
class DepositInfoView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : LinearLayout(context, attrs) {

    /**
     * The layout is attached to this view, which lays its children out side by side.
     */
    private val binding = ViewDepositInfoBinding.inflate(LayoutInflater.from(context), this, true)

    init {
        orientation = HORIZONTAL
        // The title, left and right texts come from the DepositInfoView attributes; the typed
        // array is recycled once they are read.
        context.obtainStyledAttributes(attrs, R.styleable.DepositInfoView).apply {
            binding.tvInfoTitle.text = getString(R.styleable.DepositInfoView_infoTitle)
            binding.tvInfoLeft.text = getString(R.styleable.DepositInfoView_leftText)
            binding.tvInfoRight.text = getString(R.styleable.DepositInfoView_rightText)
            recycle()
        }
    }

    /**
     * The content currently shown, as set by setInfoContext; the crypto page copies it.
     */
    val infoContext: CharSequence
        get() = binding.tvInfoContent.text

    fun setInfoContext(text: CharSequence?) {
        // Null shows empty content.
        binding.tvInfoContent.text = text ?: ""
    }

    fun setOnLeftTextClick(onClick: () -> Unit) {
        // Setting a handler also makes the left text visible; the right text and icon setters do
        // the same.
        binding.tvInfoLeft.isVisible = true
        binding.tvInfoLeft.setOnClickListener { onClick() }
    }

    fun setOnRightTextClick(onClick: () -> Unit) {
        binding.tvInfoRight.isVisible = true
        binding.tvInfoRight.setOnClickListener { onClick() }
    }

    fun setOnIconClick(onClick: () -> Unit) {
        binding.ivInfoIcon.isVisible = true
        binding.ivInfoIcon.setOnClickListener { onClick() }
    }

    fun setOnContentClick(onClick: () -> Unit) {
        binding.tvInfoContent.setOnClickListener { onClick() }
    }
}
