package com.bratalia.audioextraction.base

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import androidx.databinding.ViewDataBinding
import java.lang.reflect.ParameterizedType

/**
 * Base of the views that show one item D: inflates getLayoutId() into itself and binds it through
 * the binding Impl of B. setData(d) hands the item to setDataToView(d).
 */
abstract class BaseVMView<D, B : ViewDataBinding> : FrameLayout {

    constructor(context: Context?) : super(context!!)
    constructor(context: Context?, attrs: AttributeSet?) : super(context!!, attrs)
    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context!!, attrs, defStyleAttr)

    protected var dataBinding: B? = null

    init {
        val root = LayoutInflater.from(context).inflate(getLayoutId(), this, false)
        addView(root)
        dataBinding = bindingImpl((javaClass.genericSuperclass as ParameterizedType).actualTypeArguments[1], root)
    }

    abstract fun getLayoutId(): Int

    abstract fun setDataToView(data: D)

    fun setData(data: D) {
        setDataToView(data)
    }
}
