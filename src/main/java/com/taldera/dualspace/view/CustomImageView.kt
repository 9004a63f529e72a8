package com.taldera.dualspace.view

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView

/** The icon of a grid cell. */
class CustomImageView(context: Context, attrs: AttributeSet?) : ImageView(context, attrs)
