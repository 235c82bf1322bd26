/*
 * Stand-in for the AppsFlyer SDK's request listener (ad attribution service; Maven Central serves
 * no usable jar).
 */
package com.appsflyer.attribution;

public interface AppsFlyerRequestListener {

    void onSuccess();

    void onError(int code, String description);
}
