/*
 * Maps the user's chosen rain threshold to a stored integer code and a rate in millimetres per
 * hour.
 */
package org.altaren.android.buienalarm.model;

public enum PrecipitationLevel
{
    LIGHT(0, 0.1f),
    MODERATE(1, 1.0f),
    HEAVY(2, 2.5f);

    private int mLevelCode;
    private float mMillimetersPerHour;

    PrecipitationLevel(int levelCode, float millimetersPerHour)
    {
        mLevelCode = levelCode;
        mMillimetersPerHour = millimetersPerHour;
    }

    /**
     * An unknown code falls back to LIGHT, so a code such as 7 never causes a failure.
     */
    public static PrecipitationLevel getPrecipitationLevel(int levelCode)
    {
        for (PrecipitationLevel level : PrecipitationLevel.values())
        {
            if (level.getLevelCode() == levelCode)
            {
                return level;
            }
        }

        return LIGHT;
    }

    public int getLevelCode()
    {
        return mLevelCode;
    }

    public float getMillimetersPerHour()
    {
        return mMillimetersPerHour;
    }
}
