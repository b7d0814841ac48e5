/*
 * Declares a final class that has no members of its own.
 */
package com.dalnolin.soundkit.media;

public final class Padding {
}
