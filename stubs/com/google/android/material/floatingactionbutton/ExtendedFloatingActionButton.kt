// Stand-in for Material Components: a Button whose collapsed form shows only its start icon.
package com.google.android.material.floatingactionbutton

import android.content.Context
import android.util.AttributeSet
import android.widget.Button

open class ExtendedFloatingActionButton(context: Context, attrs: AttributeSet? = null) : Button(context, attrs) {
    private val iconSize get() = compoundDrawablesRelative[0]?.intrinsicWidth ?: 0

    // Collapsed, the icon keeps the smaller side padding on both sides.
    val collapsedSize get() = minOf(paddingStart, paddingEnd) * 2 + iconSize

    val collapsedPadding get() = (collapsedSize - iconSize) / 2
}
