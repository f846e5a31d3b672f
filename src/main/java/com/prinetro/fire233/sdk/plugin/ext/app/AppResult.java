/*
 * Carries a status and one string, passed as the fourth base argument; the packaged result is read
 * back through getStrData.
 */
package com.prinetro.fire233.sdk.plugin.ext.app;

import com.prinetro.fire233.sdk.plugin.core.GamePluginResult;

public class AppResult extends GamePluginResult {

    public AppResult ( Status status,String simpleData ) {
        super(status,"","",simpleData);
    }

    @Override
    public String getPackageResultStr () {
        return this.getStrData();

    }
}
