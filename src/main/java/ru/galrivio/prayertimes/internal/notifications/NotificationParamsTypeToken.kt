/*
 * Captures the generic Map<TimeNames, NotificationParam> type so the stored map can be
 * deserialized.
 */
package ru.galrivio.prayertimes.internal.notifications

import com.google.gson.reflect.TypeToken
import ru.galrivio.prayertimes.api.models.NotificationParam
import ru.galrivio.prayertimes.api.models.TimeNames

internal class NotificationParamsTypeToken : TypeToken<Map<TimeNames, NotificationParam>>()
