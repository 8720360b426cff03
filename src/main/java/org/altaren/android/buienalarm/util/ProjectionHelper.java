package org.altaren.android.buienalarm.util;

/**
 * Projects latitude and longitude onto the forecast grid: cells of 0.01 degree, x counted east
 * from 180 W, y counted south from 90 N.
 */
public class ProjectionHelper {

    private static ProjectionHelper instance;

    public static class ProjectionCoordinates {
        public final int x;
        public final int y;

        ProjectionCoordinates(int x, int y) {
            this.x = x;
            this.y = y;
        }
    }

    public static synchronized ProjectionHelper getInstance() {
        if (instance == null) {
            instance = new ProjectionHelper();
        }
        return instance;
    }

    public ProjectionCoordinates projectToCoordinate(double latitude, double longitude) {
        return new ProjectionCoordinates((int) Math.floor((longitude + 180) * 100), (int) Math.floor((90 - latitude) * 100));
    }
}
