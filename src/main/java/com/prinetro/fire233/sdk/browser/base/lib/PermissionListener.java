package com.prinetro.fire233.sdk.browser.base.lib;

public interface PermissionListener {

    void permissionGranted(String[] permissions);

    void permissionDenied(String[] permissions);
}
