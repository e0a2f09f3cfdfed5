// Stand-in for the CloudTips SDK's receiver data (a tipping service, not served here).
package ru.cloudtips.sdk

class TipsData(val phone: String?, val userName: String?, val partnerId: String?)
