/*
 * A Location subtype that declares no members beyond those it inherits.
 */
package org.altaren.android.buienalarm.model;

public class DynamicLocation extends Location
{
}
