/*
 * Checks the plug-in's device queries against Robolectric's shadowed system services: location
 * providers and last known fixes, the geocoder's country code, Wi-Fi, IP and SIM state, locale,
 * time zone, screen density and the low-profile UI flag. Each test first sets a service's state
 * through its shadow. It then reads the answer from the plug-in that PluginTest created for that
 * test.
 */
package com.calsaza.nativeproject;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowWifiInfo;

public class DeviceFactsTest extends PluginTest {

	/** The phone's geocoder, which Robolectric lacks: every place is in France, but the sea at 0,0. */
	@Implements(Geocoder.class)
	public static class FrenchGeocoder {
		@Implementation
		protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
			// Coordinates 0,0 give no address, which lets the test check that an empty geocoder
			// answer yields an empty country code.
			if (latitude == 0 && longitude == 0)
				return Collections.emptyList();
			Address address = new Address(Locale.FRANCE);
			// The test expects "FR" back, so this code is what getCountryCodeByLocation reports
			// for any place other than 0,0.
			address.setCountryCode("FR");
			return Collections.singletonList(address);
		}
	}

	private static Location location(String provider, double latitude, double longitude) {
		Location location = new Location(provider);
		location.setLatitude(latitude);
		location.setLongitude(longitude);
		return location;
	}

	@Test
	@Config(shadows = FrenchGeocoder.class)
	public void locationFactsWorkInAnyOrder() {
		LocationManager manager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
		// GPS is turned off and then on, so checkGPSEnabled is seen to follow the provider state
		// rather than a fixed value.
		shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		assertFalse(plugin.checkGPSEnabled());
		shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		assertTrue(plugin.checkGPSEnabled());

		shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		// Only the network provider has a fix here. A freshly built AndroidNativePlugin gives
		// "1.5,2.5", so getLatLong joins latitude and longitude with a comma and needs nothing
		// from the shared instance.
		shadowOf(manager).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, location(LocationManager.NETWORK_PROVIDER, 1.5, 2.5));
		assertEquals("1.5,2.5", new AndroidNativePlugin().getLatLong());
		// Once GPS also has a fix, getLocation returns the GPS latitude 48.8 rather than the
		// network's 1.5, so GPS wins when both providers have a fix.
		shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, location(LocationManager.GPS_PROVIDER, 48.8, 2.3));
		assertEquals(48.8, plugin.getLocation().getLatitude(), 0);

		// Makes any AsyncTask run inline, so the country lookup has finished before its result is
		// asserted.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		assertEquals("FR", plugin.getCountryCodeByLocation());
		// A GPS fix at 0,0 reaches the geocoder's empty list, and the plug-in then returns an
		// empty string rather than null.
		shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, location(LocationManager.GPS_PROVIDER, 0, 0));
		assertEquals("", plugin.getCountryCodeByLocation());
	}

	@Test
	public void countryCodeByLocationWithoutLocationIsEmpty() {
		// With no fix on any provider, getLocation is null and the country code falls back to the
		// empty string.
		assertNull(plugin.getLocation());
		assertEquals("", plugin.getCountryCodeByLocation());
	}

	@Test
	public void networkFacts() {
		WifiInfo wifi = ShadowWifiInfo.newInstance();
		// An empty MAC address makes getMacAddress return "121"; a real address, set next, is
		// passed through unchanged.
		shadowOf(wifi).setMacAddress("");
		WifiManager wifiManager = (WifiManager) activity.getSystemService(Context.WIFI_SERVICE);
		shadowOf(wifiManager).setConnectionInfo(wifi);
		assertEquals("121", plugin.getMacAddress());
		shadowOf(wifi).setMacAddress("aa:bb:cc:dd:ee:ff");
		assertEquals("aa:bb:cc:dd:ee:ff", plugin.getMacAddress());

		String ip = plugin.getIpAddress();
		// The IP depends on the host's network, so the check accepts null or any dotted IPv4
		// address outside the 127 loopback range.
		assertTrue(ip, ip == null || ip.matches("\\d+\\.\\d+\\.\\d+\\.\\d+") && !ip.startsWith("127."));

		TelephonyManager telephony = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
		// isCellular follows the SIM state: PIN_REQUIRED counts as not cellular, and READY counts
		// as cellular.
		shadowOf(telephony).setSimState(TelephonyManager.SIM_STATE_PIN_REQUIRED);
		assertFalse(plugin.isCellular());
		shadowOf(telephony).setSimState(TelephonyManager.SIM_STATE_READY);
		assertTrue(plugin.isCellular());
	}

	@Test
	@Config(qualifiers = "fr-xhdpi")
	public void localeAndScreenFacts() {
		TelephonyManager telephony = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(telephony).setSimCountryIso("fr");
		assertEquals("fr", plugin.getCountryCodeByTelephone());
		assertEquals("fr", plugin.getLanguageCode());
		// getTimeZone returns a descriptive string, so only its "getID : " part holding the
		// default zone's id is checked.
		assertTrue(plugin.getTimeZone().contains("getID : " + TimeZone.getDefault().getID()));
		assertEquals(2, plugin.getScreenDensity());

		// The change is applied through the main looper, hence the idle. Low profile sets flag 1
		// (View.SYSTEM_UI_FLAG_LOW_PROFILE), and turning it off clears the flags back to 0.
		plugin.setSystemUiVisibilityToLowProfile(true);
		idle();
		assertEquals(1, activity.getWindow().getDecorView().getSystemUiVisibility());
		plugin.setSystemUiVisibilityToLowProfile(false);
		idle();
		assertEquals(0, activity.getWindow().getDecorView().getSystemUiVisibility());
	}
}
