/*
 * Lets the user pick a day, an hour and a five-minute slot at or after a minimum date, in the time
 * zone from its arguments, and reports the choice as Result values on an observable. setupPickers
 * reads the bundle built by newArguments, sets up three NumberPickers and installs listeners. When
 * the first day is chosen, those listeners tie the hour and minute lower bounds to minDate, and
 * every change relabels the submit button. The host moves the dialog between states through
 * showLoading, updateButton, showDates and hideLoading. selectDate applies one of the alternative
 * times offered by showDates. Picker values are offset by one so that day value 0 can mean no
 * date.
 */
package app.datetimepicker

import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.widget.NumberPicker
import base.BaseDialogFragment
import base.viewBinding
import extensions.hide
import extensions.show
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import io.reactivex.subjects.PublishSubject
import java.util.Calendar
import java.util.Date
import java.util.Formatter
import java.util.Locale
import java.util.TimeZone
import java.util.concurrent.TimeUnit
import kotlin.math.abs
import ru.obterel.android.R
import ru.obterel.android.databinding.ComponentDateTimePickerBinding
import util.DateFormatter
import util.DateFormatter.DateTimeFormat
import util.DateUtils

/**
 * minDate and initialDate are lateinit and set only in setupPickers, so the listeners,
 * computeSelectedDate and the public update methods must not run before onViewCreated.
 */
class DateTimePickerDialog : BaseDialogFragment() {
    private val binding by viewBinding(ComponentDateTimePickerBinding::bind)

    private var disposable: Disposable? = null
    private lateinit var minDate: Date
    private lateinit var initialDate: Date
    /**
     * Alternative times last passed to showDates; the before and after buttons hand them to
     * selectDate.
     */
    private var pendingBefore: Date? = null
    private var pendingAfter: Date? = null
    private var delivery = false
    /**
     * Read once from the arguments; when it is null, every Calendar built here falls back to the
     * fixed GMT+05:00 zone.
     */
    private val timeZone = lazy {
        arguments?.getString(ARG_TIME_ZONE)
    }
    private val timeZoneId: String?
        get() = timeZone.value

    private val dayMillis = TimeUnit.DAYS.toMillis(1)

    /**
     * A PublishSubject delivers only events emitted after subscription, and it is completed in
     * onStop, so later onNext calls reach no one.
     */
    private val resultSubject: PublishSubject<Result> = PublishSubject.create()
    val results: Observable<Result>
        get() = resultSubject

    /**
     * Starts from minDate and adds the day offset, then replaces only hour and minute, so
     * minDate's seconds and milliseconds carry over. Example: minDate D 14:37:20 with day value 2,
     * hour value 11 and minute value 4 gives D+1 10:15:20. With day value 1, hour 15 and minute 8,
     * it gives 14:35:20, which is before minDate, so the difference is negative and the result is
     * null.
     */
    private val computeSelectedDate: Date?
        get() {
            val daysIndex = binding.dayPicker.value
            if (daysIndex == 0) {
                return Date(0) // clearing
            }
            val daysOffset = daysIndex - 1
            val hours = binding.hourPicker.value - 1
            val minutes = binding.minutePicker.value - 1
            val calendar = Calendar.getInstance(TimeZone.getTimeZone(timeZoneId ?: "GMT+05:00"))
            calendar.time = minDate
            // Adding to DAY_OF_YEAR rolls over into the next month or year, so day value 30 still
            // yields a valid date.
            calendar.add(Calendar.DAY_OF_YEAR, daysOffset)
            calendar[Calendar.HOUR_OF_DAY] = hours
            calendar[Calendar.MINUTE] = minutes * 5
            return if (calendar.time == minDate ||
                calendar.time.time - minDate.time < 60_000L) {
                // less than a minute after the minimal date -> nothing to select
                null
            } else {
                calendar.time
            }
        }

    private fun submitResult() {
        // time is null when the selection is too close to minDate, and Date(0) when "no date" is
        // chosen. The button confirms the time, which closes the dialog once it is accepted.
        resultSubject.onNext(Result(Result.Action.CONFIRM_IGNORE, computeSelectedDate, initialDate))
    }

    /**
     * Both dates are cut to midnight in the display zone and the absolute difference is divided by
     * 24 hours, so the order of the arguments does not matter.
     */
    private fun daysBetween(date1: Date, date2: Date): Int {
        val cal = Calendar.getInstance(TimeZone.getTimeZone(timeZoneId ?: "GMT+05:00"))
        val cal2 = Calendar.getInstance(TimeZone.getTimeZone(timeZoneId ?: "GMT+05:00"))
        cal.time = date1
        cal2.time = date2
        val clearTimeOfDay: (Calendar) -> Unit = {
            it[Calendar.HOUR_OF_DAY] = 0
            it[Calendar.MINUTE] = 0
            it[Calendar.SECOND] = 0
            it[Calendar.MILLISECOND] = 0
        }
        clearTimeOfDay(cal)
        clearTimeOfDay(cal2)
        return (abs(cal.timeInMillis - cal2.timeInMillis) / TimeUnit.DAYS.toMillis(1)).toInt()
    }

    private fun Date.getAs24Hour() = DateFormatter.format(DateTimeFormat.TIME_24H, this, timeZoneId)

    private fun Date.hourOfDay(): Int {
        val cal = Calendar.getInstance(TimeZone.getTimeZone(timeZoneId ?: "GMT+05:00"))
        cal.time = this
        return cal[Calendar.HOUR_OF_DAY]
    }

    private fun Date.minuteOfHour(): Int {
        val cal = Calendar.getInstance(TimeZone.getTimeZone(timeZoneId ?: "GMT+05:00"))
        cal.time = this
        return cal[Calendar.MINUTE]
    }

    /**
     * Day value N labels the date minDate plus N - 1 whole days. Value 0 is the "no date" entry,
     * and value 1 gets a fixed label when minDate is today.
     */
    private val formatDayLabel: (Int) -> String
        get() = { daysIndex ->
            when (daysIndex) {
                0 -> getString(R.string.no_date)
                1 -> {
                    if (DateUtils.isToday(minDate, timeZoneId)) {
                        "Сегодня"
                    } else {
                        // same label as for the other days
                        val newDate = Date(minDate.time + (daysIndex - 1) * dayMillis)
                        DateFormatter.format(
                            DateTimeFormat.DATE_DAY_SHORT_MONTH,
                            newDate, timeZoneId
                        )
                    }
                }
                else -> DateFormatter.format(DateTimeFormat.DATE_DAY_SHORT_MONTH,
                    Date(minDate.time + (daysIndex - 1) * dayMillis), timeZoneId)
            }
        }

    /**
     * Null gives an empty label. Otherwise the weekday date and the 24-hour time are merged
     * through the string resource, and the first letter is capitalized.
     */
    private val formatDateLabel: (Date?) -> String
        get() = { date ->
            if (date == null) {
                ""
            } else {
                val time = date.getAs24Hour()
                getString(R.string.dialog_address_time_format,
                    DateFormatter.format(DateTimeFormat.DATE_DAY_OF_WEEK_DAY_FULL_MONTH, date, timeZoneId),
                    time)
                    .replaceFirstChar { if (it.isLowerCase()) it.titlecase(Locale.ROOT) else it.toString() }
            }
        }

    /**
     * The before/after buttons only call this while their date is non-null, because showDates
     * hides them otherwise. The minute is rounded down to the 5-minute grid, so 10:13 becomes
     * value 3 (10:10). Setting a value does not call the pickers' listeners, so they are called
     * here, to set the hour and minute bounds of the new day and hour before their values.
     */
    private fun selectDate(date: Date?) {
        val calendar = Calendar.getInstance(TimeZone.getTimeZone(timeZoneId ?: "GMT+05:00"))
        calendar.time = date
        // The day is set first, and its listener resets the hour bounds. The hour is set next, and
        // its listener resets the minute bound, so each value is checked against limits that fit
        // the chosen day and hour.
        binding.dayPicker.value = daysBetween(date!!, minDate) + 1
        dayListener.onValueChange(binding.dayPicker, 0, binding.dayPicker.value)
        binding.hourPicker.value = calendar[Calendar.HOUR_OF_DAY] + 1
        hourListener.onValueChange(binding.hourPicker, 0, binding.hourPicker.value)
        binding.minutePicker.value = calendar[Calendar.MINUTE] /5 + 1
        updateButton(computeSelectedDate, null)
        // Emits UPDATE so the host can check the new selection before the user confirms it.
        resultSubject.onNext(Result(Result.Action.UPDATE, computeSelectedDate, initialDate))
    }

    private fun setupPickers() {
        val arguments = arguments ?: throw IllegalArgumentException(
            "Minimal and initial dates are not installed!")
        // A missing minimum means now, and a missing initial date reads as 0, meaning none.
        minDate = Date(arguments.getLong(ARG_MIN_DATE, Date().time))
        initialDate = Date(arguments.getLong(ARG_INITIAL_DATE, 0))
        // The initial date is shown only when it is at least a minute after minDate; otherwise the
        // pickers open at minDate.
        val minInitialDate = if (initialDate.time == 0L || initialDate == minDate || initialDate.time - minDate.time < 60_000L) {
            minDate
        } else initialDate
        delivery = arguments.getBoolean(ARG_IS_DELIVERY)
        val hall = arguments.getBoolean(ARG_IS_HALL)
        val isTodaySelected = minInitialDate.isSameDayAs(minDate)
        val sameHour = minInitialDate.hourOfDay() == minDate.hourOfDay()

        binding.apply {
            // Only hall mode allows value 0, the "no date" entry.
            if (hall) {
                dayPicker.minValue = 0
            } else {
                dayPicker.minValue = 1
            }
            // Values 1 to 30 cover minDate's day and the 29 days after it.
            dayPicker.maxValue = 30
            dayPicker.setFormatter(NumberPicker.Formatter(formatDayLabel))
            dayPicker.value = daysBetween(minInitialDate, minDate) + 1
            dayPicker.descendantFocusability = NumberPicker.FOCUS_BLOCK_DESCENDANTS
            dayPicker.wrapSelectorWheel = false
            dayPicker.setOnValueChangedListener(dayListener)
            // On minDate's day, earlier hours are cut off: for minDate 14:37 the minimum is 15,
            // which shows 14.
            hourPicker.minValue = if (isTodaySelected) minDate.hourOfDay() + 1 else 1
            hourPicker.maxValue = 24
            hourPicker.setFormatter(hourFormatter)
            hourPicker.descendantFocusability = NumberPicker.FOCUS_BLOCK_DESCENDANTS
            hourPicker.wrapSelectorWheel = false
            hourPicker.setOnValueChangedListener(hourListener)
            hourPicker.value = minInitialDate.hourOfDay() + 1
            // For minDate 14:37 in the same hour, the minimum is 37 / 5 + 1 = 8, which shows 35.
            // That slot still yields null from computeSelectedDate because it lies before minDate.
            minutePicker.minValue = if (isTodaySelected && sameHour) minDate.minuteOfHour() / 5 + 1 else 1
            minutePicker.maxValue = 12
            minutePicker.setFormatter(minuteFormatter)
            minutePicker.descendantFocusability = NumberPicker.FOCUS_BLOCK_DESCENDANTS
            minutePicker.wrapSelectorWheel = false
            minutePicker.setOnValueChangedListener(minuteListener)
            minutePicker.value = minInitialDate.minuteOfHour() / 5 + 1

            binding.datePickerDateBefore.setOnClickListener { selectDate(pendingBefore) }
            binding.datePickerDateAfter.setOnClickListener { selectDate(pendingAfter) }

            updateButton(minInitialDate, null)
        }
    }

    private fun Date.isSameDayAs(date: Date): Boolean {
        val cal1 = Calendar.getInstance(TimeZone.getTimeZone(timeZoneId ?: "GMT+05:00"))
        cal1.time = this
        val cal2 = Calendar.getInstance(TimeZone.getTimeZone(timeZoneId ?: "GMT+05:00"))
        cal2.time = date
        return cal1[Calendar.YEAR] == cal2[Calendar.YEAR] &&
                cal1[Calendar.DAY_OF_YEAR] == cal2[Calendar.DAY_OF_YEAR]
    }

    fun showLoading() {
        binding.datePickerErrorLayout.hide()
        binding.submitButton.isEnabled = false
        binding.submitButton.setLoading(true)
    }

    /**
     * A message is shown only when time is null. Otherwise the label comes from the time, or from
     * minDate when both are null. Every branch hides the error and progress views and enables the
     * button.
     */
    fun updateButton(time: Date?, timeMessage: String?) {
        binding.apply {
            if (time == null && timeMessage != null) {
                submitButton.setText(timeMessage)
            } else if (time != null) {
                submitButton.setText(formatDateLabel(time))
            } else {
                submitButton.setText(formatDateLabel(minDate))
            }
            datePickerErrorLayout.hide()
            datePickerProgress.hide()
            submitButton.isEnabled = true
        }
    }

    /**
     * Shows the alternatives layout and disables submitting until the user picks one. The after
     * button is hidden when it repeats the before time.
     */
    fun showDates(before: Date?, after: Date?) {
        binding.apply {
            datePickerErrorLayout.show()
            datePickerProgress.hide()
            submitButton.isEnabled = false
            pendingBefore = before
            pendingAfter = after
            if (before != null) {
                binding.datePickerDateBefore.show()
                binding.datePickerDateBefore.text = before.getAs24Hour()
            } else {
                binding.datePickerDateBefore.hide()
            }
            if (after != null && after != before) {
                binding.datePickerDateAfter.show()
                binding.datePickerDateAfter.text = after.getAs24Hour()
            } else {
                binding.datePickerDateAfter.hide()
            }
        }
    }

    fun hideLoading() {
        with(binding) {
            submitButton.setLoading(false)
        }
    }

    override val layoutId: Int = R.layout.component_date_time_picker

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.submitButton.setOnClickListener { submitResult() }
        // Returning true for the back key consumes both its down and up events, so back cannot
        // dismiss the dialog.
        dialog?.setOnKeyListener { _, keyCode, _ -> keyCode == KeyEvent.KEYCODE_BACK }
        setupPickers()
    }

    /**
     * Completing the subject ends every subscriber's stream. dismissAllowingStateLoss is used
     * because the state may already be saved at this point.
     */
    override fun onStop() {
        disposable?.dispose()
        resultSubject.onComplete()
        super.onStop()
        dismissAllowingStateLoss()
    }

    /**
     * NumberPicker.setMinValue raises the current value when it falls below the new minimum. The
     * hour minimum is therefore set before the minute bound reads hourPicker.value. For day 0,
     * minimums drop to 0 first so that value 0 is in range; hour and minute then collapse to one
     * blank entry, and computeSelectedDate returns Date(0).
     */
    private val dayListener = NumberPicker.OnValueChangeListener { _, _, newVal ->
        when (newVal) {
            0 -> {
                binding.hourPicker.setFormatter(blankFormatter)
                binding.hourPicker.minValue = 0
                binding.hourPicker.value = 0
                binding.hourPicker.maxValue = 0
                binding.minutePicker.setFormatter(blankFormatter)
                binding.minutePicker.minValue = 0
                binding.minutePicker.value = 0
                binding.minutePicker.maxValue = 0
            }
            1 -> {
                binding.hourPicker.isEnabled = true
                binding.hourPicker.setFormatter(hourFormatter)
                binding.hourPicker.minValue = minDate.hourOfDay() + 1
                binding.hourPicker.maxValue = 24
                binding.minutePicker.isEnabled = true
                binding.minutePicker.setFormatter(minuteFormatter)
                binding.minutePicker.minValue =
                    if (minDate.hourOfDay() == binding.hourPicker.value - 1) minDate.minuteOfHour() / 5 + 1
                    else 1
                binding.minutePicker.maxValue = 12
            }
            else -> {
                binding.hourPicker.isEnabled = true
                binding.hourPicker.setFormatter(hourFormatter)
                binding.minutePicker.isEnabled = true
                binding.minutePicker.setFormatter(minuteFormatter)
                binding.hourPicker.minValue = 1
                binding.minutePicker.minValue = 1
                binding.hourPicker.maxValue = 24
                binding.minutePicker.maxValue = 12
            }
        }
        updateButton(computeSelectedDate, null)
    }

    /**
     * The minute limit applies only on the first day and in minDate's hour. With minDate 14:37,
     * hour value 15 sets the minimum to 8, and any other hour sets it to 1.
     */
    private val hourListener = NumberPicker.OnValueChangeListener { _, _, newVal ->
        binding.minutePicker.minValue =
            if (binding.dayPicker.value == 1) {
                if (newVal - 1 == minDate.hourOfDay()) minDate.minuteOfHour() / 5 + 1
                else 1
            } else 1
        updateButton(computeSelectedDate, null)
    }

    private val minuteListener = NumberPicker.OnValueChangeListener { _, _, _ ->
        updateButton(computeSelectedDate, null)
    }

    /**
     * time is null when the selection is too close to minDate, Date(0) when no date is chosen, and
     * the picked date otherwise.
     */
    class Result(
        val action: Action,
        val time: Date?,
        val initialDate: Date?
    ) {
        enum class Action {
            UPDATE,
            CONFIRM_REMOVE,
            CONFIRM_IGNORE
        }
    }

    companion object {
        private const val ARG_MIN_DATE = "min_date"
        private const val ARG_INITIAL_DATE = "initial_date"
        private const val ARG_IS_DELIVERY = "delivery"
        private const val ARG_IS_HALL = "hall"
        private const val ARG_TIME_ZONE = "display_time_zone"

        /**
         * Null dates are not stored, so setupPickers reads its defaults instead. isRestaurant is
         * stored under the hall key.
         */
        fun newArguments(minDate: Date?, initialDate: Date?, delivery: Boolean, isRestaurant: Boolean, displayTimeZone: String?) = Bundle().apply {
            minDate?.let { date -> putLong(ARG_MIN_DATE, date.time) }
            initialDate?.let { date -> putLong(ARG_INITIAL_DATE, date.time) }
            putBoolean(ARG_IS_DELIVERY, delivery)
            putBoolean(ARG_IS_HALL, isRestaurant)
            putString(ARG_TIME_ZONE, displayTimeZone)
        }

        // Picker value N shows hour N - 1; value 0 is blank
        private val hourFormatter = object : NumberPicker.Formatter {
            private val builder = StringBuilder()
            private val formatter = Formatter(builder, Locale.US)
            private val args = arrayOfNulls<Any>(1)

            // Reuses one builder, cleared on each call, and pads to two digits: value 11 shows
            // "10".
            override fun format(value: Int): String {
                if (value == 0) {
                    return "  "
                }
                args[0] = value - 1
                builder.delete(0, builder.length)
                formatter.format("%02d", *args)
                return formatter.toString()
            }
        }

        // Picker value N shows minute (N - 1) * 5; value 0 is blank
        private val minuteFormatter = object : NumberPicker.Formatter {
            private val builder = StringBuilder()
            private val formatter = Formatter(builder, Locale.US)
            private val args = arrayOfNulls<Any>(1)

            // Value 4 shows (4 - 1) * 5 = "15", and value 12 shows "55".
            override fun format(value: Int): String {
                if (value == 0) {
                    return "  "
                }
                args[0] = (value - 1) * 5
                builder.delete(0, builder.length)
                formatter.format("%02d", *args)
                return formatter.toString()
            }
        }
        /**
         * Two spaces, the same blank used for value 0 in the other formatters.
         */
        private val blankFormatter: NumberPicker.Formatter =
            NumberPicker.Formatter { "  " }
    }
}
