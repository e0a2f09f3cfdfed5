/*
 * Hosts the courier-position screen for one order: start() puts the order number into the
 * launching intent as an extra, and onCreate reads it back and has the router navigate to that
 * screen. Pause and resume are forwarded to pauseResumeHandler().
 */
package ru.obterel.android

import android.content.Context
import android.content.Intent
import android.os.Bundle

import ru.obterel.android.view.base.BaseActivity

class CourierPositionActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Open the courier screen only on first creation, not after a restore
        if (savedInstanceState == null) {
            // orEmpty turns a missing extra into an empty string, so navigation still happens
            // without an order number.
            router().navigateTo(Screens.courierPosition(intent.getStringExtra(ARG_ORDER_NUMBER).orEmpty()))
        }
    }

    override fun onPause() {
        pauseResumeHandler().pause()
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        pauseResumeHandler().resume()
    }

    companion object {
        private const val ARG_ORDER_NUMBER = "ARG_ORDER_NUMBER"

        fun start(context: Context, orderNumber: String) {
            val intent = Intent(context, CourierPositionActivity::class.java)
            intent.putExtra(ARG_ORDER_NUMBER, orderNumber)
            context.startActivity(intent)
        }
    }
}
