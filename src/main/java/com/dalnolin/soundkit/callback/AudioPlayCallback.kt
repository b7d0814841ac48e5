package com.dalnolin.soundkit.callback

import com.dalnolin.soundkit.player.PlayerListener

/** The bottom player's name for AudioPlayer's listener. */
typealias AudioPlayCallback = PlayerListener
