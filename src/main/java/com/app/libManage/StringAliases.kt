package com.app.libManage

// The hidden-string helper under the name some callers write out in full.
typealias StringDecoder = strings.StringDecoder
