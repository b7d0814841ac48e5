package com.dalnolin.soundkit.session

class SessionController: SessionControl {
    private var session:Session? = null

    // Releases any previous session before creating a new one
    override fun attach(builder: SessionBuilder) {
        session?.release()
        session = Session(builder)
    }

    override fun detach() {
        // Detach leaves the field set; only the next attach releases it.
        session?.detach()

    }

}
