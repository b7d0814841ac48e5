/*
 * Contract to attach a session described by a SessionBuilder, and to detach it.
 */
package com.dalnolin.soundkit.session

interface SessionControl {
    fun attach(builder:SessionBuilder)

    fun detach()
}
