/*
 * Shows a login screen that refills the saved account and password when a stored flag is set. It
 * lets the user toggle the checkbox image, and the login button routes to the main screen and
 * closes this one. onCreate styles the status bar, then initData, then initListeners; the last two
 * share isRememberAccountPwd.
 */
package com.talvero.user.ui

import android.os.Bundle
import com.alibaba.android.arouter.launcher.ARouter
import com.talvero.common.base.view.BaseActivity
import com.talvero.common.common.UserInfoMgr
import com.talvero.common.extentions.singleClick
import com.talvero.common.extentions.sp
import com.talvero.common.utils.Utils
import com.talvero.user.R
import com.talvero.user.databinding.ActivityLoginBinding

class LoginActivity : BaseActivity<ActivityLoginBinding>() {

    // 是否记住密码
    var isRememberAccountPwd = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)


        Utils.setImmersiveStatusOrNavBar(this, false, false, true)

        // initData runs first so the checkbox handler starts from the stored flag rather than the
        // default false.
        initData()
        initListeners()

    }

    private fun initData(){
        // 判断是否有记住过账号密码，有则自动填充
        isRememberAccountPwd = sp().getBoolean("pref_key_is_remember_login_info",false)
        if (isRememberAccountPwd) {
            binding.edtAccount.setText(UserInfoMgr.account)
            binding.edtPassword.setText(UserInfoMgr.userPwd)
            binding.ivSavePwd.setImageResource(R.mipmap.checkbox_checked)
        } else {
            binding.ivSavePwd.setImageResource(R.mipmap.checkbox_normal)
        }
    }

    private fun initListeners() {
        binding.ivSavePwd.singleClick { ivSavePwd ->

            if (isRememberAccountPwd) {
                // 取消记住密码
                binding.ivSavePwd.setImageResource(R.mipmap.checkbox_normal)
            } else {
                // 记住密码
                binding.ivSavePwd.setImageResource(R.mipmap.checkbox_checked)
            }
            // The image is picked from the old value before flipping, so false shows the checked
            // image and then becomes true.
            isRememberAccountPwd = !isRememberAccountPwd
        }

        binding.btnLogin.singleClick { btnLogin ->
            // 跳转首页MainActivity
            ARouter.getInstance()
                .build("/main/ui/MainActivity")
                .navigation()
            // Finishing takes the login screen off the back stack, so Back from the main screen
            // does not return here.
            finish()
        }
    }
}
