/*
 * Robolectric tests that drive OkHttpUtils against a local MockWebServer. They cover JSON and form
 * POSTs, GETs with built queries, how reply codes map to onSuccess, onError or onFailure, network
 * failures, multipart upload, and downloads with progress that skip a file already present. They
 * also cover cancellation by tag, by cancelAll and by destroying the tagging activity. Recorder
 * gathers what each callback received and fails if a callback runs off the main thread; await and
 * waitFor keep idling the main looper so that posted callbacks can run while the calls finish on
 * other threads.
 */
package com.talvero.common

import android.os.Looper
import com.talvero.common.interfaces.DownloadFileCallback
import com.talvero.common.interfaces.OkHttpCallback
import com.talvero.common.utils.GsonUtils
import com.talvero.common.utils.OkHttpUtils
import com.talvero.latestToast
import com.talvero.user.ui.LoginActivity
import com.talvero.waitFor
import io.reactivex.disposables.Disposables
import java.io.File
import java.net.InetAddress
import java.util.concurrent.TimeUnit
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class OkHttpUtilsTest {
    /**
     * JUnit builds a new instance for each test, so each test gets its own server, started in
     * setUp and shut down in tearDown.
     */
    private val server = MockWebServer()
    private val app = RuntimeEnvironment.getApplication()

    /** What reached the callback, each noted with whether it ran on the main thread. */
    class Recorder : OkHttpCallback, DownloadFileCallback {
        val events = mutableListOf<String>()
        var data: Any? = null
        var progress = mutableListOf<Pair<Long, Long>>()

        private fun note(event: String) {
            // Fails the test if a callback runs on any thread other than the main one.
            assertTrue(Looper.myLooper() == Looper.getMainLooper())
            events += event
        }

        override fun onSuccess(data: Any) = note("success").also { this.data = data }
        override fun onError(code: Int, msg: String) = note("error $code $msg")
        override fun onFailure(e: Exception) = note("failure " + e.javaClass.simpleName)
        // Progress is stored but not noted, so it neither counts toward await nor must arrive on
        // the main thread.
        override fun onProgress(total: Long, current: Long) { progress.add(total to current) }
        override fun successCallBack(file: File) = note("saved " + file.name)
        override fun failedCallBack(msg: String) = note("failed")
    }

    @Before
    fun setUp() {
        // The common headers and body are shared state inside OkHttpUtils, so each test clears
        // them to keep entries from leaking between tests.
        OkHttpUtils.commonHeader.clear()
        OkHttpUtils.commonBody.clear()
        // Port 0 lets the system choose a free port on the loopback address.
        server.start(InetAddress.getByName("127.0.0.1"), 0)
    }

    @After
    fun tearDown() = server.shutdown()

    private fun reply(body: String) = server.enqueue(MockResponse().setBody(body))

    /**
     * Idles the main looper until at least count events are noted, one by default, failing after
     * waitFor's timeout.
     */
    private fun Recorder.await(count: Int = 1): Recorder = apply { waitFor("$count callbacks") { events.size >= count } }

    @Test
    fun requestParamsPostSendsCommonAndOwnHeadersAndJsonBodyAndReachesOnSuccess() {
        OkHttpUtils.addCommonHeader("token", "t1").addCommonBody("app", "p")
        reply("""{"code":0,"msg":"ok","data":{"n":1}}""")
        val callback = Recorder()
        // Builder path: a request header, two body entries of its own and a tag on top of the
        // common header and body.
        OkHttpUtils.post(server.url("/login").toString()).addHeader("h", 2).addBody("a", 1).addBody("app", "own").withTag("t").build(callback)
        callback.await()

        val request = server.takeRequest()
        assertEquals("POST", request.method)
        // Reading token as a list shows that the common header is sent exactly once.
        assertEquals(listOf("t1"), request.headers.values("token"))
        assertEquals("2", request.getHeader("h"))
        assertEquals("application/json; charset=utf-8", request.getHeader("Content-Type"))
        // Gson reads JSON numbers as Double, hence 1.0; app keeps the common value p, not the
        // request's own value.
        assertEquals(mapOf("a" to 1.0, "app" to "p"), GsonUtils.gson.fromJson(request.body.readUtf8(), Map::class.java))
        assertEquals(listOf("success"), callback.events)
        assertEquals("ok", (callback.data as Map<*, *>)["msg"])
    }

    @Test
    fun replyCodesGoToOnErrorOrOnFailureAndAnEmptyBodyToNothing() {
        val url = server.url("/r").toString()
        // A numeric code goes to onError with msg; the text "-1" is expected as code 1; a missing
        // code or msg, or a body that is not JSON, is expected as a JSONException.
        val replies = listOf(
            """{"code":5,"msg":"bad"}""" to "error 5 bad",
            """{"code":"-1","msg":"neg"}""" to "error 1 neg",
            """{"msg":"no code"}""" to "failure JSONException",
            """{"code":2}""" to "failure JSONException",
            "not json" to "failure JSONException"
        )
        for ((body, expected) in replies) {
            reply(body)
            val callback = Recorder()
            OkHttpUtils.post(url, hashMapOf("k" to "v"), callback)
            assertEquals(expected, callback.await().events.single())
        }
        // An empty reply body must produce no callback; the sleep and one pass of the looper give
        // any stray callback time to arrive before the check.
        reply("")
        val silent = Recorder()
        OkHttpUtils.post(url, null, silent)
        // Waits until the server has received the request, so the sleep starts after the call is
        // under way.
        server.takeRequest()
        Thread.sleep(300)
        waitFor("main looper") { true }
        assertTrue(silent.events.isEmpty())
    }

    @Test
    fun formPostKeepsCommonFieldsFirstAndSendsTheTag() {
        OkHttpUtils.addCommonBody("app", "p")
        reply("""{"code":0,"msg":"ok"}""")
        val callback = Recorder()
        OkHttpUtils.post(server.url("/f").toString(), "tag", hashMapOf<String, Any>("h" to "1"), hashMapOf<String, Any>("app" to "own"), callback, OkHttpUtils.mediaTypeDEFAULT)
        callback.await()
        val request = server.takeRequest()
        // The form encoding sends both app values with the common one first, unlike the JSON body,
        // which kept only the common value.
        assertEquals("app=p&app=own", request.body.readUtf8())
        assertEquals("1", request.getHeader("h"))
    }

    @Test
    fun getJoinsTheQueryFromBodyAndCommonEntries() {
        OkHttpUtils.addCommonHeader("token", "t1")
        // Three replies are queued for three parallel calls; their arrival order is not fixed, so
        // the requests are matched by path prefix below.
        repeat(3) { reply("""{"code":0,"msg":"ok"}""") }
        val callbacks = List(3) { Recorder() }
        OkHttpUtils.get(server.url("/x?p=2").toString()).addBody("k", 1).build(callbacks[0])
        OkHttpUtils.get(server.url("/y").toString(), null, callbacks[1])
        // A url ending in a bare ? gets its query straight after it, giving /z?q=w.
        OkHttpUtils.get(server.url("/z").toString() + "?", "tag", hashMapOf<String, Any>("h" to "3"), hashMapOf<String, Any>("q" to "w"), callbacks[2])
        callbacks.forEach { it.await() }
        // The first two path characters, /x, /y or /z, key each recorded request.
        val requests = List(3) { server.takeRequest() }.associateBy { it.path!!.substring(0, 2) }
        // Body entries are added to an existing query with &.
        assertEquals("/x?p=2&k=1", requests["/x"]!!.path)
        // With a null body, no query string is added.
        assertEquals("/y", requests["/y"]!!.path)
        assertEquals("/z?q=w", requests["/z"]!!.path)
        assertEquals("3", requests["/z"]!!.getHeader("h"))
        assertTrue(requests.values.all { it.method == "GET" && it.getHeader("token") == "t1" })
    }

    @Test
    fun aNetworkFailureReachesOnFailure() {
        val url = server.url("/gone").toString()
        // Shutting the server down first means the connection is refused, which is expected as
        // ConnectException in onFailure.
        server.shutdown()
        val callback = Recorder()
        OkHttpUtils.get(url, "t", null, callback)
        assertEquals("failure ConnectException", callback.await().events.single())
    }

    @Test
    fun uploadFileSendsAMultipartFormAndReadsTheReply() {
        val file = File(app.cacheDir, "note.txt").apply { writeText("hello") }
        reply("""{"code":0,"msg":"ok"}""")
        reply("""{"code":3,"msg":"nope"}""")
        val ok = Recorder()
        // The extra field and the file go as multipart parts named name and file, the file part
        // keeping its file name.
        OkHttpUtils.uploadFile(server.url("/up").toString(), file, hashMapOf<String, Any>("h" to "1"), hashMapOf<String, Any>("name" to "n1"), ok)
        ok.await()
        val body = server.takeRequest().body.readUtf8()
        assertTrue(body.contains("name=\"name\"") && body.contains("n1"))
        assertTrue(body.contains("name=\"file\"; filename=\"note.txt\"") && body.contains("hello"))
        assertEquals(listOf("success"), ok.events)

        val refused = Recorder()
        OkHttpUtils.uploadFile(server.url("/up").toString(), file, null, null, refused)
        assertEquals("error 3 nope", refused.await().events.single())
        // A refused upload also shows its msg as the latest toast.
        assertEquals("nope", latestToast())

        server.shutdown()
        val failed = Recorder()
        OkHttpUtils.uploadFile(server.url("/up").toString(), file, null, null, failed)
        assertEquals("failure ConnectException", failed.await().events.single())
    }

    @Test
    fun downLoadFileKeepsAnExistingFileUnlessReplacingAndReportsProgress() {
        val file = File(app.cacheDir, "d/pic.png").apply { parentFile!!.mkdirs(); writeText("old") }
        val kept = Recorder()
        // With replace false and the file present, the saved callback arrives before the call
        // returns, without any request, hence no await.
        OkHttpUtils.downLoadFile(server.url("/pic.png").toString(), file, false, kept)
        assertEquals(listOf("saved pic.png"), kept.events)
        assertEquals(0, server.requestCount)

        reply("new content")
        val replaced = Recorder()
        OkHttpUtils.downLoadFile(server.url("/pic.png").toString(), file, true, replaced)
        replaced.await()
        assertEquals("new content", file.readText())
        // new content is 11 bytes, so the last progress report is total 11 and current 11.
        assertEquals(11L to 11L, replaced.progress.last())

        // A 404 must leave no file at the target path; a later successful attempt then saves it
        // there.
        server.enqueue(MockResponse().setResponseCode(404))
        val none = File(app.cacheDir, "d/none.png")
        val missing = Recorder()
        OkHttpUtils.downLoadFile(server.url("/none.png").toString(), none, false, missing)
        assertEquals(listOf("failed"), missing.await().events)
        assertFalse(none.exists())

        reply("served")
        val retried = Recorder()
        OkHttpUtils.downLoadFile(server.url("/none.png").toString(), none, false, retried)
        assertEquals(listOf("saved none.png"), retried.await().events)
        assertEquals("served", none.readText())
    }

    @Test
    fun aCancelledTagStaysSilentWhileOthersAnswer() {
        // The 300 ms header delays keep both calls in flight when cancelTag runs.
        server.enqueue(MockResponse().setBody("""{"code":0,"msg":"a"}""").setHeadersDelay(300, TimeUnit.MILLISECONDS))
        server.enqueue(MockResponse().setBody("""{"code":0,"msg":"b"}""").setHeadersDelay(300, TimeUnit.MILLISECONDS))
        val cancelled = Recorder()
        val kept = Recorder()
        OkHttpUtils.get(server.url("/a").toString(), "a", null, cancelled)
        OkHttpUtils.get(server.url("/b").toString(), "b", null, kept)
        OkHttpUtils.cancelTag("a")
        kept.await()
        assertTrue(cancelled.events.isEmpty())

        // Three slow replies back a POST, an upload and a download that cancelAll then stops; none
        // may report anything, and the download's target file must not exist.
        repeat(3) { server.enqueue(MockResponse().setBody("""{"code":0,"msg":"c"}""").setHeadersDelay(300, TimeUnit.MILLISECONDS)) }
        val all = Recorder()
        val file = File(app.cacheDir, "d/slow.png")
        OkHttpUtils.post(server.url("/c").toString(), null, all)
        OkHttpUtils.uploadFile(server.url("/up").toString(), File(app.cacheDir, "note.txt").apply { writeText("hello") }, null, null, all)
        OkHttpUtils.downLoadFile(server.url("/slow.png").toString(), file, false, all)
        OkHttpUtils.cancelAll()
        // Waiting 500 ms, past the 300 ms delays, before idling the looper gives any late callback
        // time to appear.
        Thread.sleep(500)
        waitFor("main looper") { true }
        assertTrue(all.events.isEmpty() && cancelled.events.isEmpty())
        assertFalse(file.exists())
    }

    @Test
    fun aDestroyedActivityCancelsItsRequestsAndSubscriptions() {
        server.enqueue(MockResponse().setBody("""{"code":0,"msg":"a"}""").setHeadersDelay(300, TimeUnit.MILLISECONDS))
        val controller = Robolectric.buildActivity(LoginActivity::class.java).setup()
        val activity = controller.get()
        // An empty Disposable stands for a subscription that the activity keeps in requestList.
        val subscription = Disposables.empty()
        activity.requestList.add(subscription)
        val callback = Recorder()
        // The activity itself is the request's tag, so destroying it is expected to cancel the
        // call.
        OkHttpUtils.get(server.url("/a").toString(), activity, null, callback)
        controller.destroy()
        Thread.sleep(500)
        waitFor("main looper") { true }
        assertTrue(callback.events.isEmpty())
        assertTrue(subscription.isDisposed)
        // No call tagged with the destroyed activity may still be running in the client's
        // dispatcher.
        assertFalse(OkHttpUtils.client.dispatcher.runningCalls().any { it.request().tag() == activity })
    }
}
