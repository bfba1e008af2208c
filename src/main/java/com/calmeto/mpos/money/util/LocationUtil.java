/*
 * Keeps one shared, readable current address, filled in asynchronously by location callbacks and
 * read back by getLaction. requestLocation asks the application's Baidu LocationClient for a fix
 * with an address. When that fix is rejected, getLoc falls back to Android's network provider and
 * reverse-geocodes the coordinates through ReverseGeocodeTask. Results from either path overwrite
 * currentAddress, so a read returns whatever the latest callback stored, or a placeholder.
 */
package com.calmeto.mpos.money.util;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClientOption;
import com.baidu.location.LocationClientOption.LocationMode;
import com.calmeto.mpos.money.app.BaseApplication;

import unnamed.Logger2;
import unnamed.ReverseGeocodeTask;
import unnamed.ReverseGeocodeTask.GeocodeCallback;

public class LocationUtil implements Constants {
    private static final String tag = LocationUtil.class.getName();
    /**
     * Starts empty; getLaction turns an empty value into fail and stores it.
     */
    private static String currentAddress = "";

    /**
     * Each call registers a listener on the shared client, which unregisters itself on its first
     * callback. The first callback stops the client, so each start yields at most one fix.
     */
    public static void requestLocation() {
        BaseApplication.getInstance().mLocationClient
                .registerLocationListener(new BDLocationListener() {

                    @Override
                    public void onReceiveLocation(BDLocation location) {
                        BaseApplication.getInstance().mLocationClient.stop();
                        BaseApplication.getInstance().mLocationClient.unRegisterLocationListener(this);
                        // Only location type 161 counts as a fix with a usable address; any other
                        // type, or a null location, goes to the fallback.
                        if (null != location && 161 == location.getLocType()) {
                            String currentAddressStr = location.getAddrStr();

                            // A null address string is stored as null. An address starting with
                            // the two-character prefix tested here is stored without it.
                            if (null != currentAddressStr
                                    && currentAddressStr.startsWith("中国")) {
                                currentAddress = currentAddressStr.substring(2,
                                        currentAddressStr.length());
                            } else {
                                currentAddress = currentAddressStr;
                            }
                        } else {
                            // The failure text is assigned right after getLoc returns and stays
                            // until a reverse-geocode result, delivered through geocode's
                            // callback, overwrites it.
                            LocationUtil.getLoc();
                            currentAddress = "定位失败";
                        }
                    }
                });
        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationMode.Battery_Saving);
        option.setCoorType("gcj02");
        option.setScanSpan(0);
        option.setIsNeedAddress(true);
        option.setIgnoreKillProcess(false);
        BaseApplication.getInstance().mLocationClient.setLocOption(option);
        BaseApplication.getInstance().mLocationClient.start();
    }

    /**
     * This fallback prefers the last known network-provider location and geocodes it at once; with
     * none cached, it waits for a network fix instead.
     */
    private static void getLoc() {
        // 获取地理位置管理器
        final LocationManager locationManager = (LocationManager) BaseApplication.getInstance().getSystemService(
                Context.LOCATION_SERVICE);

        // 获得当前位置信息
        Location location1 = locationManager
                .getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        if (location1 == null) {
            // 判断是否可获取位置（结果未使用）
            if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            }
            // Asks for network fixes at most every 120000 ms (2 minutes) with no minimum distance.
            // The listener is removed after the first fix, which triggers a reverse geocode.
            locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER,
                    120000, 0, new LocationListener() {

                        @Override
                        public void onStatusChanged(String provider, int status,
                                                    Bundle extras) {
                        }

                        @Override
                        public void onProviderEnabled(String provider) {
                        }

                        @Override
                        public void onProviderDisabled(String provider) {
                        }

                        @Override
                        public void onLocationChanged(Location location1) {
                            if (location1 != null) {
                                locationManager.removeUpdates(this);
                                geocode(location1.getLatitude(),
                                        location1.getLongitude());
                            }
                        }
                    });
        } else {
            geocode(location1.getLatitude(), location1.getLongitude());
        }
    }

    /**
     * Reverse-geocodes with a caller-supplied callback and leaves currentAddress untouched.
     */
    public static void geocode(double locLatitude,
                               double locLongitude, GeocodeCallback callback) {
        new ReverseGeocodeTask(null, callback).requestAddress(
                locLatitude, locLongitude);
    }

    /**
     * Reverse-geocodes and stores the returned address in currentAddress when the callback fires;
     * the GPS-state callback is ignored.
     */
    public static void geocode(double locLatitude, double locLongitude) {
        GeocodeCallback callback = new GeocodeCallback() {
            @Override
            public void onResult(String address) {
                Logger2.info(tag, " *** *** *** 当前地址 : " + address);
                currentAddress = address;
            }

            public void isGpsOpen(boolean isGpsOpen) {
            }
        };
        new ReverseGeocodeTask(null, callback).requestAddress(
                locLatitude, locLongitude);
    }

    /**
     * Shortens the stored address in place: one longer than 20 characters becomes *** plus its
     * last 20. For example, 25 characters give *** followed by characters 5 to 24, 23 in total.
     * Because the field itself is replaced, later calls see the 23-character form and return it
     * unchanged. An empty or null address is replaced by fail.
     */
    public static String getLaction() {
        if (null != currentAddress && currentAddress.length() != 0) {

            int addressLength = currentAddress.length();
            if (currentAddress.length() > 20) {
                currentAddress = "***"
                        + currentAddress.substring(
                        addressLength - 20, addressLength);
            }
        } else {
            currentAddress = "fail";
        }
        return currentAddress;
    }

}
