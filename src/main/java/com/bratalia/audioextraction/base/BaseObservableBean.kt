package com.bratalia.audioextraction.base

import androidx.databinding.BaseObservable

/**
 * Base of the beans that data binding layouts observe.
 */
open class BaseObservableBean : BaseObservable()
