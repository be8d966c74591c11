package ru.galrivio.prayertimes.api

/**
 * Аналитический сервис для PrayerTimeSdk.
 * 
 * Позволяет опционально интегрировать аналитику
 * и получать события от SDK.
 */
public interface PrayerTimeAnalyticsService {
    /**
     * Логирует событие с опциональными свойствами.
     * 
     * @param event название события
     * @param properties дополнительные свойства события
     */
    public fun logEvent(event: String, properties: List<Pair<String, Any?>>? = null)
    
    /**
     * Устанавливает свойства пользователя.
     * 
     * @param properties свойства пользователя
     */
    public fun setUserProperties(properties: List<Pair<String, Any?>>)
    
    /**
     * Логирует нефатальное исключение.
     * 
     * @param t исключение
     */
    public fun nonFatal(t: Throwable)
    
    /**
     * Логирует критическую ошибку/краш.
     * 
     * @param message сообщение об ошибке
     */
    public fun crashLog(message: String)
}
