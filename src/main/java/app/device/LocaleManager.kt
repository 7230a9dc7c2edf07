/*
 * Applies the app's per-app language through AppCompatDelegate and records the choice in
 * MmkvStorage. setLocale has three outcomes. An unsupported tag and the currentLocaleTag both
 * clear the override, so the app follows the system locales. Any other supported tag is stored and
 * applied.
 */
package app.device

import strings.StringDecoder
import ad.callbacks.StringAppender
import ad.callbacks.StringBuilderResolver
import androidx.appcompat.app.AppCompatDelegate
import androidx.core.os.LocaleListCompat

object LocaleManager {
    /**
     * A fixed value decoded once. Choosing it resets to the system locales instead of forcing this
     * tag.
     */
    @JvmField
    val currentLocaleTag = StringDecoder.decode("", "")
    /**
     * Tags are matched by exact string equality, so a tag differing only in case or separator
     * counts as unsupported.
     */
    @JvmField
    val supportedLocales = listOf(
        StringDecoder.decode("", ""),
        StringDecoder.decode("", ""),
        StringDecoder.decode("", ""),
        StringDecoder.decode("", ""),
        StringDecoder.decode("", ""),
        StringDecoder.decode("", "")
    )

    /**
     * Each branch writes storage before changing the application locales, so the saved value
     * matches what is applied.
     */
    fun setLocale(languageTag: String) {
        if (!supportedLocales.contains(languageTag)) {
            AppLogger.logDebugWithTag(
                AppLogger.tag,
                StringBuilderResolver.resolve("", "", StringAppender.append("", "", StringBuilder(), languageTag))
            )
            MmkvStorage.putString(StringDecoder.decode("", ""), "")
            AppCompatDelegate.setApplicationLocales(LocaleListCompat.getEmptyLocaleList())
        } else if (currentLocaleTag == languageTag) {
            MmkvStorage.putString(StringDecoder.decode("", ""), "")
            AppCompatDelegate.setApplicationLocales(LocaleListCompat.getEmptyLocaleList())
        } else {
            MmkvStorage.putString(StringDecoder.decode("", ""), languageTag)
            AppCompatDelegate.setApplicationLocales(LocaleListCompat.forLanguageTags(languageTag))
        }
    }
}
