/*
 * Lets code in this package reach the one string helper, and its nested Builder, under many names.
 * Every alias here is only another name, so a call through any of them runs the same method.
 */
package ad.callbacks

import strings.StringDecoder

// The hidden-string helper under the names this package calls it by (strings.StringDecoder).
typealias StringWithSuffix = StringDecoder
typealias AdTracker = StringDecoder
typealias StringBuilderResolver = StringDecoder
typealias IntBuilder = StringDecoder
typealias TextKey = StringDecoder
typealias TextEnd = StringDecoder
typealias TextCountEnd = StringDecoder
typealias OooO00o = StringDecoder
typealias OooO0o_2 = StringDecoder
typealias OooOo00_2 = StringDecoder
/**
 * From here down the aliases name StringDecoder.Builder, whose forms append and hand back the
 * builder itself rather than a string.
 */
typealias StringAppender = StringDecoder.Builder
typealias IntAppender = StringDecoder.Builder
typealias TextPrefix = StringDecoder.Builder
typealias TextCount = StringDecoder.Builder
typealias OooO_2 = StringDecoder.Builder
typealias OooO0OO_2 = StringDecoder.Builder
