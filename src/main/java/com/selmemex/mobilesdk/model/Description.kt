/*
 * One child row of a Category: its text and an optional tip.
 */
package com.selmemex.mobilesdk.model

class Description(val text: String?, val tip: String?)
