package com.bratalia.audioextraction.base

import android.app.Application
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.databinding.DataBindingComponent
import androidx.databinding.ViewDataBinding
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type
import java.util.WeakHashMap

/** The Impl of a binding class is named after it: ActivityMainBinding -> ActivityMainBindingImpl. */
@Suppress("UNCHECKED_CAST")
internal fun <B> bindingImpl(type: Type, root: View): B = Class.forName((type as Class<*>).name + "Impl")
    .getConstructor(DataBindingComponent::class.java, View::class.java).newInstance(null, root) as B

/**
 * Base of the screens: shows layoutRes through the binding Impl of B, then runs initView() and initData().
 */
abstract class BaseDataBindingActivity<B : ViewDataBinding> : AppCompatActivity() {
    lateinit var binding: B

    abstract val layoutRes: Int

    abstract fun initView()

    abstract fun initData()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(layoutRes)
        val root = findViewById<ViewGroup>(android.R.id.content).getChildAt(0)
        binding = bindingImpl((javaClass.genericSuperclass as ParameterizedType).actualTypeArguments[0], root)
        initView()
        initData()
    }

    /** Every screen gets the same instance: the view models are kept per application. */
    fun <T : ViewModel> getViewModel(cls: Class<T>): T =
        ViewModelProvider(stores.getOrPut(application) { ViewModelStore() },
            ViewModelProvider.AndroidViewModelFactory.getInstance(application)).get(cls)

    /** Runs action after delay ms, unless the activity is finishing or destroyed by then. */
    fun postDelayedSafe(action: () -> Unit, delay: Long) {
        Handler(Looper.getMainLooper()).postDelayed({ if (!isFinishing && !isDestroyed) action() }, delay)
    }

    companion object {
        private val stores = WeakHashMap<Application, ViewModelStore>()
    }
}
