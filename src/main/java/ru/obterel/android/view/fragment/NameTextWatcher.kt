/*
 * Connects the name input to the presenter. After every edit it turns off regNameLayout's error
 * and passes the whole current text to presenter.setName. The two earlier callbacks do nothing.
 */
package ru.obterel.android.view.fragment

import android.text.Editable
import android.text.TextWatcher
import ru.obterel.android.databinding.FragmentBonusRegistrationBinding

internal class NameTextWatcher(private val binding: FragmentBonusRegistrationBinding, private val fragment: RegistrationBonusFragment) : TextWatcher {
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
    override fun afterTextChanged(text: Editable?) {
        with(binding) {
            regNameLayout.isErrorEnabled = false
            fragment.presenter.setName(
                name = text.toString()
            )
        }
    }
}
