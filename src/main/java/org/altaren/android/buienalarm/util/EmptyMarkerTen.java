/*
 * Declares an empty final class with no fields, constructors or methods.
 */
package org.altaren.android.buienalarm.util;

public final class EmptyMarkerTen {
}
