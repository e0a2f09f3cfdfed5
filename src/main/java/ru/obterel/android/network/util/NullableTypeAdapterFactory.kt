/*
 * Wraps the adapter that Gson would otherwise pick for each non-String type. A STRING token is
 * read first: empty text becomes null, and other text goes to that adapter as a JSON primitive.
 * Writing is passed through unchanged.
 */
package ru.obterel.android.network.util

import com.google.gson.Gson
import com.google.gson.TypeAdapter
import com.google.gson.TypeAdapterFactory
import com.google.gson.reflect.TypeToken
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.google.gson.stream.JsonWriter

/**
 * Reads an empty string as null for every type but String: the backend sends "" for a missing
 * number or object.
 */
class NullableTypeAdapterFactory : TypeAdapterFactory {
    override fun <T> create(gson: Gson, type: TypeToken<T>): TypeAdapter<T>? {
        // Returning null leaves strings to Gson's own adapter, so an empty string stays "".
        if (type.rawType == String::class.java) return null
        // Takes the next adapter after this factory, so the wrapper does not wrap itself.
        val delegate = gson.getDelegateAdapter(this, type)
        return object : TypeAdapter<T>() {
            override fun write(out: JsonWriter, value: T?) = delegate.write(out, value)

            override fun read(reader: JsonReader): T? {
                if (reader.peek() == JsonToken.STRING) {
                    val text = reader.nextString()
                    // Non-empty text is rebuilt as a JSON primitive for the delegate. For an Int,
                    // "12" gives 12.
                    return if (text.isEmpty()) null else delegate.fromJsonTree(com.google.gson.JsonPrimitive(text))
                }
                // Any other token, numbers and objects included, goes to the delegate unchanged.
                return delegate.read(reader)
            }
        }
    }
}
