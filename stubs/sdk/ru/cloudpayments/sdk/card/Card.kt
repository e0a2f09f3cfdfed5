// Stands in for the CloudPayments card SDK (ru.cloudpayments.sdk.card.Card), which no registry
// serves: the card rules it checks by (Luhn number, MM/YY not past) and a cryptogram built from
// the input. It charges nothing.
package ru.cloudpayments.sdk.card

import java.util.Base64
import java.util.Calendar

class Card {
    companion object {
        @JvmStatic
        fun isValidNumber(number: String?): Boolean {
            val digits = number.orEmpty().filter { it.isDigit() }
            if (digits.length !in 13..19) return false
            val sum = digits.reversed().mapIndexed { index, digitChar ->
                val digit = digitChar - '0'
                if (index % 2 == 1) (digit * 2).let { if (it > 9) it - 9 else it } else digit
            }.sum()
            return sum % 10 == 0
        }

        @JvmStatic
        fun isValidExpDate(date: String?): Boolean {
            val parts = date.orEmpty().split("/")
            val month = parts.getOrNull(0)?.toIntOrNull() ?: return false
            val year = parts.getOrNull(1)?.takeIf { it.length == 2 }?.toIntOrNull() ?: return false
            if (month !in 1..12) return false
            val now = Calendar.getInstance()
            val current = (now[Calendar.YEAR] % 100) * 12 + now[Calendar.MONTH] + 1
            return year * 12 + month >= current
        }

        /** The card's data for the payment gateway: here the input, encoded with the key named. */
        @JvmStatic
        fun cardCryptogram(number: String, date: String, cvv: String, publicKey: String): String? {
            if (!isValidNumber(number) || !isValidExpDate(date) || cvv.isEmpty()) return null
            val plain = "${number.filter { it.isDigit() }}@${date.replace("/", "")}@$cvv@$publicKey"
            return Base64.getEncoder().encodeToString(plain.toByteArray())
        }
    }
}
