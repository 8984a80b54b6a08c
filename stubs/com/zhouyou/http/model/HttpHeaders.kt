// Stand-in for com.zhouyou:rxeasyhttp's HttpHeaders (not served here): an ordered header map.
package com.zhouyou.http.model

class HttpHeaders {
    val headersMap = LinkedHashMap<String, String>()

    fun put(key: String, value: String) {
        headersMap[key] = value
    }

    fun remove(key: String) {
        headersMap.remove(key)
    }

    fun put(headers: HttpHeaders) {
        headersMap.putAll(headers.headersMap)
    }
}
