/*
 * Declares a final class holding no fields or methods at all.
 */
package com.dalnolin.soundkit.model;

public final class Channel {
}
