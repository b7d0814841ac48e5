package com.bratalia.audioextraction.select

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity

/**
 * Base of the picker screens: sets the layout, then lets the subclass find its views.
 */
abstract class SelectBaseActivity : AppCompatActivity() {

    abstract fun getLayoutId(): Int

    abstract fun initViews()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(getLayoutId())
        initViews()
    }
}
