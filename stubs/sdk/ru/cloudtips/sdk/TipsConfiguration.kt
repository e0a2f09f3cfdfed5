// Stand-in for the CloudTips SDK's settings (a tipping service, not served here).
package ru.cloudtips.sdk

class TipsConfiguration(val tipsData: TipsData, val testMode: Boolean)
