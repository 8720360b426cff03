/*
 * Carries a titled message with its language and lets the user hide it for good. A message is
 * identified only by its timestamp in milliseconds, written as text into one string set in the
 * default shared preferences. hideFromNowOn adds that text to the set and isHidden looks it up, so
 * two messages with the same timestamp are hidden or shown together.
 */
package org.altaren.android.buienalarm.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.Date;
import java.util.HashSet;
import java.util.Set;

public class ServiceMessage
{
    private static final String PREF_HIDDEN_SERVICE_MESSAGES = "hidden_service_messages";

    private Date mTimestamp;
    private String mTitle;
    private String mContent;
    private String mLanguage;

    public ServiceMessage()
    {
    }

    /**
     * The write uses apply, so it is saved in the background and an isHidden call right after it
     * reads the updated in-memory value.
     */
    public void hideFromNowOn(Context context)
    {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // Copy the stored set; the instance returned by SharedPreferences must not be modified
        Set<String> hiddenStrings = new HashSet<>(preferences.getStringSet(PREF_HIDDEN_SERVICE_MESSAGES, new HashSet<String>()));
        hiddenStrings.add(String.valueOf(mTimestamp.getTime()));
        SharedPreferences.Editor editor = preferences.edit();
        editor.putStringSet(PREF_HIDDEN_SERVICE_MESSAGES, hiddenStrings);
        editor.apply();
    }

    /**
     * Compares the timestamp's millisecond text with each stored entry; a missing preference reads
     * as an empty set and gives false.
     */
    public boolean isHidden(Context context)
    {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        Set<String> hiddenStrings = preferences.getStringSet(PREF_HIDDEN_SERVICE_MESSAGES, new HashSet<String>());
        for (String string : hiddenStrings)
        {
            if (string.equalsIgnoreCase(String.valueOf(mTimestamp.getTime())))
            {
                return true;
            }
        }
        return false;
    }

    public ServiceMessage(Date timestamp, String title, String content, String language)
    {
        mTimestamp = timestamp;
        mTitle = title;
        mContent = content;
        mLanguage = language;
    }

    public String getContent()
    {
        return mContent;
    }

    public String getLanguage()
    {
        return mLanguage;
    }

    public String getTitle()
    {
        return mTitle;
    }

    public void setContent(String mContent)
    {
        this.mContent = mContent;
    }

    public void setLanguage(String mLanguage)
    {
        this.mLanguage = mLanguage;
    }

    public void setTimestamp(Date timestamp)
    {
        this.mTimestamp = timestamp;
    }

    public void setTitle(String mTitle)
    {
        this.mTitle = mTitle;
    }
}
