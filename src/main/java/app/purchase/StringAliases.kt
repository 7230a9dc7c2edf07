package app.purchase

// The hidden-string helper under the names this package calls it by (strings.StringDecoder).
typealias StringDecryptor = strings.StringDecoder
typealias OooO00o = strings.StringDecoder
typealias OooO0O0 = strings.StringDecoder
