/*
 * Every ContentProvider data call here throws UnsupportedOperationException through fail().
 * getType, insert and query are final. Subclasses may override delete and update, which otherwise
 * forward to rejectDelete and rejectUpdate. Subclasses must still implement onCreate.
 */
package com.jaldavia.api.android

import android.content.ContentProvider
import android.content.ContentValues
import android.net.Uri

/**
 * Base class for content providers that fail any usage attempt.
 */
abstract class UnsupportedContentProvider : ContentProvider() {
    fun rejectDelete(
        uri: Uri,
        selection: String?,
        selectionArgs: Array<out String?>?,
    ): Nothing = fail()

    /**
     * The Nothing result of rejectDelete fits the Int return, so this override only forwards its
     * arguments.
     */
    override fun delete(
        uri: Uri,
        selection: String?,
        selectionArgs: Array<out String?>?,
    ): Int = rejectDelete(
        uri = uri,
        selection = selection,
        selectionArgs = selectionArgs,
    )

    /**
     * Final, so no subclass can make type lookup succeed.
     */
    final override fun getType(uri: Uri): Nothing = fail()

    final override fun insert(uri: Uri, values: ContentValues?): Nothing = fail()

    final override fun query(
        uri: Uri,
        projection: Array<out String?>?,
        selection: String?,
        selectionArgs: Array<out String?>?,
        sortOrder: String?,
    ): Nothing = fail()

    fun rejectUpdate(
        uri: Uri,
        values: ContentValues?,
        selection: String?,
        selectionArgs: Array<out String?>?,
    ): Nothing = fail()

    /**
     * Like delete, passes all arguments to rejectUpdate by name.
     */
    override fun update(
        uri: Uri,
        values: ContentValues?,
        selection: String?,
        selectionArgs: Array<out String?>?,
    ): Int = rejectUpdate(
        uri = uri,
        values = values,
        selection = selection,
        selectionArgs = selectionArgs,
    )
}
