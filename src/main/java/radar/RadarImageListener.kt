/*
 * Callbacks for radar map readiness, image loading and presented image timestamps.
 */
package radar

public interface RadarImageListener {

    public fun onImagePresented(timestamp: Long)

    public fun onRadarMapReady()

    public fun onImagesLoadStarted()

    public fun onImagesLoadFinished()
}
