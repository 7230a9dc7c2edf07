package app.strategy

// The hidden-string helper under the names this package calls it by (strings.StringDecoder).
typealias StringDecoder = strings.StringDecoder
typealias MessageFormatter = strings.StringDecoder
typealias MessageBuilder = strings.StringDecoder.Builder
