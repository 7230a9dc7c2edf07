package ads

// The hidden-string helper under the names this package calls it by (strings.StringDecoder).
typealias StringDecoder = strings.StringDecoder
typealias StringCipher = strings.StringDecoder
