package app.ads

// The hidden-string helper under the names this package calls it by (strings.StringDecoder).
typealias StringDecoder = strings.StringDecoder
typealias StringPool = strings.StringDecoder
fun sd(data: String, decryptionKey: String) = StringDecoder.decode(data, decryptionKey)
