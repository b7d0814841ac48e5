/*
 * Declares an empty final class with no fields or methods.
 */
package com.dalnolin.soundkit.misc;

public final class Placeholder {
}
