/*
 * Connects the email input to the presenter. Only afterTextChanged acts, once per edit, and the
 * two earlier TextWatcher callbacks are left empty.
 */
package ru.obterel.android.view.fragment

import android.text.Editable
import android.text.TextWatcher
import ru.obterel.android.databinding.FragmentBonusRegistrationBinding

// Сбрасывает ошибку поля email и передаёт введённый текст в презентер
internal class EmailTextWatcher(private val binding: FragmentBonusRegistrationBinding, private val fragment: RegistrationBonusFragment) : TextWatcher {
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
    override fun afterTextChanged(text: Editable?) {
        with(binding) {
            // Turning the error off also hides any "required" text or error state set earlier, so
            // it clears on the first edit after validation.
            regEmailLayout.isErrorEnabled = false
            fragment.presenter.setEmail(
                email = text.toString()
            )
        }
    }
}
