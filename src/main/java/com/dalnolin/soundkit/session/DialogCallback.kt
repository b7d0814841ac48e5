/*
 * Declares five parameterless hooks with no return value, for show, click, close, success and
 * error events.
 */
package com.dalnolin.soundkit.session

interface DialogCallback {

    fun onShow()

    fun onClick()

    fun onClose()

    fun onSuccess()

    fun onError()
}
