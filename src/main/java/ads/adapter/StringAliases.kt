package ads.adapter

// The hidden-string helper under the name this package calls it by.
typealias StringDecoder = strings.StringDecoder
