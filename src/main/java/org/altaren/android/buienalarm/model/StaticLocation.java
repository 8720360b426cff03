/*
 * Another Location subtype with no members of its own, just inherited ones.
 */
package org.altaren.android.buienalarm.model;

public class StaticLocation extends Location
{
}
