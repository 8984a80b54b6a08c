// Stand-in for com.dylanc:viewbinding (not served here): inflates the ViewBinding named by the owner's generic superclass.
package com.dylanc.viewbinding

import android.view.LayoutInflater
import androidx.viewbinding.ViewBinding
import java.lang.reflect.ParameterizedType

object ViewBindingUtil {

    @JvmStatic
    @Suppress("UNCHECKED_CAST")
    fun <VB : ViewBinding> inflateWithGeneric(genericOwner: Any, layoutInflater: LayoutInflater): VB {
        var type: Class<*>? = genericOwner.javaClass
        while (type != null) {
            val superType = type.genericSuperclass
            if (superType is ParameterizedType) {
                val bindingClass = superType.actualTypeArguments.filterIsInstance<Class<*>>()
                    .firstOrNull { ViewBinding::class.java.isAssignableFrom(it) }
                if (bindingClass != null) {
                    return bindingClass.getMethod("inflate", LayoutInflater::class.java)
                        .invoke(null, layoutInflater) as VB
                }
            }
            type = type.superclass
        }
        throw IllegalArgumentException("no ViewBinding type argument on ${genericOwner.javaClass}")
    }
}
