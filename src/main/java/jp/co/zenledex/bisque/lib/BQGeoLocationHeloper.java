package jp.co.zenledex.bisque.lib;

import android.app.Activity;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Singleton that watches the GPS and network providers and forwards fixes and provider changes to
 * native code through the native methods at the end. Nothing works until BQJNIHelper has an
 * Activity.
 */
public class BQGeoLocationHeloper {

	// Singleton Instance
	private static BQGeoLocationHeloper self = null;
	// Usable GPS/NET Flag
	private boolean m_bGpsUsable = false;
	private boolean m_bNetUsable = false;
	// Initialize State
	private boolean m_bInitialized = false;
	// Usable LocationProvider
	private boolean m_bLocationUsable = false;
	// Using Minimum Time (Future Use)
	private long m_zMinTime;
	// Using Minimum Distance (Future Use)
	private float m_zMinDistance;
	// Current Location Cache
	private Location m_kCurrentLocation;
	// Using LocationListener
	private LocationListener gpsLocationListener = null;
	private LocationListener networkLocationListener = null;
	// Private Member Field
	private Lock m_kLock;
    private LocationListener m_kGpsListener = null;
    private LocationListener m_kNetListener = null;
    public static final boolean DEFAULT_USE_LAST_KNOWN_LOCATION = true;
    private boolean useLastKnownLocation = DEFAULT_USE_LAST_KNOWN_LOCATION;
    // Time difference (ms) above which a location counts as significantly newer
    private long m_significantlyNewer = 2 * 60 * 1000;
    private LocationManager m_kLocationMgr = null;

    public boolean isUseLastKnownLocation() {
        return useLastKnownLocation;
    }

    public void setUseLastKnownLocation(boolean useLastKnownLocation) {
        this.useLastKnownLocation = useLastKnownLocation;
    }
    
    public long getSignificantlyNewer() {
        return m_significantlyNewer;
    }

    public void setSignificantlyNewer(long significantlyNewer) {
        m_significantlyNewer = significantlyNewer;
    }
    
	private BQGeoLocationHeloper() {
	} // BQGeoLocationHeloper

	/**
	 * Created on first use. The Lock and LocationManager are only set later, by initInternal.
	 */
	public static BQGeoLocationHeloper getInstance() {
		if (BQGeoLocationHeloper.self == null) {
			BQGeoLocationHeloper.self = new BQGeoLocationHeloper();
		} // if
		return (BQGeoLocationHeloper.self);
	} // getInstance

	/**
	 * Returns false while BQJNIHelper has no Activity, so it can be called again after setContext.
	 */
	public static boolean initialize() {
		if (false == BQJNIHelper.isInitialized()) { return false; } // if
		return (BQGeoLocationHeloper.getInstance().initInternal());
	} // initialize

	/**
	 * Queries the manager on each call instead of using the cached flags. True when GPS, network
	 * or both are enabled.
	 */
	public static boolean isAvailable() {
		if (BQGeoLocationHeloper.getInstance().m_bInitialized == false) { return (false); } // if
		return (BQGeoLocationHeloper.getInstance().checkProviderStatus(true));
	} // isAvailable

	public static boolean isGpsUsable() {
		return (BQGeoLocationHeloper.getInstance().m_bGpsUsable);
	} // isGpsUsable
	
	public static boolean isNetUsable() {
		return (BQGeoLocationHeloper.getInstance().m_bNetUsable);
	} // isNetUsable
	
	/**
	 * Refreshes the cached GPS/network flags. Returns true when at least one provider is enabled.
	 * With no manager it returns false and leaves the flags as they were.
	 */
	private boolean checkAndUpdateProviderStatus() {

		if (this.m_kLocationMgr == null) { return (false); } // if

		this.m_bGpsUsable = this.m_kLocationMgr.isProviderEnabled(LocationManager.GPS_PROVIDER);
		this.m_bNetUsable = this.m_kLocationMgr.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
		if ((this.m_bGpsUsable == true) || (this.m_bNetUsable == true)) {
			this.m_bLocationUsable = true;
		} else {
			this.m_bLocationUsable = false;
			return (false);
		} // if

		return (true);
		
	} // checkAndUpdateProviderStatus

	/**
	 * With _AllowOneLunged true, one enabled provider is enough. With false, both must be enabled.
	 */
	private boolean checkProviderStatus(boolean _AllowOneLunged) {

		if (this.m_kLocationMgr == null) { return (false); } // if

		boolean bGpsDisable = !(this.m_kLocationMgr.isProviderEnabled(LocationManager.GPS_PROVIDER));
		boolean bNtwDisable = !(this.m_kLocationMgr.isProviderEnabled(LocationManager.NETWORK_PROVIDER));

		if (true == _AllowOneLunged) {
			
			if ((bGpsDisable == true) && (bNtwDisable == true)) {
				return (false);
			} // if
		    
		} else {
			
			if ((bGpsDisable == true) || (bNtwDisable == true)) {
				return (false);
			} // if
			
		} // if
		
		return (true);
		
	} // checkProviderStatus

	/**
	 * m_bInitialized is set only after the manager was obtained, so a failed lookup can be
	 * retried. The Lock is created here, so onLocationChanged needs this to have succeeded first.
	 */
	private boolean initInternal() {

		if (true == this.m_bInitialized) { return (true); } // if
		this.m_kLocationMgr = (LocationManager) BQJNIHelper.getSystemServiceWXP("location");
		if (this.m_kLocationMgr == null) { return (false); } // if
		this.m_bInitialized = true;

		this.m_kLock = new ReentrantLock();

		if (true != this.checkAndUpdateProviderStatus()) {
			this.handleProviderNotAvailable();
		} // if

		return (true);

	} // initInternal

	/**
	 * A listener is built only for a provider that is enabled now and has no listener yet.
	 * Listeners are kept across stop and start, so a provider enabled later gets one on the next
	 * start.
	 */
	void initListeners() {

		if (true != this.checkAndUpdateProviderStatus()) {
			return;
		} // if
			
			if ((m_bGpsUsable == true) && (this.m_kGpsListener == null)) {
				this.m_kGpsListener = new LocationListener() {

					@Override
					public void onLocationChanged(Location location) {
						// Both listeners compare against the same cached fix, so GPS and network
						// fixes compete with each other.
						if (true == isBetterLocation(location, m_kCurrentLocation)) {
							updateLocation(location, false);
						} // if
					} // onLocationChanged

					@Override
					public void onProviderDisabled(String provider) {
						handleProviderDisabled(provider);
					} // onProviderDisabled

					@Override
					public void onProviderEnabled(String provider) {
						handleProviderEnabled(provider);
					} // onProviderEnabled

					@Override
					public void onStatusChanged(String provider, int status, Bundle extras) {
						handleStatusChanged(provider, status, extras);
					} // onStatusChanged

				}; // LocationListener

			} // if (this.m_kGpsListener == null)

			if ((m_bNetUsable == true) && (this.m_kNetListener == null)) {
				this.m_kNetListener = new LocationListener() {

					@Override
					public void onLocationChanged(Location location) {
						if (true == isBetterLocation(location, m_kCurrentLocation)) {
							updateLocation(location, false);
						} // if
					} // onLocationChanged

					@Override
					public void onProviderDisabled(String provider) {
						handleProviderDisabled(provider);
					} // onProviderDisabled

					@Override
					public void onProviderEnabled(String provider) {
						handleProviderEnabled(provider);
					} // onProviderEnabled

					@Override
					public void onStatusChanged(String provider, int status, Bundle extras) {
						handleStatusChanged(provider, status, extras);
					} // onStatusChanged

				}; // LocationListener

			} // if (this.m_kNetListener == null)

	} // initListeners

	public static boolean start() {
		if (BQGeoLocationHeloper.isAvailable() == false) { return (false); } // if
		return (BQGeoLocationHeloper.getInstance().startInternal());
	} // start

	public boolean startInternal() {

		if (this.m_kLocationMgr == null) { return (false); } // if

		// Clearing the cache makes the first fix after a restart always count as better.
		this.m_kCurrentLocation = null;

		// The last known fix is sent to native code at once, before any listener is registered.
		if (this.useLastKnownLocation == true) {
			Location l = this.getLastKnownLocation();
			if (null != l) {
				this.updateLocation(l, true);
			}
		} // if

		// Listeners must be registered on the UI thread
		Activity _self = BQJNIHelper.getActivity();
        // Registration is posted, so this returns true before the listeners exist.
        _self.runOnUiThread(new Runnable() {
            public void run() {
                initListeners();
                if (m_kNetListener != null) {
                    // Updates at most every 5 * 1000 = 5000 ms and only after 10 m of movement.
                    m_kLocationMgr.requestLocationUpdates(
                        LocationManager.NETWORK_PROVIDER,
                        5 * 1000,       // The period of the Update Intervial
                        10,           // Minimum Ditance
                        m_kNetListener);
                } // if
                if (m_kGpsListener != null) {
                    m_kLocationMgr.requestLocationUpdates(
                        LocationManager.GPS_PROVIDER,
                        5 * 1000,       // The period of the Update Intervial
                        10,           // Minimum Ditance
                        m_kGpsListener);
                } // if
            } // run
        });

		return (true);

	} // startInternal

	/**
	 * stop skips the availability check, so updates are removed even when both providers are off.
	 */
	public static boolean stop() {
		return (BQGeoLocationHeloper.getInstance().stopInternal());
	} // stop

	public static boolean pause() {
		// When neither provider is enabled, pause returns false, but the registered listeners are
		// still removed.
		boolean available = BQGeoLocationHeloper.isAvailable();
		return (BQGeoLocationHeloper.getInstance().stopInternal() && available);
	} // pause

	/**
	 * Listeners are unregistered but kept, so a later start registers the same objects again.
	 */
	public boolean stopInternal() {

		if (this.m_kLocationMgr == null) { return (false); } // if

		Activity _self = BQJNIHelper.getActivity();
        _self.runOnUiThread(new Runnable() {
            public void run() {
                if (m_kGpsListener != null) {
                    m_kLocationMgr.removeUpdates(m_kGpsListener);
                } // if
                if (m_kNetListener != null) {
                    m_kLocationMgr.removeUpdates(m_kNetListener);
                } // if
            } // run
        });
	        
		return (true);

	} // stopInternal

    /** Determines whether one Location reading is better than the current Location fix
      * @param location  The new Location that you want to evaluate
      * @param currentBestLocation  The current Location fix, to which you want to compare the new one
      */
    protected boolean isBetterLocation(Location location, Location currentBestLocation) {
        if (location == null) {
            // No new location is never better
            return false;
        } // if

        if (currentBestLocation == null) {
            // A new location is always better than no location
            return true;
        } // if
        
        // Check whether the new location fix is newer or older
        long timeDelta = location.getTime() - currentBestLocation.getTime();
        // With the default 2 * 60 * 1000 = 120000 ms, a fix 3 minutes newer wins whatever its
        // accuracy, and one 3 minutes older always loses.
        boolean isSignificantlyNewer = timeDelta > m_significantlyNewer;
        boolean isSignificantlyOlder = timeDelta < -m_significantlyNewer;
        boolean isNewer = timeDelta > 0;
        
        // If it's been longer than the threshold since the current location, use the new location
        // because the user has likely moved
        if (isSignificantlyNewer) {
            return true;
        // If the new location is older by more than the threshold, it must be worse
        } else if (isSignificantlyOlder) {
            return false;
        } // if

        // Check whether the new location fix is more or less accurate
        int accuracyDelta = (int) (location.getAccuracy() - currentBestLocation.getAccuracy());
        boolean isLessAccurate = accuracyDelta > 0;
        boolean isMoreAccurate = accuracyDelta < 0;
        // Means more than 200 m worse than the cached fix.
        boolean isSignificantlyLessAccurate = accuracyDelta > 200;

        // Check if the old and new location are from the same provider
        boolean isFromSameProvider = isSameProvider(location.getProvider(), currentBestLocation.getProvider());

        // Determine location quality using a combination of timeliness and accuracy
        if (isMoreAccurate) {
            return true;
        } else if (isNewer && !isLessAccurate) {
            return true;
        } else if (isNewer && !isSignificantlyLessAccurate && isFromSameProvider) {
            return true;
        } // if
        return false;
    } // isBetterLocation

    
    /** Checks whether two providers are the same */
    private boolean isSameProvider(String provider1, String provider2) {
        // Two null providers count as the same.
        if (provider1 == null) {
          return provider2 == null;
        } // if
        return provider1.equals(provider2);
    } // isSameProvider

    public Location getLastKnownLocation() {
        return getLastKnownLocation(new String[] {
                LocationManager.GPS_PROVIDER,
                LocationManager.NETWORK_PROVIDER});
    } // getLastKnownLocation

    /**
     * Returns the best last known location among the given enabled providers.
     * @param providers
     *            the list of providers which should be used
     */
    public Location getLastKnownLocation(String[] providers) throws IllegalArgumentException {

        if ((this.m_kLocationMgr == null) || (providers == null)) {
        	return (null);
        } // if
        
        Location bestResult = null;

        for (String provider : providers) {
        	
        	if (provider == null) {
        		continue;
        	} // if
        	
        	// Disabled providers are skipped. A null last fix is rejected by isBetterLocation, so
        	// the result is null when no provider has one.
        	if (this.m_kLocationMgr.isProviderEnabled(provider) == true) {
        		
	        	Location l = this.m_kLocationMgr.getLastKnownLocation(provider);
	                if (isBetterLocation(l, bestResult) == true) {
	                    bestResult = l;
	            } // if
        	} // if

        } // for

        return bestResult;
    } // getLastKnownLocation

    void updateLocation(Location location, boolean lastKnownLocation) {

    	// The cache is set before notifying, so later fixes are compared against this one.
    	this.m_kCurrentLocation = location;

        onLocationChanged(location);
        
    } // updateLocation

	// Internal Service Listener
	public void onLocationChanged(final Location location)  {

		// Setup Lock
		try {

			// Lock
			m_kLock.lock();

			// The native call runs later on the GL thread. The lock only covers posting the task.
			HandlerJava.getInstance().runOnGLThread(new Runnable() {
				@Override
				public void run()
				{
					// Notify native side of the new location
					BQGeoLocationHeloper.lockationChangedKallBacqk(location.getLatitude(), location.getLongitude(), location.getAccuracy());
				}
			});

		} // try

		finally {

			// Unlock
			m_kLock.unlock();

		} // finally

	} // onLocationChanged
	

	
	public void handleProviderDisabled(String provider) {

		// Post task to GL thread
		HandlerJava.getInstance().runOnGLThread(new Runnable() {
			@Override
			public void run()
			{
				// Flags are refreshed before the native callback, so isGpsUsable and isNetUsable
				// called from it see the new state.
				checkAndUpdateProviderStatus();
				BQGeoLocationHeloper.providerDisabledKallBacqk(); // Native callback
			} // run
		}); // runOnGLThread

		return ;
		
	} // handleProviderDisabled

	public void handleProviderEnabled(String provider) {

		// Post task to GL thread
		HandlerJava.getInstance().runOnGLThread(new Runnable() {
			@Override
			public void run()
			{
				checkAndUpdateProviderStatus();
				BQGeoLocationHeloper.providerEnabledKallBacqk(); // Native callback
			} // run
		}); // runOnGLThread
        
		return ;
		
	} // handleProviderEnabled

	public void handleStatusChanged(String provider, int status, Bundle extras) {

		// Post task to GL thread
		HandlerJava.getInstance().runOnGLThread(new Runnable() {
			@Override
			public void run()
			{
				checkAndUpdateProviderStatus();
				BQGeoLocationHeloper.statusChangedKallBacqk(); // Native callback
			} // run
		}); // runOnGLThread

		return ;
		
	} // handleStatusChanged

	public void handleProviderNotAvailable() {
	} // handleProviderNotAvailable

	public static native void lockationChangedKallBacqk(double _Latitude, double _Longitude, float _Accuracy);

	public static native void providerDisabledKallBacqk();

	public static native void providerEnabledKallBacqk();

	public static native void statusChangedKallBacqk();
	
} // class BQGeoLocationHeloper
