// Stand-in for com.zhouyou:rxeasyhttp's CacheMode (not served here).
package com.zhouyou.http.cache.model

enum class CacheMode {
    NO_CACHE, DEFAULT, FIRSTREMOTE, FIRSTCACHE, ONLYREMOTE, ONLYCACHE, CACHEANDREMOTE, CACHEANDREMOTEDISTINCT
}
