// Stand-in for com.zhouyou:rxeasyhttp's SerializableDiskConverter (not served here): the cache converter LibApp names.
package com.zhouyou.http.cache.converter

class SerializableDiskConverter
