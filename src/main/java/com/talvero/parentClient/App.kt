package com.talvero.parentClient

import com.alibaba.android.arouter.core.LogisticsCenter
import com.alibaba.android.arouter.facade.enums.RouteType
import com.alibaba.android.arouter.facade.model.RouteMeta
import com.alibaba.android.arouter.launcher.ARouter
import com.alibaba.android.arouter.routes.`ARouter$$Group$$arouter`
import com.talvero.common.LibApp
import com.talvero.common.common.UserInfoMgr
import com.talvero.common.utils.Utils
import com.talvero.main.ui.WebViewActivity

/**
 * The app's Application: LibApp's start, then the main process's own.
 */
class App : LibApp() {

    override fun onCreate() {
        super.onCreate()
        if (Utils.isMainProcess(this)) {
            // On a device ARouter's dex scan registers its own services' routes (the interceptor service
            // among them) during init; a JVM host has no dex files, so that group is added before init
            LogisticsCenter.addRouteGroupDynamic("arouter", `ARouter$$Group$$arouter`())
            initInMainProcess()
            UserInfoMgr.loadUserInfo()
            // The main module's screen; no generated route file names it
            ARouter.getInstance().addRouteGroup { atlas ->
                atlas["/main/ui/MainActivity"] = RouteMeta.build(
                    RouteType.ACTIVITY, WebViewActivity::class.java, "/main/ui/MainActivity", "main", null, -1, Int.MIN_VALUE
                )
            }
        }
    }
}
