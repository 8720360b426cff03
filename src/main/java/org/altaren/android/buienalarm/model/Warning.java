/*
 * Holds one weather warning, made of a phenomenon, a region and a start and end time, plus a
 * severity level. The level is kept as an integer code, and only the level accessors convert
 * between that code and the listener's warning-level enum.
 */
package org.altaren.android.buienalarm.model;

import java.util.Date;

import org.altaren.android.buienalarm.listener.WarningsListener;

public class Warning
{
    /**
     * Severity code: 1 yellow, 2 orange, 3 red, and any other value means no warning.
     */
    private Date end;
    private int level;
    private String phenomenon;
    private String region;
    private Date start;

    /**
     * Any code outside 1 to 3 reads as NONE, so a stored 7 reads as NONE and is written back as 0.
     */
    public WarningsListener.WarningLevel getLevel()
    {
        switch (level)
        {
            case 1:
                return WarningsListener.WarningLevel.YELLOW;
            case 2:
                return WarningsListener.WarningLevel.ORANGE;
            case 3:
                return WarningsListener.WarningLevel.RED;
            default:
                return WarningsListener.WarningLevel.NONE;
        }
    }

    /**
     * Inverse of getLevel: NONE and any other value store 0.
     */
    public void setLevel(WarningsListener.WarningLevel level)
    {
        switch (level)
        {
            case YELLOW:
                this.level = 1;
                break;
            case ORANGE:
                this.level = 2;
                break;
            case RED:
                this.level = 3;
                break;
            default:
                this.level = 0;
                break;
        }
    }

    public Date getEnd()
    {
        return end;
    }

    public String getPhenomenon()
    {
        return phenomenon;
    }

    public String getRegion()
    {
        return region;
    }

    public Date getStart()
    {
        return start;
    }

    public void setEnd(Date end)
    {
        this.end = end;
    }

    public void setPhenomenon(String phenomenon)
    {
        this.phenomenon = phenomenon;
    }

    public void setRegion(String region)
    {
        this.region = region;
    }

    public void setStart(Date start)
    {
        this.start = start;
    }
}
