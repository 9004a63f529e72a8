/*
 * Shows a short toast with the given text from any Context.
 */
package com.taldera.dualspace.ext

import android.content.Context
import android.widget.Toast

fun Context.showToast(text: String) = Toast.makeText(this, text, Toast.LENGTH_SHORT).show()
