// Stand-in for the CloudPayments SDK's keyboard helper (the SDK is not served by Maven Central):
// hides the soft keyboard as the SDK's helper does.
@file:JvmName("Keyboard")

package ru.cloudpayments.sdk.util

import android.app.Activity
import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager

fun hideKeyboard(activity: Activity) {
    val view = activity.currentFocus ?: View(activity)
    (activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
        .hideSoftInputFromWindow(view.windowToken, 0)
}

@JvmName("hideKeyboardOf")
fun Activity.hideKeyboard() = hideKeyboard(this)
