/*
 * Declares an empty final class with no fields or methods.
 */
package com.dalnolin.soundkit.model;

public final class Codec {
}
