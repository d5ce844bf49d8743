/*
 * Gives a Gson instance that reads objects the usual way and then fills fields left null. A type
 * adapter factory wraps Gson's own adapter for each accepted type, so writing is unchanged.
 * Reading first builds the object through that delegate, then walks its declared non-static fields
 * by reflection. Null List fields become empty lists, and null String fields whose names are in
 * requiredStrings get a fallback chosen by field name. Types from other packages are never
 * wrapped, and the fill-in only applies to objects read through this gson.
 */
package com.ralronia.app.data

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.TypeAdapter
import com.google.gson.TypeAdapterFactory
import com.google.gson.reflect.TypeToken
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonWriter
import java.lang.reflect.Modifier

object LynxJson {
    val gson: Gson = GsonBuilder()
        .registerTypeAdapterFactory(object : TypeAdapterFactory {
            override fun <T> create(gson: Gson, type: TypeToken<T>): TypeAdapter<T>? {
                val rawType = type.rawType
                val isDto = rawType.simpleName.endsWith("")
                // Per-class list fields that are also filled when the type is not treated as
                // isDto, e.g. a CallEventPage read without "events" gets an empty list.
                val optionalCollections = when (rawType.simpleName) {
                    "CallEventPage" -> setOf("events")
                    "UserEventEnvelope" -> setOf("receipts", "read_ids")
                    "LegacyPage" -> setOf("messages")
                    else -> emptySet()
                }
                // Returning null makes Gson try the next factory, so these types keep Gson's usual
                // adapter.
                if (rawType.`package`?.name != "com.ralronia.app.data" || (!isDto && optionalCollections.isEmpty())) return null
                // getDelegateAdapter skips this factory; asking gson for the adapter directly
                // would return this wrapper again and recurse.
                val delegate = gson.getDelegateAdapter(this, type)
                return object : TypeAdapter<T>() {
                    override fun write(out: JsonWriter, value: T?) = delegate.write(out, value)

                    override fun read(input: JsonReader): T? {
                        // A JSON null yields null with no fill-in.
                        val value = delegate.read(input) ?: return null
                        // declaredFields holds only the class's own fields, so superclass fields
                        // are never filled.
                        rawType.declaredFields.forEach { field ->
                            if (Modifier.isStatic(field.modifiers)) return@forEach
                            // Needed to read and set the private backing fields behind Kotlin
                            // properties.
                            field.isAccessible = true
                            // Values the JSON supplied are kept; only fields left null by a
                            // missing key or an explicit null are touched.
                            if (field.get(value) != null) return@forEach
                            if (List::class.java.isAssignableFrom(field.type) && (isDto || field.name in optionalCollections)) {
                                field.set(value, emptyList<Any?>())
                                return@forEach
                            }
                            if (isDto && field.type == String::class.java && field.name in requiredStrings) {
                                // ChatDto missing "kind" gets "direct", any other class gets
                                // "text"; a missing "role" becomes "user" and "status" becomes
                                // "published".
                                val fallback = when (field.name) {
                                    "role" -> "user"
                                    "status" -> "published"
                                    "kind" -> if (rawType == ChatDto::class.java) "direct" else "text"
                                    "chat_kind" -> "direct"
                                    else -> ""
                                }
                                field.set(value, fallback)
                            }
                        }
                        return value
                    }
                }
            }
        })
        .create()

    /**
     * Names are only checked on fields typed String, so a non-String field with a listed name is
     * left alone.
     */
    private val requiredStrings = setOf(
        "username", "display_name", "", "avatar_url", "status_text", "url", "role",
        "title", "description", "kind", "my_role", "is_private", "public_url",
        "chat_title", "chat_kind", "text", "media_url", "label", "forwarded_from",
        "local_status", "verification", "credential", "name", "status",
    )
}
