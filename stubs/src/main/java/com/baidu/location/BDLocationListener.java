// Stand-in for the Baidu location SDK's BDLocationListener: told of each fix that LocationClient reports.
package com.baidu.location;

public interface BDLocationListener {

    void onReceiveLocation(BDLocation location);
}
