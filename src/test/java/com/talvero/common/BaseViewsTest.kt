/*
 * Robolectric tests for the shared view base layer and user info. They cover storing user data
 * with the password encrypted, reloading it and clearing it on logout, and presenters put into
 * fields of MVP activities and fragments for their lifetime. They also cover the base activity's
 * loading dialog, toast, keyboard hiding and place in the activity stack, the font-scale limit,
 * and the base fragment's dialog and toast. The small subclasses at the top give the generic base
 * classes concrete types to work on.
 */
package com.talvero.common

import android.content.Context
import android.os.Looper
import android.view.inputmethod.InputMethodManager
import androidx.appcompat.app.AppCompatActivity
import com.talvero.common.base.baseModel.BaseModel
import com.talvero.common.base.presenter.BasePresenter
import com.talvero.common.base.view.BaseFragment
import com.talvero.common.base.view.BaseMvpActivity
import com.talvero.common.base.view.BaseMvpFragment
import com.talvero.common.base.view.MvpView
import com.talvero.common.common.ActivityStackManager
import com.talvero.common.common.UserInfoMgr
import com.talvero.common.extentions.sp
import com.talvero.common.utils.OkHttpUtils
import com.talvero.latestToast
import com.talvero.texts
import com.talvero.parentClient.databinding.ActivitySplashBinding
import com.talvero.user.ui.LoginActivity
import com.zhouyou.http.EasyHttp
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

class TestModel : BaseModel()

/**
 * The tests expect this presenter's model to be a TestModel, so this type argument is what they
 * check.
 */
class TestPresenter : BasePresenter<MvpView, TestModel>()

class MvpTestActivity : BaseMvpActivity<ActivitySplashBinding>() {
    /**
     * Left for the base class to fill; lateinit makes any read before that throw
     * UninitializedPropertyAccessException, so a missing injection fails loudly.
     */
    lateinit var presenter: TestPresenter
}

class MvpTestFragment : BaseMvpFragment<ActivitySplashBinding>() {
    lateinit var presenter: TestPresenter
}

/**
 * A fragment without presenters, so BaseFragment's binding, dialog and toast are tested on their
 * own.
 */
class PlainFragment : BaseFragment<ActivitySplashBinding>()

@RunWith(RobolectricTestRunner::class)
class BaseViewsTest {
    private val app = RuntimeEnvironment.getApplication()

    /**
     * Takes the first non-empty text in the latest dialog's view tree as its title; it throws
     * NoSuchElementException if no text is non-empty.
     */
    private fun dialogTitle() = texts(ShadowDialog.getLatestDialog().window!!.decorView).first { it.isNotEmpty() }

    @Test
    fun userInfoIsSavedWithAnEncryptedPasswordLoadedBackAndClearedOnLogout() {
        // Fills every field before saving; the checks after that show that the stored password is
        // not the plain text and that the token reached the common headers of both HTTP clients.
        UserInfoMgr.run {
            userId = "7"; account = "ann"; userPwd = "s3cret"; deviceID = "d"; userName = "Ann"; userIcon = "i"; token = "tk"
            saveUserInfo()
        }
        val stored = sp().getString("pref_key_pwd", null)!!
        assertNotEquals("s3cret", stored)
        assertEquals("tk", OkHttpUtils.commonHeader["token"])
        assertEquals("tk", EasyHttp.getInstance().commonHeaders.headersMap["token"])

        // Clearing the in-memory password first proves that loadUserInfo reads it back from
        // storage and decrypts it.
        UserInfoMgr.userPwd = ""
        UserInfoMgr.loadUserInfo()
        assertEquals(listOf("7", "ann", "s3cret", "d", "Ann", "i", "tk"), UserInfoMgr.run { listOf(userId, account, userPwd, deviceID, userName, userIcon, token) })

        // Logout resets userId to "0" and empties the preferences, so a later reload gives an
        // empty password.
        UserInfoMgr.logout()
        assertEquals("0", UserInfoMgr.userId)
        assertTrue(sp().all.isEmpty())
        UserInfoMgr.loadUserInfo()
        assertEquals("", UserInfoMgr.userPwd)
    }

    @Test
    fun mvpActivityAndFragmentGetTheirPresentersForTheirLifetime() {
        // setup runs create, start and resume, so the presenter must already be attached when it
        // is read.
        val controller = Robolectric.buildActivity(MvpTestActivity::class.java).setup()
        val presenter = controller.get().presenter
        assertTrue(presenter.isAttached())
        assertSame(controller.get(), presenter.view)
        assertTrue(presenter.model is TestModel)
        // Destroying the activity must detach the same presenter instance.
        controller.destroy()
        assertFalse(presenter.isAttached())

        val host = Robolectric.buildActivity(AppCompatActivity::class.java).setup()
        val fragment = MvpTestFragment()
        // commitNow brings the fragment up to its host's state at once, so its presenter and
        // binding exist on the next lines.
        host.get().supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        val fragmentPresenter = fragment.presenter
        assertTrue(fragmentPresenter.isAttached() && fragmentPresenter.model is TestModel)
        assertTrue(fragment.binding.root.isAttachedToWindow)
        host.get().supportFragmentManager.beginTransaction().remove(fragment).commitNow()
        assertFalse(fragmentPresenter.isAttached())
        // A presenter that was never bound to a view starts out detached.
        assertFalse(TestPresenter().isAttached())
    }

    @Test
    fun baseActivityBindsShowsLoadingAndToastsHidesTheKeyboardAndTracksItself() {
        // LoginActivity stands in for any base activity; its binding root must be the content
        // view's first child, and the activity must be in the stack from creation on.
        val controller = Robolectric.buildActivity(LoginActivity::class.java).setup()
        val activity = controller.get()
        assertSame(activity.binding.root, activity.contentView.getChildAt(0))
        assertTrue(ActivityStackManager.getInstance().activities.contains(activity))

        val imm = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        shadowOf(activity).setCurrentFocus(activity.binding.edtAccount)
        imm.showSoftInput(activity.binding.edtAccount, 0)
        assertTrue(shadowOf(imm).isSoftInputVisible)
        // A click on the content area must hide the soft keyboard shown for the focused account
        // field.
        activity.contentView.performClick()
        assertFalse(shadowOf(imm).isSoftInputVisible)

        activity.showLoading()
        // The default loading text is the title; a second call with a message changes it.
        assertEquals("请稍候...", dialogTitle())
        activity.showLoading("上传中")
        assertEquals("上传中", dialogTitle())
        activity.hideLoading()
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
        // After hideLoading, showing again uses the default text, not the last custom message.
        activity.showLoading()
        assertEquals("请稍候...", dialogTitle())

        activity.showToastShort("hi")
        assertEquals("hi", latestToast())

        controller.destroy()
        assertFalse(ActivityStackManager.getInstance().activities.contains(activity))
    }

    @Test
    fun fontsAboveTheLimitAreResetAndOthersKept() {
        // A scale of 1.3 is above the limit and comes back as 1, while 1.1 is kept, so the limit
        // lies somewhere between the two.
        RuntimeEnvironment.setFontScale(1.3f)
        assertEquals(1f, Robolectric.buildActivity(LoginActivity::class.java).setup().get().resources.configuration.fontScale)
        RuntimeEnvironment.setFontScale(1.1f)
        assertEquals(1.1f, Robolectric.buildActivity(LoginActivity::class.java).setup().get().resources.configuration.fontScale)
    }

    @Test
    fun baseFragmentBindsShowsLoadingAndToasts() {
        val host = Robolectric.buildActivity(AppCompatActivity::class.java).setup()
        val fragment = PlainFragment()
        host.get().supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        assertTrue(fragment.binding.root.isAttachedToWindow)
        fragment.showLoading("稍等")
        assertEquals("稍等", dialogTitle())
        fragment.hideLoading()
        // The main looper is idled so that any queued work runs before the dialog's state is
        // checked.
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
        fragment.showToastLong("long")
        assertEquals("long", latestToast())
    }
}
