/*
 * A Gson adapter that writes and reads dates as text in the pattern below, with Locale.US, so the
 * device language does not change the format.
 */
package ru.obterel.android.network.util

import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.google.gson.stream.JsonWriter
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Dates as the backend writes them: "yyyy-MM-dd HH:mm:ss".
 */
class DateTypeAdapter : TypeAdapter<Date>() {

    /**
     * Builds a new formatter per call, because SimpleDateFormat is not thread-safe.
     */
    private fun format() = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US)

    override fun write(out: JsonWriter, value: Date?) {
        if (value == null) out.nullValue() else out.value(format().format(value))
    }

    override fun read(reader: JsonReader): Date? {
        if (reader.peek() == JsonToken.NULL) {
            reader.nextNull()
            return null
        }
        val text = reader.nextString()
        // A JSON null and an empty string both read as null. Text that does not match the pattern
        // throws ParseException.
        return if (text.isEmpty()) null else format().parse(text)
    }
}
