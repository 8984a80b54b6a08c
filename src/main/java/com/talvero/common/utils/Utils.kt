/*
 * Gathers app-wide helpers: edge-to-edge window and system-bar setup, number and time formatting,
 * phone, ID and password checks, process and foreground queries, font-scale clamping and live
 * trimming of decimal input. Most functions are independent and keep no state of their own. Both
 * public bar overloads funnel into one private routine, which builds a BarConfig and applies it
 * through an UltimateBarX Operator. The nested FontCompatUtils and EditTextUtil objects hold
 * singleton fields that persist between calls: the first remembers the font scale seen on its
 * first call, and the second reuses its text and cursor fields on each edit.
 */
package com.talvero.common.utils

import android.app.ActivityManager
import android.app.ActivityManager.RunningAppProcessInfo
import android.app.ActivityManager.RunningTaskInfo
import android.content.Context
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.content.res.Resources
import android.graphics.Color
import android.location.LocationManager
import android.net.Uri
import android.os.Build
import android.text.TextUtils
import android.view.View
import android.view.View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
import android.view.View.SYSTEM_UI_FLAG_LAYOUT_STABLE
import android.view.Window
import android.view.WindowManager
import android.widget.EditText
import android.widget.TextView
import androidx.core.content.FileProvider
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.talvero.common.LibApp
import com.talvero.common.R
import com.talvero.common.common.CountDownButtonHelper
import com.zackratos.ultimatebarx.library.UltimateBarX
import com.zackratos.ultimatebarx.library.bean.BarConfig
import com.zackratos.ultimatebarx.library.operator.Operator
import java.io.File
import java.math.BigDecimal
import java.text.DecimalFormat
import java.text.NumberFormat
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

object Utils {

    val TAG = "Utils"

    fun setFullScreenWindowLayout(window: Window) {
        // 设置状态栏全透明，沉浸式
        val decorView: View = window.decorView
        // LAYOUT_STABLE together with LAYOUT_FULLSCREEN lets content lay out under the status bar
        // while insets stay stable when bars show or hide.
        var option: Int = SYSTEM_UI_FLAG_LAYOUT_STABLE or SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        decorView.systemUiVisibility = option
        // The platform only honours statusBarColor when the window has this flag, so it must be
        // set before the colour below.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.statusBarColor = Color.TRANSPARENT
        }


        //兼容挖槽屏和刘海屏
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            val attributes: WindowManager.LayoutParams = window.attributes
            attributes.layoutInDisplayCutoutMode =
                WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
            // The changed cutout mode only takes effect once the params object is written back
            // through the attributes setter.
            window.attributes = attributes
        }
    }

    /**
     * Takes an activity, fitWindow (whether content stops at the bars), isLight for the status-bar
     * style, and applyNav to also style the navigation bar; the work is shared with the Fragment
     * overload.
     */
    fun setImmersiveStatusOrNavBar(
        activity: FragmentActivity,
        fitWindow: Boolean,
        isLight: Boolean,
        applyNav: Boolean
    ) {
        setImmersiveStatusOrNavBarBase(activity, fitWindow, isLight, applyNav)
    }

    fun setImmersiveStatusOrNavBar(
        fragment: Fragment,
        fitWindow: Boolean,
        isLight: Boolean,
        applyNav: Boolean
    ) {
        setImmersiveStatusOrNavBarBase(fragment, fitWindow, isLight, applyNav)
    }

    private fun setImmersiveStatusOrNavBarBase(
        fragmentOrActivity: Any,
        fitWindow: Boolean,
        isLight: Boolean,
        applyNav: Boolean
    ) {
        // The base routine accepts Any, so any other type is ignored silently here rather than
        // failing.
        if (fragmentOrActivity !is Fragment && fragmentOrActivity !is FragmentActivity) {
            return
        }
        val config = BarConfig.newInstance()
            .fitWindow(fitWindow) //状态栏覆盖
            .light(isLight) // 状态栏颜色
        var operator: Operator? = null
        // From API 23 the transparent choice depends only on fitWindow: a transparent colour when
        // content stops at the bar, full transparency when it draws beneath.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (fitWindow) {
                config.color(Color.TRANSPARENT) // 设置颜色
            } else {
                config.transparent() //状态栏透明
            }
        } else {
            // Below API 23 the system cannot draw dark status-bar icons, so a light request gets
            // the alphaBlack colour resource as background instead of transparency.
            if (isLight) {
                config.colorRes(R.color.alphaBlack)
            } else {
                if (fitWindow) {
                    config.color(Color.TRANSPARENT)
                } else {
                    config.transparent()
                }
            }
        }
        // The type guard above means the else branch only ever receives a Fragment.
        if (fragmentOrActivity is FragmentActivity) {
            operator = UltimateBarX.with(fragmentOrActivity)
        } else {
            operator = UltimateBarX.with(fragmentOrActivity as Fragment)
        }

        // The status bar is applied first; the navigation bar below reuses the same operator and
        // config.
        operator.config(config).applyStatusBar()

        if (applyNav) {
            if (fitWindow) {
                config.fitWindow(true)
                operator.color(Color.TRANSPARENT) //设置颜色
            } else {
                operator.transparent() //底部透明
            }
            operator.applyNavigationBar()
        }
    }

    /**
     * Creates a new CountDownButtonHelper on each call and starts it at once; the helper is not
     * returned, so callers get no handle to it.
     */
    fun startTimer(
        countButton: TextView?,
        defaultStr: String?,
        tmpStr: String?,
        max: Int,
        interval: Int
    ) {
        val helper =
            CountDownButtonHelper(
                countButton,
                defaultStr,
                tmpStr,
                max,
                interval
            )
        helper.setOnFinishListener {}
        helper.start()
    }

    /**
     * Values under 10000, including every negative value, are returned as plain digits. Larger
     * values are divided by 10000 and shown with one decimal, e.g. 123456 gives 12.3456, formatted
     * "12.3万".
     */
    fun formatNumber(number: Long): String? {
        return if (number < 10000) {
            "" + number
        } else {
            DecimalFormat("######0.0").format(number / 10000.0) + "万"
        }

    }

    // 保留两位小数点
    fun saveTwoDecimals(number: Double): String {
        // Uses the default locale, turns off grouping and keeps up to two fraction digits with no
        // minimum, e.g. 1234.567 gives "1234.57" and 2.5 stays "2.5".
        val format = NumberFormat.getInstance()
        format.isGroupingUsed = false
        format.maximumFractionDigits = 2
        return format.format(number)
    }

    /**
     * matches needs the whole string to fit, so an empty number fails. For country code 86 exactly
     * 11 digits are needed; for any other code, any run of digits passes.
     */
    fun validPhoneNumber(countryCode: String, phoneNumber: String): Boolean {
        return if (countryCode == "86") { // 国内手机号
            phoneNumber.length == 11 && phoneNumber.matches("[0-9]{1,}".toRegex())
        } else {
            phoneNumber.matches("[0-9]{1,}".toRegex())
        }
    }

    /**
     * Null arguments raise NullPointerException. From API 24 the URI comes from the FileProvider
     * with the fixed authority, which must match a provider declared for the app, and the file
     * must lie in one of its configured paths. Older versions get a plain file URI.
     */
    fun getUriForFile(context: Context?, file: File?): Uri? {
        if (context == null || file == null) {
            throw NullPointerException()
        }
        var uri: Uri? = null
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(context, "com.talvero.application.provider", file)
        } else {
            uri = Uri.fromFile(file)
        }
        return uri
    }

    /**
     * 判断本应用是否在退到后台，如果在前台，返回true，否则返回false
     */
    fun isTopActivity(context: Context?): Boolean {
        var isTopActivity = false

        if (context != null) {
            // 应用程序包名
            try {
                val packageName: String = context.packageName
                val am: ActivityManager =
                    context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
                // Only the first running task is asked for. Any exception along the way, such as
                // an empty list or a null top activity, leaves the result false.
                val cinfo: List<RunningTaskInfo> = am.getRunningTasks(1)
                val topActivity = cinfo[0].topActivity
                isTopActivity = topActivity!!.packageName == packageName
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        return isTopActivity
    }

    // 判断当前进程进程id
    fun isPidOfProcessName(context: Context, pid: Int, p_name: String?): Boolean {
        if (p_name == null) {
            return false
        }
        val am = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        // The first process whose pid matches decides the answer; if no process matches, the
        // result is false.
        for (value in am.runningAppProcesses) {
            if (value.pid == pid) {
                return value.processName == p_name
            }
        }
        return false
    }

    // 万 亿 数据处理
    fun formatWanYiNumber(amount: BigDecimal?): String {
        if (amount == null) {
            return "0"
        }
        if (amount < BigDecimal(10000)) {
            // toPlainString after stripTrailingZeros prevents exponent output: 100 strips to 1E+2
            // but prints as "100", and 10000 divided gives 1.00, printed "1万".
            return amount.stripTrailingZeros().toPlainString()
        }
        if (amount < BigDecimal(100000000)) {
            return amount.divide(BigDecimal(10000), 2, BigDecimal.ROUND_DOWN)
                .stripTrailingZeros().toPlainString() + "万"
        }

        return amount.divide(BigDecimal(100000000), 2, BigDecimal.ROUND_DOWN)
            .stripTrailingZeros().toPlainString() + "亿"
    }

    //获得主进程的名字
    @Throws(PackageManager.NameNotFoundException::class)
    fun getMainProcessName(context: Context): String? {
        val packageName: String = context.packageName
        // ApplicationInfo.processName is the app's default process name, taken from the manifest
        // or else the package name.
        val info: ApplicationInfo = context.packageManager.getApplicationInfo(packageName, 0)
        return info.processName
    }

    //判断当前是否是主进程
    @Throws(PackageManager.NameNotFoundException::class)
    fun isMainProcess(context: Context): Boolean {
        // Compares this process's pid against the main process name, so code in secondary
        // processes gets false.
        val pid: Int = android.os.Process.myPid()
        val processName: String? = getMainProcessName(context)
        return isPidOfProcessName(context, pid, processName)
    }

    //判断当前应用程序处于前台还是后台
    fun isAppRunningForeground(): Boolean {
        val activityManager =
            LibApp.app.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        val appProcesses = activityManager.runningAppProcesses
        for (appProcess in appProcesses) {
            // Foreground means some process has IMPORTANCE_FOREGROUND and carries the app's main
            // process name; a foreground secondary process does not count.
            if (appProcess.importance == RunningAppProcessInfo.IMPORTANCE_FOREGROUND && appProcess.processName == LibApp.app.applicationInfo.processName) {
                return true
            }
        }
        return false
    }


    @Throws(ParseException::class)
    fun getTimeMillsFromString(time: String): Long {
        // Text holding both 'T' and '.' has the 'T' turned into a space and everything from the
        // first '.' dropped, so fractional seconds and anything after them are lost. Other text
        // must already fit the pattern, or ParseException is thrown.
        val realTime = if (time.contains("T") && time.contains(".")) {
            time.replace("T", " ").split(".")[0]
        } else {
            time
        }
        // Parsing uses the device's default time zone, so the same text gives different millis in
        // different zones.
        val simpleDateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
        return simpleDateFormat.parse(realTime).time
    }


    fun getTime(): String {
        val format = SimpleDateFormat("yyyy-MM-dd")
        return format.format(Date(System.currentTimeMillis()))
    }

    /**
     * The millisecond gap is integer-divided by 86,400,000, so partial days are truncated toward
     * zero: 47 hours gives 1. If end is before begin, the result is negative.
     */
    fun getTimeDistance(beginData: Date, endData: Date): Long {
        val begin = Calendar.getInstance()
        begin.time = beginData
        val end = Calendar.getInstance()
        end.time = endData
        val time1: Long = begin.timeInMillis
        val time2: Long = end.timeInMillis
        val between_days: Long = (time2 - time1) / (1000 * 3600 * 24)
        return between_days
    }


    @Throws(ParseException::class)
    fun dateToStamp(date: String?, format: String): Long {
        val simpleDateFormat = SimpleDateFormat(format)
        return simpleDateFormat.parse(date).time
    }

    fun timeStamp2Date(mills: Long, format: String?): String {
        val formatStr =
            if (format == null || format.isEmpty()) "yyyy-MM-dd HH:mm:ss" else format
        val simpleDateFormat = SimpleDateFormat(formatStr)
        return simpleDateFormat.format(Date(mills))
    }


    fun isValidIDNumber(cordID: String?): Boolean {
        if (cordID==null || ""==cordID) return false
        // The rule accepts two shapes. One is 18 characters: a 6-digit prefix not starting with 0,
        // a year starting 18, 19 or 20, month 01 to 12, a day, three digits and a final digit or
        // X. The other is 15 digits with a two-digit year.
        val rule =
            "(^[1-9]\\d{5}(18|19|20)\\d{2}((0[1-9])|(10|11|12))(([0-2][1-9])|10|20|30|31)\\d{3}[0-9Xx]$)|(^[1-9]\\d{5}\\d{2}((0[1-9])|(10|11|12))(([0-2][1-9])|10|20|30|31)\\d{3}$)"
        var isValid = rule.toRegex().matches(cordID)
        //判断最后一位的值
        isValid = if (isValid && cordID.length == 18) {
            var verify = "1,0,X,9,8,7,6,5,4,3,2"
            try {
                val id = cordID.toCharArray()
                //前十七位加权因子
                var Wi = intArrayOf(7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2)
                //这是除以11后，可能产生的11位余数对应的验证码
                var vcos = verify.split(",")
                var sum = 0
                for (i in 0..16) {
                    sum += id.get(i).toString().toInt() * Wi.get(i) //把每一位乘以加权因子
                }
                // The weighted sum modulo 11 indexes the verify list, e.g. remainder 0 expects '1'
                // and remainder 2 expects 'X'.
                val res = sum % 11 //除以11得到的余数
                val id17 = id[17] //第18位
                isValid = vcos[res].uppercase() == id17.toString().uppercase()  //不区分大小写
                if (isValid == false) {
                    LogUtil.d(
                        TAG,
                        "身份证最后一位:" + id17.toString()
                            .uppercase() + "错误,正确的应该是:" + vcos.get(res).uppercase()
                    )
                }
                isValid
            } catch (e: Exception) {
                e.printStackTrace()
                LogUtil.d(TAG, "异常:$cordID")
                false
            }
        } else {
            isValid
        }
        return isValid
    }


    //00:00:00
    fun getTime(timeMills: Long): String? {
        // Milliseconds are truncated to whole seconds. For 3,725,000 ms that is 3725 s, i.e. 1
        // hour, 2 minutes and 5 seconds, giving "01:02:05". With zero hours the hour field is left
        // out ("mm:ss"). From 100 hours up the hour field is at least three digits wide.
        val s = timeMills / 1000
        val second = s % 60
        val minute = s / 60 % 60
        val house = s / 60 / 60
        var time: String? = null
        time = if (house > 0) {
            if (house >= 100) {
                //9位数
                String.format(Locale.CHINESE, "%1$03d:%2$02d:%3$02d", house, minute, second)
            } else {
                //8位数
                String.format(Locale.CHINESE, "%1$02d:%2$02d:%3$02d", house, minute, second)
            }
        } else {
            //5位数
            String.format(Locale.CHINESE, "%1$02d:%2$02d", minute, second)
        }
        return time
    }

    object FontCompatUtils {
        /**
         * 默认字体缩放比例
         */
        private var fontScalePercent: Float? = null

        /**
         * The first call stores the reciprocal of the current font scale, e.g. about 0.769 for
         * 1.3, and later calls never update it. Above MAX_FONT_SCALE the resources are updated in
         * place with a default Configuration, which resets every field, not only fontScale. The
         * same object is returned.
         */
        fun getResources(res: Resources): Resources {
            if (fontScalePercent == null) {
                fontScalePercent = 1 / res.configuration.fontScale
            }
            val configuration = res.configuration
            if (shouldChangeFontScale(configuration)) {
                val defConf = Configuration()
                defConf.setToDefaults()
                res.updateConfiguration(defConf, res.displayMetrics)
            }
            return res
        }

        fun shouldChangeFontScale(configuration: Configuration): Boolean {
            return configuration.fontScale > MAX_FONT_SCALE
        }

        const val TAG = "FontCompatUtils"
        /**
         * 最大字体缩放比例
         */
        const val MAX_FONT_SCALE: Float = 1.1f

        /**
         * 获取默认缩放比例，不存在为 1
         */
        fun getFontScalePercent(): Float? {
            return fontScalePercent?.let { it } ?: 1f
        }
    }

    private var lastClickTime: Long = 0

    object EditTextUtil {
        private var number: String? = null
        private const val POINTER = "."
        private const val POINTER_LENGTH = 2
        private const val ZERO = "0"

        /**
         * 保留两位小数，增加整数位数控制
         *
         * @param priorLength 增加整数位数控制
         */
        private var curSelection = 0
        /**
         * Meant to run on each text change. The text is first copied into the shared number field,
         * and each rule below can rewrite the field and return early.
         */
        fun keepTwoDecimals(editText: EditText, priorLength: Int) {
            number = editText.text.toString()
            if (number!!.length == 1) { //第一位是小数点
                val substring: String = number!!.substring(0, 1)
                if (TextUtils.equals(substring, POINTER)) {
                    editText.setText("")
                    return
                }
            }

            //如果第一位为0且第二位不是小数点，只保留第一个0
            if (number!!.length > 1) {
                val substring0: String = number!!.substring(0, 1)
                if (TextUtils.equals(substring0, ZERO)) {
                    val substring: String = number!!.substring(1, 2)
                    if (!TextUtils.equals(substring, POINTER)) {
                        val s: String = number!!.substring(0, 1)
                        editText.setText(s)
                        editText.setSelection(editText.length())
                        return
                    }
                }
            }
            val list = number!!.split(POINTER).toTypedArray()
            if (list.size == 2) {
                //有小数点的时候 动态删除第三位小数位
                if (list[1].length > POINTER_LENGTH) {
                    curSelection = editText.selectionEnd
                    number = number!!.substring(0, list[0].length + 1 + POINTER_LENGTH)
                    editText.setText(number)
                    editText.setSelection(if (curSelection > number!!.length) number!!.length else curSelection)
                }

                //控制最长整数位    即25.01最长整数位为2位 整数位数为(list[0].length)
                if (list[0].length > priorLength) {
                    curSelection = editText.selectionEnd
                    val part1: String = number!!.substring(0, priorLength)
                    val part2: String = number!!.substring(priorLength + 1)
                    number = part1 + part2
                    editText.setText(number)
                    editText.setSelection(if (curSelection <= priorLength) curSelection else priorLength)
                }
            } else { //不带小数点
                if (editText.length() > priorLength) {
                    // Text with two or more dots splits into more than two parts and lands here,
                    // so it is left unchanged; dot-free text is cut to priorLength, e.g. "12345"
                    // becomes "123" for priorLength 3.
                    if (number!!.contains(".")) return
                    curSelection = editText.selectionEnd
                    number = number!!.substring(0, priorLength)
                    editText.setText(number)
                    editText.setSelection(if (curSelection <= priorLength) curSelection else priorLength)
                }
            }
        }
    }

    fun afterM(): Boolean {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
    }

    fun listToString(mList: List<String>): String {
        val sb = StringBuilder()
        var str = ""
        if (mList.isNotEmpty()) {
            for (s in mList) {
                sb.append(s).append(",")
            }
            // Drops the trailing comma added after the last item, so ["a","b"] gives "a,b"; an
            // empty list gives "".
            str = sb.substring(0, sb.length - 1)
        }
        return str
    }


    // 至少6位，且同时包含数字和字母
    fun isLetterDigit(str: String): Boolean {
        var isDigit = false
        var isLetter = false
        // Character.isDigit and isLetter are Unicode-aware, so non-ASCII letters count. The length
        // check counts every character, symbols included.
        for (i in str.indices) {
            if (Character.isDigit(str[i])) {
                isDigit = true
            } else if (Character.isLetter(str[i])) {
                isLetter = true
            }
        }
        return isDigit && isLetter && str.length >= 6
    }

    //判断定位是否打开了
    fun isLocServiceEnable(context: Context): Boolean {
        val locationManager =
            context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        //GPS定位
        val isGpsProvider =
            locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) //返回值：true 或 false
        //网络定位
        val isNetworkProvider =
            locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER) //返回值：true 或 false
        // Location counts as enabled when either the GPS or the network provider is on.
        return if (isGpsProvider or isNetworkProvider) true else false
    }
}
