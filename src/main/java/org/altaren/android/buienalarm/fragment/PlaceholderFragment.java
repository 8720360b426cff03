/*
 * Declares an empty final class with no fields, methods or behavior.
 */
package org.altaren.android.buienalarm.fragment;

public final class PlaceholderFragment {}
