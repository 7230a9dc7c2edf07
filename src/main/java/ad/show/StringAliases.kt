/*
 * Gives this package's alias names for strings.StringDecoder and its Builder. Each alias is only
 * another name, so a call through any of them runs the same decode or builder method as a call on
 * StringDecoder itself.
 */
package ad.show

// The hidden-string helper under the names this package calls it by (strings.StringDecoder).
typealias StringDecoder = strings.StringDecoder
typealias MessageFormatter = strings.StringDecoder
typealias KeyFormatter = strings.StringDecoder
typealias AdFailMessage = strings.StringDecoder
typealias CounterKeyFactory = strings.StringDecoder
typealias TextEnd = strings.StringDecoder
typealias TextNumberEnd = strings.StringDecoder
typealias ActivityMessageFormatter = strings.StringDecoder
typealias AdLogger = strings.StringDecoder
typealias UserProfile = strings.StringDecoder
/**
 * The aliases from here on name StringDecoder.Builder, whose forms append and hand back the
 * builder, not a finished string.
 */
typealias StringAppender = strings.StringDecoder.Builder
typealias LogFormatter = strings.StringDecoder.Builder
typealias LogBuilder = strings.StringDecoder.Builder
typealias CountAppender = strings.StringDecoder.Builder
typealias NumberAppender = strings.StringDecoder.Builder
typealias TextPrefix = strings.StringDecoder.Builder
typealias TextNumber = strings.StringDecoder.Builder
