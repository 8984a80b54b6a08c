/*
 * Sends HTTP requests through one shared OkHttpClient: JSON or form POSTs, GETs with query
 * strings, multipart uploads and file downloads, all enqueued asynchronously. Callers either chain
 * a RequestParams from post(url) or get(url) and finish with build, or call an overload, which
 * fills a RequestParams and repeats the same assembly inline. Each request built this way reads
 * the process-wide commonHeader and commonBody maps at send time, so entries added through
 * addCommonHeader or addCommonBody reach every later request. handleResult parses a JSON reply and
 * posts onSuccess, onError or onFailure to the main thread through handler. cancelTag and
 * cancelAll search the shared client's dispatcher to stop calls.
 */
package com.talvero.common.utils

import android.os.Handler
import android.text.TextUtils
import com.blankj.utilcode.util.ToastUtils
import com.talvero.common.LibApp
import com.talvero.common.interfaces.DownloadFileCallback
import com.talvero.common.interfaces.OkHttpCallback
import java.io.File
import java.io.IOException
import java.util.concurrent.TimeUnit
import okhttp3.FormBody
import okhttp3.MediaType
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import org.json.JSONException
import org.json.JSONObject

object OkHttpUtils {

    val TAG = OkHttpUtils::class.java.simpleName
    /**
     * Handler on the main looper of LibApp.context. OkHttpUtils is a Kotlin object, so it is
     * initialised on first use, and LibApp.context must already be set by then.
     */
    var handler = Handler(LibApp.context.mainLooper)

    /**
     * The single client behind every request. cancelTag and cancelAll search its dispatcher.
     * uploadFile derives a longer-timeout client from it with newBuilder, which keeps the same
     * dispatcher and connection pool.
     */
    val client = OkHttpClient()
    /**
     * build compares a request's type with these two values by equality to choose JSON or form
     * encoding. toMediaTypeOrNull returns null only for a malformed string, and the !! asserts
     * that these fixed strings parse.
     */
    val mediaTypeJSON = "application/json; charset=utf-8".toMediaTypeOrNull()!!
    val mediaTypeDEFAULT = "application/x-www-form-urlencoded".toMediaTypeOrNull()!!
    /**
     * Global headers sent with every RequestParams request and every upload, ahead of the
     * per-request ones. LinkedHashMap keeps them in insertion order, and put replaces an earlier
     * value for the same key.
     */
    val commonHeader = LinkedHashMap<String, Any>()
    /**
     * Global parameters merged into each RequestParams request, whether that becomes a JSON
     * object, form fields or a query string. Uploads and downloads do not read this map.
     */
    val commonBody = LinkedHashMap<String, Any>()

    /**
     * Returns the object itself so calls chain, e.g. addCommonHeader("a", 1).addCommonHeader("b",
     * 2). Values are sent as their toString() text.
     */
    fun addCommonHeader(key: String, value: Any): OkHttpUtils {
        OkHttpUtils.commonHeader.put(key, value)
        return this@OkHttpUtils
    }

    /**
     * Chainable like addCommonHeader. The value goes into every later request body or query, and a
     * same-named per-request entry is overwritten by it in the JSON and GET paths.
     */
    fun addCommonBody(key: String, value: Any): OkHttpUtils {
        OkHttpUtils.commonBody.put(key, value)
        return this@OkHttpUtils
    }

    /**
     * parse the response on the main thread: a "code" of 0 converts the whole result to [clazz],
     * any other code is passed to onError with the "msg" of the result
     */
    @Throws(IOException::class)
    fun <T : Any> handleResult(
        url: String,
        response: Response,
        clazz: Class<T>?,
        callback: OkHttpCallback?
    ) {
        // string() loads the whole body into memory and can be read only once per response, so it
        // is read here before any parsing.
        val result = response.body!!.string()
        LogUtil.d(TAG, "url = $url :-->$result")
        // This return happens before the try, so none of the three callbacks runs and the caller
        // never hears back about an empty reply.
        if (TextUtils.isEmpty(result)) {
            LogUtil.d(TAG, "result is empty return")
            return
        }
        try {
            // JSONObject throws JSONException for text that is not a JSON object, such as an HTML
            // error page, and the catch turns that into onFailure.
            val jsonObject = JSONObject(result)
            // getString throws JSONException when "code" is missing, which also ends in onFailure.
            // A numeric code comes back in its string form.
            val codeStr = jsonObject.getString("code")
            // code starts at 1 so any code that is not all digits counts as an error. "0" gives 0
            // and success; "200" gives 200 and onError(200, msg); "-1" fails isDigitsOnly, stays 1
            // and reaches onError as 1.
            var code = 1
            if (TextUtils.isDigitsOnly(codeStr)) {
                code = codeStr.toInt()
            }
            if (code == 0) {
                // With a null clazz a success posts nothing, so a caller passing null gets no
                // onSuccess at all.
                if (clazz != null) {
                    val data = GsonUtils.gson.fromJson(result, clazz)
                    // Posting to handler makes each callback run on the main thread, whatever
                    // thread handleResult is called on. data is converted before posting, so the
                    // main thread does no parsing.
                    handler.post { callback?.onSuccess(data) }
                }
            } else {
                // A reply with a non-zero code but no "msg" throws JSONException here, so it
                // reaches onFailure instead of onError.
                val msg = jsonObject.getString("msg")
                handler.post { callback?.onError(code, msg) }
            }
        } catch (e: JSONException) {
            e.printStackTrace()
            LogUtil.d(TAG, "onFailure = " + e.message)
            handler.post { callback?.onFailure(e) }
        } finally {
            // Closes the response on every path that entered the try: success, error code and JSON
            // failure alike.
            response.close()
        }
    }

    /**
     * when you want to creat a new post request ,you need use this function to creat RequestParams
     *
     * @param url {@link String}   the url of request
     */
    fun post(url: String): RequestParams {
        // Nothing is sent until build(callback) is called on the returned RequestParams. Its media
        // type starts as JSON, and withMediaType(mediaTypeDEFAULT) switches it to a form body.
        return RequestParams(url, "POST")
    }
    
    /**
     * when you want to creat a new get request ,you may use this function to creat RequestParams
     *
     * @param url {@link String}   the url of request
     */
    fun get(url: String): RequestParams {
        // build turns the body entries of the returned RequestParams into query parameters
        // appended to url.
        return RequestParams(url, "GET")
    }

    /**
     * Collects one request's URL, method string, tag, headers, body and media type through setters
     * that each return this. build then combines them with the global common maps and enqueues the
     * call. header and body are HashMaps, so the order of headers, form fields and query
     * parameters is not the order in which they were added.
     */
    class RequestParams(val url: String, val requestType: String) {

        /**
         * Handed to Request.Builder.tag. cancelTag ignores a null tag, so a request left untagged
         * can be stopped only by cancelAll.
         */
        var tag: Any? = null
        val header = HashMap<String, Any>()
        val body = HashMap<String, Any>()
        /**
         * Only mediaTypeJSON or mediaTypeDEFAULT select a POST encoding in build. GET requests
         * ignore this field.
         */
        var type = mediaTypeJSON

        /**
         * put replaces an earlier value for the same key within this request. A commonHeader entry
         * with the same name is still sent as well, because build adds headers rather than setting
         * them.
         */
        fun addHeader(key: String, value: Any): RequestParams {
            this.header.put(key, value)
            return this@RequestParams
        }

        /**
         * A null map leaves header unchanged, which lets the overloads pass their optional header
         * argument straight through.
         */
        fun addHeaderAll(header1: HashMap<String, Any>?): RequestParams {
            if (header1!=null){
                header.putAll(header1)
            }
            return this@RequestParams
        }

        /**
         * A same-named commonBody entry overwrites this value in JSON bodies and GET queries, but
         * sits beside it in form bodies.
         */
        fun addBody(key: String, value: Any): RequestParams {
            this.body.put(key, value)
            return this@RequestParams
        }

        /**
         * Entries are copied in with putAll, so later changes to the caller's map, and the common
         * entries merged in by build, do not touch the caller's map.
         */
        fun addBodyAll(body1: HashMap<String, Any>?): RequestParams {
            if (body1!=null){
                body.putAll(body1)
            }
            return this@RequestParams
        }

        /**
         * Any object can be a tag. cancelTag matches with ==, so an equal but distinct object also
         * cancels this request.
         */
        fun withTag(tag: Any?): RequestParams {
            this.tag = tag
            return this@RequestParams
        }

        /**
         * Pass mediaTypeDEFAULT for an x-www-form-urlencoded body. Any MediaType other than the
         * two constants leaves build with no request body.
         */
        fun withMediaType(type: MediaType): RequestParams {
            this.type = type
            return this@RequestParams
        }

        /**
         * Branches on the requestType string. "POST" is enqueued with PostResultCallback and "GET"
         * with GetResultCallback, both given this RequestParams. Any other string builds nothing,
         * enqueues nothing and never calls callback. The common maps are read now, not when the
         * RequestParams was created.
         */
        fun build(callback: OkHttpCallback?) {
            val builder = Request.Builder()
            // For POST this is the final URL. The GET branch later replaces it with the URL that
            // carries the query string.
            builder.url(url)
            LogUtil.d(TAG, "build requestType = $requestType")
            if (requestType == "POST") {
                // Global headers go first, then this request's own. addHeader appends, so a name
                // present in both maps is sent twice.
                for ((key, value) in commonHeader) {
                    builder.addHeader(key, value.toString())
                    LogUtil.d(TAG, "header: key = $key; value = $value")
                }
                for ((key, value) in header) {
                    builder.addHeader(key, value.toString())
                    LogUtil.d(TAG, "header: key = $key; value = $value")
                }
                var requestBody: RequestBody? = null
                // The encoding is chosen by MediaType equality. With any other type requestBody
                // stays null and the !! below throws NullPointerException before anything is
                // enqueued.
                if (type == mediaTypeJSON) {
                    if (commonBody.size != 0) {
                        // putAll writes the common entries into this request's own body and
                        // overwrites same-named keys. For example, body {a=1} with commonBody
                        // {a=2} is serialised as {"a":2}. An empty body is sent as {}.
                        body.putAll(commonBody)
                    }
                    val gson = GsonUtils.gson.toJson(body)
                    LogUtil.d(TAG, "gson = $gson")
                    requestBody = gson.toRequestBody(type)
                } else if (type == mediaTypeDEFAULT) {
                    val formBuilder = FormBody.Builder()
                    // Nothing is overwritten here. Common fields are added before the request's
                    // own, so a name present in both maps appears twice in the form.
                    for ((key, value) in commonBody) {
                        formBuilder.add(key, value.toString())
                        LogUtil.d(TAG, "body: key = $key; value = $value")
                    }
                    for (entry in body.entries) {
                        formBuilder.add(entry.key, entry.value.toString())
                        LogUtil.d(TAG, "body: key = " + entry.key + "; value = " + entry.value)
                    }
                    requestBody = formBuilder.build()
                }
                // builder.post sets the method and body. tag stores the tag under the Object key
                // that cancelTag reads back through call.request().tag().
                val request = builder.post(requestBody!!).tag(tag).build()
                // enqueue returns at once and runs the call on the dispatcher's threads. The
                // outcome reaches callback only through PostResultCallback.
                client.newCall(request).enqueue(
                    PostResultCallback(
                        callback,
                        this@RequestParams
                    )
                )
            } else if (requestType == "GET") {
                // Builds url plus the query: a separator is added first, then "key=value&" for
                // each entry, and finally a trailing '&' or a lone '?' is trimmed.
                val urlBuilder = StringBuffer()
                urlBuilder.append(url)
                // Worked cases: "h/a" becomes "h/a?"; "h/a?x=1" becomes "h/a?x=1&"; "h/a?" already
                // ends in '?' and gets nothing added.
                if (url.contains("?")) {
                    if (urlBuilder.indexOf("?") != urlBuilder.length - 1) {
                        urlBuilder.append("&")
                    }
                } else {
                    urlBuilder.append("?")
                }
                // This is the same overwriting merge as the JSON branch, so a common key replaces
                // this request's value in the query.
                if (commonBody.size != 0) {
                    body.putAll(commonBody)
                }
                for ((key, value) in body) {
                    urlBuilder.append(key).append("=").append(value).append("&")
                }
                // Traces: "h/a?" with {k=v} becomes "h/a?k=v&", and dropping the last '&' gives
                // "h/a?k=v". "h/a?x=1&" with no entries loses only its added '&'. "h/a?" with no
                // entries has no '&', so the trailing '?' is removed instead, giving "h/a".
                if (urlBuilder.indexOf("&") != -1) {
                    urlBuilder.deleteCharAt(urlBuilder.lastIndexOf("&"))
                } else if (urlBuilder.endsWith("?")) {
                    urlBuilder.deleteCharAt(urlBuilder.length - 1)
                }
                LogUtil.i(TAG, "get url: $urlBuilder")
                // GET requests still receive the global and per-request headers, in the same order
                // as POST.
                for ((key, value1) in commonHeader) {
                    builder.addHeader(key, value1.toString())
                    LogUtil.d(TAG, "header: key = $key; value = $value1")
                }
                for ((key, value1) in header) {
                    builder.addHeader(key, value1.toString())
                }
                // url() is called again so the query-carrying URL replaces the one set at the top
                // of build.
                val request =
                    builder.get().url(urlBuilder.toString()).tag(tag).build()
                client.newCall(request).enqueue(
                    GetResultCallback(
                        callback,
                        this@RequestParams
                    )
                )
            }
        }
    }

    /**
     * how to use?
     * OkHttpUtils.post("http://xxxxxxxx.com",xxx,xxx,object : OkHttpCallback {
     *  ...override it
     * });
     *
     * @param callback gets a json result like "{"code":0,"msg":"成功！","data":{xxxx}}" as handleResult converts it with Any::class.java (a map of the whole reply)
     * @param url      the request url
     * @param tag      used for cancelling request
     * @param header   the request header
     * @param callback see explanation in OkHttpUtils
     */
    fun post(
        url: String,
        tag: Any?,
        header: HashMap<String, Any>?,
        body: HashMap<String, Any>?,
        callback: OkHttpCallback?,
        type: MediaType = mediaTypeJSON
    ) {
        // Repeats the steps of RequestParams.build inside run, so this refers to the new
        // RequestParams. requestType is "POST", so the POST branch runs, and type chooses JSON
        // (the default) or form encoding. A five-argument call uses JSON.
        RequestParams(url, "POST")
            .withTag(tag)
            .addHeaderAll(header)
            .addBodyAll(body)
            .withMediaType(type)
            .run {
                val builder = Request.Builder()
                builder.url(url)
                LogUtil.d(TAG, "build requestType = $requestType")
                if (requestType == "POST") {
                    for ((key, value) in commonHeader) {
                        builder.addHeader(key, value.toString())
                        LogUtil.d(TAG, "header: key = $key; value = $value")
                    }
                    // this.header is the RequestParams copy, which addHeaderAll already filled
                    // from the header parameter.
                    for ((key, value) in this.header) {
                        builder.addHeader(key, value.toString())
                        LogUtil.d(TAG, "header: key = $key; value = $value")
                    }
                    var requestBody: RequestBody? = null
                    if (this.type == mediaTypeJSON) {
                        if (commonBody.size != 0) {
                            // The merge goes into this.body, the copy made by addBodyAll. Common
                            // keys overwrite values there, while the caller's body map stays as it
                            // was.
                            this.body.putAll(commonBody)
                        }
                        val gson = GsonUtils.gson.toJson(this.body)
                        LogUtil.d(TAG, "gson = $gson")
                        requestBody = gson.toRequestBody(this.type)
                    } else if (this.type == mediaTypeDEFAULT) {
                        val formBuilder = FormBody.Builder()
                        for ((key, value) in commonBody) {
                            formBuilder.add(key, value.toString())
                            LogUtil.d(TAG, "body: key = $key; value = $value")
                        }
                        for (entry in this.body.entries) {
                            formBuilder.add(entry.key, entry.value.toString())
                            LogUtil.d(
                                TAG,
                                "body: key = " + entry.key + "; value = " + entry.value
                            )
                        }
                        requestBody = formBuilder.build()
                    }
                    val request = builder.post(requestBody!!).tag(this.tag).build()
                    // The run block's receiver is the RequestParams handed to the result callback.
                    client.newCall(request).enqueue(PostResultCallback(callback, this))
                } else if (requestType == "GET") {
                    val urlBuilder = StringBuffer()
                    urlBuilder.append(url)
                    if (url.contains("?")) {
                        if (urlBuilder.indexOf("?") != urlBuilder.length - 1) {
                            urlBuilder.append("&")
                        }
                    } else {
                        urlBuilder.append("?")
                    }
                    if (commonBody.size != 0) {
                        this.body.putAll(commonBody)
                    }
                    for ((key, value) in this.body) {
                        urlBuilder.append(key).append("=").append(value).append("&")
                    }
                    if (urlBuilder.indexOf("&") != -1) {
                        urlBuilder.deleteCharAt(urlBuilder.lastIndexOf("&"))
                    } else if (urlBuilder.endsWith("?")) {
                        urlBuilder.deleteCharAt(urlBuilder.length - 1)
                    }
                    LogUtil.i(TAG, "get url: $urlBuilder")
                    for ((key, value) in commonHeader) {
                        builder.addHeader(key, value.toString())
                        LogUtil.d(TAG, "header: key = $key; value = $value")
                    }
                    for ((key, value) in this.header) {
                        builder.addHeader(key, value.toString())
                    }
                    val request =
                        builder.get().url(urlBuilder.toString()).tag(this.tag).build()
                    client.newCall(request).enqueue(GetResultCallback(callback, this))
                }
            }
    }

    /**
     *
     * @param url      the request url
     * @param tag      used for cancelling request
     * @param header   the request header
     * @param body     the request params
     * @param callback see explanation in OkHttpUtils
     */
    fun get(
        url: String,
        tag: Any?,
        header: HashMap<String, Any>?,
        body: HashMap<String, Any>?,
        callback: OkHttpCallback?
    ) {
        // Builds a GET RequestParams from the arguments and repeats build's steps inline. body
        // plus commonBody becomes the query string, and tag makes the call cancellable with
        // cancelTag.
        RequestParams(url, "GET")
            .withTag(tag)
            .addHeaderAll(header)
            .addBodyAll(body)
            .run {
                val builder = Request.Builder()
                builder.url(url)
                LogUtil.d(TAG, "build requestType = $requestType")
                if (requestType == "POST") {
                    for ((key, value) in commonHeader) {
                        builder.addHeader(key, value.toString())
                        LogUtil.d(TAG, "header: key = $key; value = $value")
                    }
                    for ((key, value) in this.header) {
                        builder.addHeader(key, value.toString())
                        LogUtil.d(TAG, "header: key = $key; value = $value")
                    }
                    var requestBody: RequestBody? = null
                    if (type == mediaTypeJSON) {
                        if (commonBody.size != 0) {
                            this.body.putAll(commonBody)
                        }
                        val gson = GsonUtils.gson.toJson(this.body)
                        LogUtil.d(TAG, "gson = $gson")
                        requestBody = gson.toRequestBody(type)
                    } else if (type == mediaTypeDEFAULT) {
                        val formBuilder = FormBody.Builder()
                        for ((key, value) in commonBody) {
                            formBuilder.add(key, value.toString())
                            LogUtil.d(TAG, "body: key = $key; value = $value")
                        }
                        for (entry in this.body.entries) {
                            formBuilder.add(entry.key, entry.value.toString())
                            LogUtil.d(
                                TAG,
                                "body: key = " + entry.key + "; value = " + entry.value
                            )
                        }
                        requestBody = formBuilder.build()
                    }
                    val request = builder.post(requestBody!!).tag(this.tag).build()
                    client.newCall(request).enqueue(PostResultCallback(callback, this))
                } else if (requestType == "GET") {
                    val urlBuilder = StringBuffer()
                    urlBuilder.append(url)
                    if (url.contains("?")) {
                        if (urlBuilder.indexOf("?") != urlBuilder.length - 1) {
                            urlBuilder.append("&")
                        }
                    } else {
                        urlBuilder.append("?")
                    }
                    if (commonBody.size != 0) {
                        // The merged map is this request's copy, so common keys replace the
                        // caller's values only in the URL, never in the caller's map.
                        this.body.putAll(commonBody)
                    }
                    for ((key, value) in this.body) {
                        urlBuilder.append(key).append("=").append(value).append("&")
                    }
                    if (urlBuilder.indexOf("&") != -1) {
                        urlBuilder.deleteCharAt(urlBuilder.lastIndexOf("&"))
                    } else if (urlBuilder.endsWith("?")) {
                        urlBuilder.deleteCharAt(urlBuilder.length - 1)
                    }
                    // The logged URL is exactly the one sent, after trimming.
                    LogUtil.i(TAG, "get url: $urlBuilder")
                    for ((key, value) in commonHeader) {
                        builder.addHeader(key, value.toString())
                        LogUtil.d(TAG, "header: key = $key; value = $value")
                    }
                    for ((key, value) in this.header) {
                        builder.addHeader(key, value.toString())
                    }
                    val request =
                        builder.get().url(urlBuilder.toString()).tag(this.tag).build()
                    client.newCall(request).enqueue(GetResultCallback(callback, this))
                }
            }
    }

    /**
     *
     * @param url      the request url
     * @param callback see explanation in OkHttpUtils
     */
    fun get(
        url: String,
        body: HashMap<String, Any>?,
        callback: OkHttpCallback
    ) {
        // No tag and no per-request headers, so only the global commonHeader entries are sent and
        // only cancelAll can stop the call. Unlike the post overloads, callback is non-null here.
        RequestParams(url, "GET").addHeaderAll(null).addBodyAll(body).run {
            val builder = Request.Builder()
            builder.url(url)
            LogUtil.d(TAG, "build requestType = $requestType")
            if (requestType == "POST") {
                for ((key, value) in commonHeader) {
                    builder.addHeader(key, value.toString())
                    LogUtil.d(TAG, "header: key = $key; value = $value")
                }
                for ((key, value) in this.header) {
                    builder.addHeader(key, value.toString())
                    LogUtil.d(TAG, "header: key = $key; value = $value")
                }
                var requestBody: RequestBody? = null
                if (type == mediaTypeJSON) {
                    if (commonBody.size != 0) {
                        this.body.putAll(commonBody)
                    }
                    val gson = GsonUtils.gson.toJson(this.body)
                    LogUtil.d(TAG, "gson = $gson")
                    requestBody = gson.toRequestBody(type)
                } else if (type == mediaTypeDEFAULT) {
                    val formBuilder = FormBody.Builder()
                    for ((key, value) in commonBody) {
                        formBuilder.add(key, value.toString())
                        LogUtil.d(TAG, "body: key = $key; value = $value")
                    }
                    for (entry in this.body.entries) {
                        formBuilder.add(entry.key, entry.value.toString())
                        LogUtil.d(
                            TAG,
                            "body: key = " + entry.key + "; value = " + entry.value
                        )
                    }
                    requestBody = formBuilder.build()
                }
                val request = builder.post(requestBody!!).tag(tag).build()
                client.newCall(request).enqueue(PostResultCallback(callback, this))
            } else if (requestType == "GET") {
                // Example for this overload: url "h/list" with body {page=2} and an empty
                // commonBody goes out as "h/list?page=2".
                val urlBuilder = StringBuffer()
                urlBuilder.append(url)
                if (url.contains("?")) {
                    if (urlBuilder.indexOf("?") != urlBuilder.length - 1) {
                        urlBuilder.append("&")
                    }
                } else {
                    urlBuilder.append("?")
                }
                if (commonBody.size != 0) {
                    this.body.putAll(commonBody)
                }
                for ((key, value) in this.body) {
                    urlBuilder.append(key).append("=").append(value).append("&")
                }
                if (urlBuilder.indexOf("&") != -1) {
                    urlBuilder.deleteCharAt(urlBuilder.lastIndexOf("&"))
                } else if (urlBuilder.endsWith("?")) {
                    urlBuilder.deleteCharAt(urlBuilder.length - 1)
                }
                LogUtil.i(TAG, "get url: $urlBuilder")
                for ((key, value) in commonHeader) {
                    builder.addHeader(key, value.toString())
                    LogUtil.d(TAG, "header: key = $key; value = $value")
                }
                for ((key, value) in this.header) {
                    builder.addHeader(key, value.toString())
                }
                val request =
                    builder.get().url(urlBuilder.toString()).tag(tag).build()
                client.newCall(request).enqueue(GetResultCallback(callback, this))
            }
        }
    }

    /**
     * A tagged GET with no per-request headers. The query comes from body plus commonBody as in
     * build, and cancelTag(tag) can stop it.
     */
    fun get(
        url: String,
        tag: Any?,
        body: HashMap<String, Any>?,
        callback: OkHttpCallback
    ) {
        RequestParams(url, "GET").withTag(tag).addHeaderAll(null).addBodyAll(body).run {
            val builder = Request.Builder()
            builder.url(url)
            LogUtil.d(TAG, "build requestType = $requestType")
            if (requestType == "POST") {
                for ((key, value) in commonHeader) {
                    builder.addHeader(key, value.toString())
                    LogUtil.d(TAG, "header: key = $key; value = $value")
                }
                for ((key, value) in this.header) {
                    builder.addHeader(key, value.toString())
                    LogUtil.d(TAG, "header: key = $key; value = $value")
                }
                var requestBody: RequestBody? = null
                if (type == mediaTypeJSON) {
                    if (commonBody.size != 0) {
                        this.body.putAll(commonBody)
                    }
                    val gson = GsonUtils.gson.toJson(this.body)
                    LogUtil.d(TAG, "gson = $gson")
                    requestBody = gson.toRequestBody(type)
                } else if (type == mediaTypeDEFAULT) {
                    val formBuilder = FormBody.Builder()
                    for ((key, value) in commonBody) {
                        formBuilder.add(key, value.toString())
                        LogUtil.d(TAG, "body: key = $key; value = $value")
                    }
                    for (entry in this.body.entries) {
                        formBuilder.add(entry.key, entry.value.toString())
                        LogUtil.d(
                            TAG,
                            "body: key = " + entry.key + "; value = " + entry.value
                        )
                    }
                    requestBody = formBuilder.build()
                }
                val request = builder.post(requestBody!!).tag(tag).build()
                client.newCall(request).enqueue(GetResultCallback(callback, this))
            } else if (requestType == "GET") {
                val urlBuilder = StringBuffer()
                urlBuilder.append(url)
                if (url.contains("?")) {
                    if (urlBuilder.indexOf("?") != urlBuilder.length - 1) {
                        urlBuilder.append("&")
                    }
                } else {
                    urlBuilder.append("?")
                }
                // As elsewhere, putAll lets a global key override the same key from body in the
                // query.
                if (commonBody.size != 0) {
                    this.body.putAll(commonBody)
                }
                for ((key, value) in this.body) {
                    urlBuilder.append(key).append("=").append(value).append("&")
                }
                if (urlBuilder.indexOf("&") != -1) {
                    urlBuilder.deleteCharAt(urlBuilder.lastIndexOf("&"))
                } else if (urlBuilder.endsWith("?")) {
                    urlBuilder.deleteCharAt(urlBuilder.length - 1)
                }
                LogUtil.i(TAG, "get url: $urlBuilder")
                for ((key, value) in commonHeader) {
                    builder.addHeader(key, value.toString())
                    LogUtil.d(TAG, "header: key = $key; value = $value")
                }
                for ((key, value) in this.header) {
                    builder.addHeader(key, value.toString())
                }
                val request =
                    builder.get().url(urlBuilder.toString()).tag(this.tag).build()
                client.newCall(request).enqueue(GetResultCallback(callback, this))
            }
        }
    }

    /**
     * how to use?
     * OkHttpUtils.post("http://xxxxxxxx.com",xxx,xxx,object : OkHttpCallback {
     *  ...override it
     * });
     *
     * @param callback gets a json result like "{"code":0,"msg":"成功！","data":{xxxx}}" as handleResult converts it with Any::class.java (a map of the whole reply)
     * @param url      the request url
     * @param header   the request header
     * @param callback see explanation in OkHttpUtils
     */
    fun post(
        url: String,
        header: HashMap<String, Any>?,
        map: HashMap<String, Any>?,
        callback: OkHttpCallback?
    ) {
        // An untagged JSON POST with optional headers. header is HashMap? while the tag overload's
        // second parameter is Any?, so Kotlin picks this overload for post(url, null, map, cb) and
        // for any second argument whose static type is HashMap. A HashMap meant as a tag is
        // therefore sent as headers.
        RequestParams(url, "POST")
            .withTag(null)
            .addHeaderAll(header)
            .addBodyAll(map)
            .withMediaType(mediaTypeJSON)
            .run {
                val builder = Request.Builder()
                builder.url(url)
                LogUtil.d(TAG, "build requestType = $requestType")
                if (requestType == "POST") {
                    for ((key, value1) in commonHeader) {
                        builder.addHeader(key, value1.toString())
                        LogUtil.d(TAG, "header: key = $key; value = $value1")
                    }
                    for ((key, value1) in this.header) {
                        builder.addHeader(key, value1.toString())
                        LogUtil.d(TAG, "header: key = $key; value = $value1")
                    }
                    var requestBody: RequestBody? = null
                    if (this.type == mediaTypeJSON) {
                        if (commonBody.size != 0) {
                            this.body.putAll(commonBody)
                        }
                        // body has no parameter of that name here, so it resolves to the
                        // RequestParams body, which already holds map plus the merged commonBody.
                        val gson = GsonUtils.gson.toJson(body)
                        LogUtil.d(TAG, "gson = $gson")
                        requestBody = gson.toRequestBody(this.type)
                    } else if (this.type == mediaTypeDEFAULT) {
                        val formBuilder = FormBody.Builder()
                        for ((key, value1) in commonBody) {
                            formBuilder.add(key, value1.toString())
                            LogUtil.d(TAG, "body: key = $key; value = $value1")
                        }
                        for (entry1 in this.body.entries) {
                            formBuilder.add(entry1.key, entry1.value.toString())
                            LogUtil.d(
                                TAG,
                                "body: key = " + entry1.key + "; value = " + entry1.value
                            )
                        }
                        requestBody = formBuilder.build()
                    }
                    val request = builder.post(requestBody!!).tag(this.tag).build()
                    // this is the RequestParams, which goes to PostResultCallback along with
                    // callback.
                    client.newCall(request).enqueue(PostResultCallback(callback, this))
                } else if (requestType == "GET") {
                    val urlBuilder = StringBuffer()
                    urlBuilder.append(url)
                    if (url.contains("?")) {
                        if (urlBuilder.indexOf("?") != urlBuilder.length - 1) {
                            urlBuilder.append("&")
                        }
                    } else {
                        urlBuilder.append("?")
                    }
                    if (commonBody.size != 0) {
                        this.body.putAll(commonBody)
                    }
                    for ((key, value) in this.body) {
                        urlBuilder.append(key).append("=").append(value).append("&")
                    }
                    if (urlBuilder.indexOf("&") != -1) {
                        urlBuilder.deleteCharAt(urlBuilder.lastIndexOf("&"))
                    } else if (urlBuilder.endsWith("?")) {
                        urlBuilder.deleteCharAt(urlBuilder.length - 1)
                    }
                    LogUtil.i(TAG, "get url: $urlBuilder")
                    for ((key, value1) in commonHeader) {
                        builder.addHeader(key, value1.toString())
                        LogUtil.d(TAG, "header: key = $key; value = $value1")
                    }
                    for ((key, value1) in this.header) {
                        builder.addHeader(key, value1.toString())
                    }
                    val request =
                        builder.get().url(urlBuilder.toString()).tag(this.tag).build()
                    client.newCall(request).enqueue(GetResultCallback(callback, this))
                }
            }
    }

    /**
     * how to use?
     * OkHttpUtils.post("http://xxxxxxxx.com",xxx,xxx,object : OkHttpCallback {
     *  ...override it
     * });
     *
     * @param callback gets a json result like "{"code":0,"msg":"成功！","data":{xxxx}}" as handleResult converts it with Any::class.java (a map of the whole reply)
     * @param url      the request url
     * @param tag      used for cancelling request
     * @param map      the request body
     * @param callback see explanation in OkHttpUtils
     */
    fun post(
        url: String,
        tag: Any?,
        map: HashMap<String, Any>?,
        callback: OkHttpCallback?
    ) {
        // A tagged JSON POST with no per-request headers. Only a second argument whose static type
        // is not HashMap, and which is not a bare null, selects this overload rather than the
        // header one.
        RequestParams(url, "POST").withTag(tag).addHeaderAll(null).addBodyAll(map)
            .withMediaType(mediaTypeJSON).run {
                val builder = Request.Builder()
                builder.url(url)
                LogUtil.d(TAG, "build requestType = $requestType")
                if (requestType == "POST") {
                    for ((key, value) in commonHeader) {
                        builder.addHeader(key, value.toString())
                        LogUtil.d(TAG, "header: key = $key; value = $value")
                    }
                    for ((key, value) in this.header) {
                        builder.addHeader(key, value.toString())
                        LogUtil.d(TAG, "header: key = $key; value = $value")
                    }
                    var requestBody: RequestBody? = null
                    if (this.type == mediaTypeJSON) {
                        if (commonBody.size != 0) {
                            this.body.putAll(commonBody)
                        }
                        // body again means the RequestParams body, so common keys already
                        // overwrite same-named keys from map.
                        val gson = GsonUtils.gson.toJson(body)
                        LogUtil.d(TAG, "gson = $gson")
                        requestBody = gson.toRequestBody(this.type)
                    } else if (this.type == mediaTypeDEFAULT) {
                        val formBuilder = FormBody.Builder()
                        for ((key, value) in commonBody) {
                            formBuilder.add(key, value.toString())
                            LogUtil.d(TAG, "body: key = $key; value = $value")
                        }
                        for (entry in this.body.entries) {
                            formBuilder.add(entry.key, entry.value.toString())
                            LogUtil.d(
                                TAG,
                                "body: key = " + entry.key + "; value = " + entry.value
                            )
                        }
                        requestBody = formBuilder.build()
                    }
                    val request = builder.post(requestBody!!).tag(this.tag).build()
                    client.newCall(request).enqueue(PostResultCallback(callback, this))
                } else if (requestType == "GET") {
                    val urlBuilder = StringBuffer()
                    urlBuilder.append(url)
                    if (url.contains("?")) {
                        if (urlBuilder.indexOf("?") != urlBuilder.length - 1) {
                            urlBuilder.append("&")
                        }
                    } else {
                        urlBuilder.append("?")
                    }
                    if (commonBody.size != 0) {
                        this.body.putAll(commonBody)
                    }
                    for ((key, value) in this.body) {
                        urlBuilder.append(key).append("=").append(value).append("&")
                    }
                    if (urlBuilder.indexOf("&") != -1) {
                        urlBuilder.deleteCharAt(urlBuilder.lastIndexOf("&"))
                    } else if (urlBuilder.endsWith("?")) {
                        urlBuilder.deleteCharAt(urlBuilder.length - 1)
                    }
                    LogUtil.i(TAG, "get url: $urlBuilder")
                    for ((key, value) in commonHeader) {
                        builder.addHeader(key, value.toString())
                        LogUtil.d(TAG, "header: key = $key; value = $value")
                    }
                    for ((key, value) in this.header) {
                        builder.addHeader(key, value.toString())
                    }
                    val request =
                        builder.get().url(urlBuilder.toString()).tag(this.tag).build()
                    client.newCall(request).enqueue(GetResultCallback(callback, this))
                }
            }
    }

    /**
     * how to use?
     * OkHttpUtils.post("http://xxxxxxxx.com",xxx,xxx,object : OkHttpCallback {
     *  ...override it
     * });
     *
     * @param callback gets a json result like "{"code":0,"msg":"成功！","data":{xxxx}}" as handleResult converts it with Any::class.java (a map of the whole reply)
     * @param url      the request url
     * @param map      the request body
     * @param callback see explanation in OkHttpUtils
     */
    fun post(url: String, map: HashMap<String, Any>?, callback: OkHttpCallback?) {
        // The simplest JSON POST: no tag and no extra headers. For example, map {id=5} with
        // commonBody {token=t} is sent as {"id":5,"token":"t"}, with keys in whatever order the
        // HashMap gives.
        RequestParams(url, "POST")
            .withTag(null)
            .addHeaderAll(null)
            .addBodyAll(map)
            .withMediaType(mediaTypeJSON)
            .run {
                val builder = Request.Builder()
                builder.url(url)
                LogUtil.d(TAG, "build requestType = $requestType")
                if (requestType == "POST") {
                    for ((key, value1) in commonHeader) {
                        builder.addHeader(key, value1.toString())
                        LogUtil.d(TAG, "header: key = $key; value = $value1")
                    }
                    for ((key, value1) in this.header) {
                        builder.addHeader(key, value1.toString())
                        LogUtil.d(TAG, "header: key = $key; value = $value1")
                    }
                    var requestBody: RequestBody? = null
                    if (this.type == mediaTypeJSON) {
                        if (commonBody.size != 0) {
                            this.body.putAll(commonBody)
                        }
                        // body is the RequestParams copy, so map itself is not altered by the
                        // merge.
                        val gson = GsonUtils.gson.toJson(body)
                        LogUtil.d(TAG, "gson = $gson")

                        requestBody = gson.toRequestBody(this.type)
                    } else if (this.type == mediaTypeDEFAULT) {
                        val formBuilder = FormBody.Builder()
                        for ((key, value) in commonBody) {
                            formBuilder.add(key, value.toString())
                            LogUtil.d(TAG, "body: key = $key; value = $value")
                        }
                        for (entry in this.body.entries) {
                            formBuilder.add(entry.key, entry.value.toString())
                            LogUtil.d(
                                TAG,
                                "body: key = " + entry.key + "; value = " + entry.value
                            )
                        }
                        requestBody = formBuilder.build()
                    }
                    val request = builder.post(requestBody!!).tag(this.tag).build()
                    client.newCall(request).enqueue(PostResultCallback(callback, this))
                } else if (requestType == "GET") {
                    val urlBuilder = StringBuffer()
                    urlBuilder.append(url)
                    if (url.contains("?")) {
                        if (urlBuilder.indexOf("?") != urlBuilder.length - 1) {
                            urlBuilder.append("&")
                        }
                    } else {
                        urlBuilder.append("?")
                    }
                    if (commonBody.size != 0) {
                        this.body.putAll(commonBody)
                    }
                    for ((key, value) in this.body) {
                        urlBuilder.append(key).append("=").append(value).append("&")
                    }
                    if (urlBuilder.indexOf("&") != -1) {
                        urlBuilder.deleteCharAt(urlBuilder.lastIndexOf("&"))
                    } else if (urlBuilder.endsWith("?")) {
                        urlBuilder.deleteCharAt(urlBuilder.length - 1)
                    }

                    // Logs the final GET URL after the trailing separator is removed.
                    LogUtil.i(TAG, "get url: $urlBuilder")

                    for ((key, value1) in commonHeader) {
                        builder.addHeader(key, value1.toString())
                        LogUtil.d(TAG, "header: key = $key; value = $value1")
                    }
                    for ((key, value1) in this.header) {
                        builder.addHeader(key, value1.toString())
                    }
                    val request =
                        builder.get().url(urlBuilder.toString()).tag(this.tag).build()
                    client.newCall(request).enqueue(GetResultCallback(callback, this))
                }
            }
    }

    /**
     * use this function to upload file
     *
     * @param callback gets a json result like "{"code":0,"msg":"成功！","data":{xxxx}}" as handleResult converts it with Any::class.java (a map of the whole reply)
     * @param url      the request url
     * @param file     the file what you want to upload
     * @param header   the request header
     * @param map      the request body
     * @param callback see explanation in OkHttpUtils
     */
    fun uploadFile(
            url: String,
            file: File,
            header: HashMap<String, Any>?,
            map: HashMap<String, Any>?,
            callback: OkHttpCallback?
    ) {
        // Builds a multipart/form-data POST with map's entries as text fields followed by the file
        // under the part name "file". It runs on a derived client whose read and write timeouts
        // are three minutes, while the shared client keeps OkHttp's ten-second defaults. No tag is
        // set, so cancelTag cannot match the call, but cancelAll can, because the derived client
        // shares the dispatcher. The reply goes to UploadFileCallback.
        val builder1 = Request.Builder()
        // Global headers come first, then the optional per-call ones. commonBody is not added to
        // uploads.
        for ((key, value) in commonHeader) {
            builder1.addHeader(key, value.toString())
            LogUtil.d(TAG, "header: key = $key; value = $value")
        }
        if (header != null) {
            for ((key, value) in header) {
                builder1.addHeader(key, value.toString())
                LogUtil.d(TAG, "header: key = $key; value = $value")
            }
        }

        //不同的需求可设置不同的写入和连接时间
        val location2HttpClient = client
                .newBuilder()
                .writeTimeout(3, TimeUnit.MINUTES)
                .readTimeout(3, TimeUnit.MINUTES)
                .build()

        // A missing file only shows a toast. fileName becomes an empty string, and the request is
        // still built and enqueued with that file.
        val fileName = if (!file.exists()) {
            ToastUtils.showShort("找不到该文件!")
            ""
        } else {
            file.name

        }

        LogUtil.d(TAG, "upload uploadFile fileName = $fileName")
        // Text fields are added first, in the HashMap's iteration order, each value as its
        // toString(). The file part always follows them, so the multipart body is never empty when
        // build() runs.
        val builder = MultipartBody.Builder()
        if (map != null) {

            var entry: Map.Entry<String, Any>
            val iterator = map.entries.iterator()

            while (iterator.hasNext()) {
                entry = iterator.next()
                builder.addFormDataPart(entry.key, entry.value.toString())

                LogUtil.d(TAG, "entry.getKey() = " + entry.key + "; entry.getValue() = " + entry.value)
            }
        }

        val call = location2HttpClient.newCall(
                builder1.post(
                        builder.setType(MultipartBody.FORM).addFormDataPart("file", fileName, RequestBody.create("*/*".toMediaTypeOrNull(), file))
                                .build()
                )
                        .url(url)
                        .build()
        )
        call.enqueue(UploadFileCallback(callback))
    }

    /**
     * download file
     *
     * @param url          //文件地址
     * @param destFile     //文件本地路径
     * @param isReplace    //是否重新下载  将删除重新
     * @param callBack     //回调
     */
    fun downLoadFile(url: String, destFile: File, isReplace: Boolean, callBack: DownloadFileCallback?) {
        // An existing file with isReplace false counts as already downloaded. callBack receives it
        // synchronously on the calling thread and no request is made.
        if (destFile.exists() && !isReplace) {
            callBack?.successCallBack(destFile)
            return
        }
        // With isReplace an existing file is deleted and recreated empty, so the download writes
        // into a fresh file. If creation throws, a toast appears and callBack is never called.
        if (isReplace && destFile.exists()) {
            destFile.delete()
            try {
                destFile.createNewFile()
            } catch (e: Exception) {
                ToastUtils.showShort(e.message)
                return
            }

        }
        // Reached only for a file that did not exist, because both branches above either return or
        // leave the file in place; for example, isReplace true on an existing file skips this
        // block. A destFile with no parent makes parentFile null, and the resulting exception is
        // caught like an I/O failure: toast, then return with no callback.
        if (!destFile.exists()) {
            try {
                destFile.parentFile.mkdirs()
                destFile.createNewFile()
            } catch (e: Exception) {
                ToastUtils.showShort(e.message)
                return
            }

        }
        // A bare GET with no common headers, no tag and no query merging, so only cancelAll can
        // stop it. DownLoadFileCallback is given callBack and destFile, which exists (possibly
        // empty) by this point.
        val request = Request.Builder().get().url(url).build()
        client.newCall(request).enqueue(
                DownLoadFileCallback(
                    callBack,
                    destFile
                )
        )
    }

    /**
     * cancel all requests with the argument tag
     *
     * @param tag the label to be canceled
     */
    fun cancelTag(tag: Any?) {
        // A null tag returns at once, so untagged requests are never cancelled here.
        tag?:return
        // Queued calls are checked before running ones. Both lists are snapshots from the shared
        // dispatcher, so cancelling inside the loop does not disturb iteration. The match uses ==
        // against the Object tag set through Request.Builder.tag.
        for (call in client.dispatcher.queuedCalls()) {
            if (tag == call.request().tag()) {
                call.cancel()
            }
        }
        for (call in client.dispatcher.runningCalls()) {
            if (tag == call.request().tag()) {
                call.cancel()
            }
        }
    }

    /**
     * cancel  all requests.
     */
    fun cancelAll() {
        // Covers every call on the shared dispatcher, including uploads from the derived client
        // and untagged requests or downloads. OkHttp reports each cancelled call to its Callback's
        // onFailure rather than dropping it silently.
        for (call in client.dispatcher.queuedCalls()) {
            call.cancel()
        }
        for (call in client.dispatcher.runningCalls()) {
            call.cancel()
        }
    }
}
