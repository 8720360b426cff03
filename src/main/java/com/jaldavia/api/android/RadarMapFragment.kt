package com.jaldavia.api.android

import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import com.google.android.gms.maps.CameraUpdate
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.BitmapDescriptor
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.CameraPosition
import com.google.android.gms.maps.model.GroundOverlay
import com.google.android.gms.maps.model.GroundOverlayOptions
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.MapStyleOptions
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.gms.maps.model.Polygon
import com.google.android.gms.maps.model.PolygonOptions
import com.jaldavia.api.android.Model.ApiSource
import com.jaldavia.api.android.Model.BoundingBox
import com.jaldavia.api.android.Model.Tile
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.observers.DisposableSingleObserver
import io.reactivex.schedulers.Schedulers
import java.util.Locale
import kotlin.math.max
import kotlin.math.min
import radar.RadarImageListener

/**
 * Shows radar frames on the map, cycling through them every 500 ms and reloading them 500 ms after
 * the map stops moving.
 */
class RadarMapFragment : SupportMapFragment(), OnMapReadyCallback {
	// listener for map and image load events.
	var radarMapListener: RadarImageListener? = null

	// this is a helper map that acts like a queue ([first, ..., last]).
	var frames: MutableMap<Long, BitmapDescriptor> = mutableMapOf()

	// polygon that shades the map outside the image bounds
	private var polygon: Polygon? = null

	// is the animation running?
	var isAnimationRunning: Boolean = false
		private set

	lateinit var googleMap: GoogleMap

	// geographical bounds of the image to present on map.
	lateinit var bounds: LatLngBounds

	// what is the current image for the groundoverlay (not necessarily the current time frame).
	var currentFrameTimestamp: Long = -1

	var currentGroundOverlay: GroundOverlay? = null

	// map type and style
	enum class MapType {
		NORMAL, HYBRID, BUIENALARM, CUSTOM
	}

	// initial camera update
	private var cameraUpdate: CameraUpdate? = null

	// source and bounding box of the last loaded tiles.
	var lastApiSource: ApiSource? = null
	var lastBoundingBox: BoundingBox? = null
	lateinit var tilesDisposable: Disposable

	// Options of the polygon drawn by drawBoundsOverlay().
	private var polygonOptions = PolygonOptions()
	private val apiManager = ApiManager.getInstance()

	/**
	 * Kept apart from animationHandler so that clearing pending reloads never cancels the
	 * animation loop, and the reverse.
	 */
	private val imageLoaderHandler = Handler(Looper.getMainLooper())
	private var animationRunnable: Runnable? = null
	private val animationHandler = Handler(Looper.getMainLooper())

	override fun onCreateView(
		inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
	): View {
		// call super.onCreateView() after setting up callback
		getMapAsync(this)
		return super.onCreateView(inflater, container, savedInstanceState)
	}

	/**
	 * The animation loop, a pending reload and a fetch still under way end with the fragment, so
	 * that none of them keeps it alive.
	 */
	override fun onDestroy() {
		stopAnimation()
		imageLoaderHandler.removeCallbacksAndMessages(null)
		if (this::tilesDisposable.isInitialized) tilesDisposable.dispose()
		super.onDestroy()
	}

	// Set up GoogleMap here
	override fun onMapReady(googleMap: GoogleMap) {
		this.googleMap = googleMap

		// Disable some of the default map UI elements
		val uiSettings = googleMap.uiSettings
		uiSettings.setMapToolbarEnabled(false)

		// Reload the tiles 500ms after the map has become idle.
		googleMap.setOnCameraIdleListener(::scheduleTilesReload)

		// Determine initial boundaries and zoom level for the map.
		// Country level by default.
		googleMap.setOnMapLoadedCallback { applyInitialCamera(googleMap) }

		radarMapListener?.onRadarMapReady()
	}

	fun loadFrames(force: Boolean) {
		// Loads are skipped while the fragment is not resumed, and nothing retries them here.
		if (!isResumed) return
		val boundingBox = BoundingBox.fromLatLngBounds(googleMap.projection.visibleRegion.latLngBounds, googleMap.cameraPosition.zoom.toInt())
		val nextApiSource = apiManager.findSourceByBounds(googleMap.projection.visibleRegion.latLngBounds)

		// With force set, both checks below are bypassed and tiles are always fetched.
		if (!force) {
			// We zoom in in the map but the maximum zoom level is already reached.
			if (nextApiSource == lastApiSource && !nextApiSource.isZoomable)
				return

			// The last loaded tiles are sufficient.
			if (lastBoundingBox != null && lastBoundingBox!!.containsBoundingBox(boundingBox)) {
				return
			}
		}

		radarMapListener?.onImagesLoadStarted()
		// This replaces the previous handle, disposed first, as reloadTiles does, so that an older
		// response cannot overwrite newer frames and onDestroy has only one fetch to end.
		if (this::tilesDisposable.isInitialized) tilesDisposable.dispose()
		tilesDisposable = apiManager
			.fetchTiles(googleMap)
			.subscribeOn(Schedulers.io())
			.observeOn(AndroidSchedulers.mainThread())
			.subscribeWith(object : DisposableSingleObserver<Pair<ArrayList<Tile>, BoundingBox>>() {
				override fun onSuccess(tilesResponse: Pair<ArrayList<Tile>, BoundingBox>) {
					lastBoundingBox = tilesResponse.second
					lastApiSource = nextApiSource
					if (currentGroundOverlay != null) currentGroundOverlay?.remove()

					// A LinkedHashMap keeps tile order, which lets findNextTimestamp restart at
					// the first tile. A repeated timestamp keeps its first position but the later
					// tile's image.
					frames = LinkedHashMap()
					for (tile in tilesResponse.first) {
						frames[tile.timestamp.time] = tile.bitmapDescriptor
					}
					bounds = LatLngBounds(
						LatLng(tilesResponse.second.south, tilesResponse.second.west),
						LatLng(tilesResponse.second.north, tilesResponse.second.east)
					)

					// Clamps the shown frame into the loaded range, treating the first and last
					// tiles as earliest and latest. With tiles 1000 to 5000, -1 becomes 1000 and
					// 7000 becomes 5000. An empty tile list keeps the current timestamp.
					currentFrameTimestamp = max(
						tilesResponse.first.firstOrNull()?.timestamp?.time ?: currentFrameTimestamp,
						currentFrameTimestamp
					)
					currentFrameTimestamp =
						min(currentFrameTimestamp, tilesResponse.first.lastOrNull()?.timestamp?.time ?: currentFrameTimestamp)

					val go =
						(frames[currentFrameTimestamp])?.let {
							GroundOverlayOptions()
								.image(it)
								.positionFromBounds(bounds)
								.transparency(0.3f)
						}

					// No new overlay is added when the clamped timestamp has no frame.
					if (go != null) {
						currentGroundOverlay = googleMap.addGroundOverlay(go)
					}

					// This is called on every successful load, and the running flag keeps it to a
					// single loop.
					startAnimation()
					drawBoundsOverlay(bounds)
					radarMapListener?.onImagesLoadFinished()
				}

				override fun onError(e: Throwable) {
					radarMapListener?.onImagesLoadFinished()
					e.printStackTrace()
					context?.let { base ->
						Toast.makeText(
							base,
							"Radar error",
							Toast.LENGTH_SHORT
						).show()
					}
				}
			})
	}

    /**
     * Returns the smallest timestamp after the current one. With keys 100, 200 and 300 and current
     * 300, it wraps to 100. With no frames it keeps the current value.
     */
    private fun findNextTimestamp() : Long {
        val x = frames.filter { it.key > currentFrameTimestamp }
		return when (val nextFutureTimestamp = x.minByOrNull{it.key}?.key) {
			null -> {
				/*
				* We have no future images. Restart.
				*/
				frames.keys.firstOrNull() ?: currentFrameTimestamp
			}
			else -> nextFutureTimestamp
		}
    }
	/**
	 * styleResId is only read for CUSTOM. The other types use bundled styles. CUSTOM without a
	 * style resource, as setMapType gives it, keeps the map's current style.
	 */
	fun applyMapType(mapType: MapType, styleResId: Int = 0) {
		when (mapType) {
			MapType.NORMAL -> {
				googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL)
				googleMap.setMapStyle(
					MapStyleOptions.loadRawResourceStyle(
						requireContext(),
						R.raw.map_style_empty
					)
				)
			}
			MapType.HYBRID -> {
				googleMap.setMapType(GoogleMap.MAP_TYPE_HYBRID)
				googleMap.setMapStyle(
					MapStyleOptions.loadRawResourceStyle(
						requireContext(),
						R.raw.map_style_empty
					)
				)
			}
			MapType.BUIENALARM -> {
				googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL)
				googleMap.setMapStyle(
					MapStyleOptions.loadRawResourceStyle(
						requireContext(),
						R.raw.map_style
					)
				)
			}
			else -> {
				googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL)
				if (styleResId != 0) googleMap.setMapStyle(
					MapStyleOptions.loadRawResourceStyle(
						requireContext(),
						styleResId
					)
				)
			}
		}
	}

	fun applyJsonStyle(jsonStyle: String) {
		googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL)
		googleMap.setMapStyle(MapStyleOptions(jsonStyle))
	}

	/**
	 * Unknown timestamps are ignored and leave the current frame unchanged.
	 */
	fun showFrame(timestamp: Long) {
        frames[timestamp]?.let {
					currentGroundOverlay?.setImage(it)
            currentFrameTimestamp = timestamp
        }
	}

	fun presentCurrentFrame() {
		// Advances before presenting, so the first tick after a load shows the frame after the
		// clamped one. The listener gets the timestamp even when no frame exists for it.
		currentFrameTimestamp = findNextTimestamp()
		val frame = frames[currentFrameTimestamp]
		if (frame != null) {
            currentGroundOverlay?.setImage(frame)
		}
		// Notify the listener about the presented timestamp
		radarMapListener?.onImagePresented(currentFrameTimestamp)
	}

	fun startAnimation() {
        if(!this.isAnimationRunning) {
            // No animation is running. Run it.
            animationHandler.removeCallbacksAndMessages(null)
            // The runnable reposts itself, so the loop ends only through stopAnimation, at the
            // latest in onDestroy.
            animationRunnable = Runnable {
                presentCurrentFrame()
                animationHandler.postDelayed(animationRunnable!!, 500)
            }
            animationHandler.post(animationRunnable!!)
            isAnimationRunning = true
        }
	}

	/**
	 * Clears every pending post on animationHandler, which only ever holds the animation runnable.
	 */
	fun stopAnimation() {
		animationHandler.removeCallbacksAndMessages(null)
		isAnimationRunning = false
	}

	fun setMapType(mapType: MapType) {
		applyMapType(mapType)
	}

	private fun applyInitialCamera(googleMap: GoogleMap) {
		bounds = LatLngBounds(LatLng(-89.5, 0.0), LatLng(89.5, 179.9))

		// requireContext() throws when detached, so the world-wide default is kept in that case.
		if (context != null) {
			bounds = CountryBounds.lookupCountryBounds(requireContext(), Locale.getDefault())?: bounds
		}

		cameraUpdate = CameraUpdateFactory.newLatLngBounds(bounds, 50)

		cameraUpdate?.let {
			googleMap.moveCamera(it)
		}

		loadFrames(false)
	}

	private fun reloadTiles() {
		// tilesDisposable is lateinit and stays unset until the first fetch starts.
		if (this::tilesDisposable.isInitialized) {
			tilesDisposable.dispose()
		}
		// Determine what to load based on zoom and position.
		// Do this even if we haven't panned the map in case we change the zoom level.
		loadFrames(false)
	}

    private fun scheduleTilesReload() {
		// Map is no longer zooming or panning.
		// We cancel the previously set imageLoaderHandler (if any)
		// and set a new one that waits n milliseconds to re-load the map.
		// This way we ignore intermediate zoom levels when the user moves the map.
        imageLoaderHandler.removeCallbacksAndMessages(null)
		val mapIdleToImageLoadDelay = 500.toLong()
        imageLoaderHandler.postDelayed({reloadTiles()}, mapIdleToImageLoadDelay)
    }

	fun drawBoundsOverlay(bounds: LatLngBounds) {
		if (polygon != null) polygon?.remove()
		// We use a new PolygonOptions object every time.
		polygonOptions = PolygonOptions()
		// Alpha 18 of 255 is about 7% black.
		val fillCol = Color.argb(18, 0, 0, 0)
		polygonOptions.fillColor(fillCol)
		polygonOptions.strokeWidth(3F)
		polygonOptions.strokeColor(fillCol)
		// Covers latitudes ±85 at longitudes just inside ±180. The points at 0.0 keep every edge
		// under 180 degrees of longitude, so the ring goes round the globe.
		val outerSquare = listOf(
			LatLng(85.0, -179.99),
			LatLng(-85.0, -179.99), LatLng(-85.0, 0.0),
			LatLng(-85.0, 179.99), LatLng(85.0, 179.99), LatLng(85.0, 0.0)
		)
		polygonOptions.addAll(outerSquare)
		// The image bounds become a hole in that ring, which leaves the radar area unshaded.
		val innerSquare = listOf(
			LatLng(bounds.northeast.latitude, bounds.northeast.longitude),
			LatLng(bounds.northeast.latitude, bounds.southwest.longitude),
			LatLng(bounds.southwest.latitude, bounds.southwest.longitude),
			LatLng(bounds.southwest.latitude, bounds.northeast.longitude)
		)
		polygonOptions.addHole(innerSquare)
		polygon = googleMap.addPolygon(polygonOptions)
	}

	private var locationMarker: Marker? = null
	fun placeLocationMarker(latLng: LatLng, bitmapDescriptor: BitmapDescriptor = BitmapDescriptorFactory.fromResource(R.drawable.buienalarm_maps_pin)) {
		// Move the camera to the location and show the location marker
		val cameraPosition = CameraPosition.Builder().target(LatLng(latLng.latitude, latLng.longitude)).zoom(7f).build()
		googleMap.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition))
		// Only the latest marker reference is kept.
		locationMarker?.remove()
		locationMarker = googleMap.addMarker(
				MarkerOptions()
						.position(latLng)
						.icon(bitmapDescriptor)
		)
	}

	fun showLocationMarker(latLng: LatLng) {
		placeLocationMarker(latLng)
	}
}
