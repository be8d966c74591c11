package ru.galrivio.prayertimes.internal.data.repository

import com.google.gson.reflect.TypeToken
import ru.galrivio.prayertimes.api.models.NotificationParam
import ru.galrivio.prayertimes.api.models.TimeNames

/**
 * Обёртка для указания типа данных для сериализации
 */
internal class NotificationParamsMapType : TypeToken<Map<TimeNames, NotificationParam>>()
