// Stand-in for the CloudTips SDK (a tipping service, not served here): start() opens nothing; it
// keeps the configuration it was started with.
package ru.cloudtips.sdk

import androidx.appcompat.app.AppCompatActivity

class CloudTipsSDK private constructor() {

    var lastConfiguration: TipsConfiguration? = null
        private set

    fun start(configuration: TipsConfiguration, activity: AppCompatActivity, requestCode: Int) {
        lastConfiguration = configuration
    }

    companion object {
        private val instance = CloudTipsSDK()

        @JvmStatic
        fun getInstance(): CloudTipsSDK = instance
    }
}
