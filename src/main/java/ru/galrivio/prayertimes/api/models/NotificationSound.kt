/*
 * Models a notification sound option as a parcelable value and provides five ready-made options in
 * the companion object. The sound's type decides how it is shown: getBitmap picks a drawable icon,
 * or for Adhan sounds draws the country's emoji flag, and getDetail builds text only for Adhan
 * sounds. Localized text comes from maps keyed by language tag, with the "default" key as the
 * fallback. Adhan entries must have a countryCode, because both the icon and the detail line read
 * it.
 */
package ru.galrivio.prayertimes.api.models

import android.content.res.Resources
import android.os.Parcelable
import androidx.core.content.res.ResourcesCompat
import androidx.core.graphics.drawable.toBitmap
import java.util.Locale
import kotlinx.parcelize.Parcelize
import ru.galrivio.prayertimes.R
import ru.galrivio.prayertimes.internal.notifications.presentation.util.getEmojiFlag
import ru.galrivio.prayertimes.internal.notifications.presentation.util.toBitmap
import ru.galrivio.prayertimes.internal.notifications.presentation.util.toUri

/**
 * Being a data class, two instances with equal fields compare equal, so the companion entries can
 * be matched by value after a parcel round trip.
 */
@Parcelize
data class NotificationSound(
    val id: String,
    val name: Map<String, String>,
    val type: NotificationSoundType,
    val countryCode: String? = null,
    val detail: Map<String, String>? = null,
    val fajrTimeRange: List<Double>? = null,
    val uri: String? = null
): Parcelable {
    /**
     * The when covers every NotificationSoundType branch, so a new type added to the enum will
     * fail to compile here until it gets an icon; requireNotNull throws IllegalArgumentException
     * if a drawable cannot be loaded.
     */
    fun getBitmap(resources: Resources) = when (type) {
        NotificationSoundType.Disabled -> requireNotNull(ResourcesCompat.getDrawable(resources, R.drawable.ic_notification_sound_disabled, null)).toBitmap()
        NotificationSoundType.Silent -> requireNotNull(ResourcesCompat.getDrawable(resources, R.drawable.ic_notification_sound_silent, null)).toBitmap()
        NotificationSoundType.Default, NotificationSoundType.Alarm -> requireNotNull(ResourcesCompat.getDrawable(resources, R.drawable.ic_notification_sound_enabled, null)).toBitmap()
        // Adhan sounds have no drawable; the flag emoji built from countryCode (for example "KW")
        // is rendered to a bitmap, and a null countryCode throws IllegalArgumentException.
        NotificationSoundType.Adhan -> requireNotNull(this.countryCode).getEmojiFlag().toBitmap(30f, 30f, 18f, resources)
    }

    /**
     * Looks up the exact tag first, then "default"; for example getName("nl") on misharyRashid has
     * no "nl" key and so returns the "default" value. It throws Resources.NotFoundException only
     * when neither key exists.
     */
    fun getName(languageTag: String): String {
        return this.name[languageTag]
            ?: this.name["default"]
            ?: throw Resources.NotFoundException("NotificationSound.getName() not found default name")
    }

    /**
     * Only Adhan sounds produce detail text; every other type returns null, even when a detail map
     * is set.
     */
    fun getDetail(languageTag: String): String? = when (this.type) {
        NotificationSoundType.Disabled -> null
        NotificationSoundType.Silent -> null
        NotificationSoundType.Default -> null
        NotificationSoundType.Adhan -> (this.detail?.get(languageTag) ?: this.detail?.get("default"))
            .let { detail -> "${Locale("", this.countryCode).displayName}${if (detail != null) ", $detail" else ""}" }
        NotificationSoundType.Alarm -> null
    }

    /**
     * Shared predefined options; each id is unique among them, and every name map includes a
     * "default" key, so getName never throws for these.
     */
    companion object {
        val disabled = NotificationSound(
            id = "Disabled",
            name = mapOf("default" to "Disabled", "ar" to "مُعطّل", "av" to "Синабуна", "az" to "Söndürülüb", "ckb" to "كوژاوەتەوە", "en" to "Disabled", "id" to "Dinonaktifkan", "kaa" to "Óshirilgen", "kaa-Cyrl" to "Өширилген", "kk" to "Өшірулі", "lez" to "Хкуднава", "nl" to "Uitgeschakeld", "ru" to "Выключено", "tg" to "Хомӯш", "tr" to "Devre dışı", "tt" to "Сүнгән", "uk" to "Вимкнено", "ur" to "ڈِسیبل", "uz" to "Ochirildi", "uz-Cyrl" to "Ўчирилди", "vi" to "Tắt rồi", "zh-Hans" to "禁用"),
            type = NotificationSoundType.Disabled,
        )

        val silent = NotificationSound(
            id = "Silent",
            name = mapOf("default" to "Silent", "ar" to "صامت", "av" to "ГӀодоцараб", "az" to "Səssiz", "ckb" to "بێ دەنگی", "en" to "Silent", "id" to "Senyap", "kaa" to "Dawıssız", "kaa-Cyrl" to "Даўыссыз", "kk" to "Үнсіз", "lez" to "Сес авачиз", "nl" to "Stil", "ru" to "Без звука", "tg" to "Хомӯш", "tr" to "Sessiz", "tt" to "Тавышсыз", "uk" to "Без звуку", "ur" to "سائلنٹ", "uz" to "Ovozsiz", "uz-Cyrl" to "Овозсиз", "vi" to "Chế độ im lặng", "zh-Hans" to "静音"),
            type = NotificationSoundType.Silent,
        )

        /**
         * Disabled and Silent carry no uri; this entry and the ones below point at bundled raw
         * resources converted with toUri.
         */
        val default = NotificationSound(
            id = "Default",
            name = mapOf("default" to "Default", "ar" to "افتراضي", "av" to "ТӀоцебе чӀезабураб", "az" to "Standart", "ckb" to "وەک بنەڕەتی خۆی", "en" to "Default", "id" to "Bawaan", "kaa" to "Bastan ornatılǵan", "kaa-Cyrl" to "Бастан орнатылған", "kk" to "Әдепкі", "lez" to "Затlни тавуна, кисна", "nl" to "Standaard", "ru" to "По умолчанию", "tg" to "Ҳолати оддӣ", "tr" to "Varsayılan", "tt" to "Гадәттәгечә", "uk" to "За умовчанням", "ur" to "ڈيفالٹ", "uz" to "Oddiy holat", "uz-Cyrl" to "Оддий холат", "vi" to "Vỡ nợ", "zh-Hans" to "默认"),
            type = NotificationSoundType.Default,
            uri = R.raw.nota.toUri()
        )

        /**
         * Typed as Alarm, so getBitmap shows the same enabled icon as Default and getDetail
         * returns null.
         */
        val longSonar = NotificationSound(
            id = "Long_Sonar",
            name = mapOf("default" to "Long sonar", "ar" to "سونر طويل", "av" to "Халатаб сонар", "az" to "Uzun sonar", "ckb" to "سۆناری درێژ", "en" to "Long sonar", "id" to "Sonar panjang", "kaa" to "Uzın sonar", "kaa-Cyrl" to "Узын сонар", "kk" to "Ұзын сонар", "lez" to "Яргъи ван", "nl" to "Lange sonar", "ru" to "Длинный сонар", "tg" to "Сонари дароз", "tr" to "Uzun sonar", "tt" to "Озын тавыш", "uk" to "Довгий сонар", "ur" to "طویل سونر", "uz" to "Uzun sonar tovushi", "uz-Cyrl" to "Узун сонар товуши", "vi" to "Sonar dài", "zh-Hans" to "长声纳"),
            type = NotificationSoundType.Alarm,
            uri = R.raw.sonar.toUri()
        )

        val misharyRashid = NotificationSound(
            id = "Mishary_Rashid_Alafasy",
            name = mapOf("default" to "Mishary Rashid Alafasy", "av" to "Мишари Рашид Аль-Афаси", "kaa-Cyrl" to "Мишари Рашид Аль-Афаси", "kk" to "Мишари Рашид Аль-Афаси", "lez" to "Мишари Рашид Аль-Афаси", "ru" to "Мишари Рашид Аль-Афаси", "tg" to "Мишари Рашид Аль-Афаси", "uk" to "Мишари Рашид Аль-Афаси", "uz-Cyrl" to "Мишари Рашид Аль-Афаси"),
            type = NotificationSoundType.Adhan,
            countryCode = "KW",
            fajrTimeRange = listOf(124.0, 149.7),
            uri = R.raw.mishary_rashid_fajr.toUri()
        )

        /**
         * The only predefined entry with a detail map, so it is the only one whose getDetail text
         * adds a region after the country name.
         */
        val muhammadNabi = NotificationSound(
            id = "Muhammad-Nabi",
            name = mapOf("default" to "Buttaev Muhammad-Nabi", "av" to "Буттаев Мухаммад-Наби", "kaa-Cyrl" to "Мухаммад-Наби", "kk" to "Буттаев Мухаммад-Наби", "lez" to "Буттаев Мухаммад-Наби", "ru" to "Буттаев Мухаммад-Наби", "tg" to "Буттаев Мухаммад-Наби", "uk" to "Буттаев Мухаммад-Наби", "uz-Cyrl" to "Буттаев Мухаммад-Наби"),
            type = NotificationSoundType.Adhan,
            countryCode = "RU",
            detail = mapOf("default" to "Dagestan", "av" to "Дагестан", "kaa-Cyrl" to "Дагестан", "kk" to "Дагестан", "lez" to "Дагестан", "ru" to "Дагестан", "tg" to "Дагестан", "uk" to "Дагестан", "uz-Cyrl" to "Дагестан"),
            fajrTimeRange = listOf(213.8, 244.7),
            uri = R.raw.muhammad_nabi_fajr.toUri()
        )
    }
}
