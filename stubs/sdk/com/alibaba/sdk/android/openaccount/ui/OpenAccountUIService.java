package com.alibaba.sdk.android.openaccount.ui;

/**
 * Stand-in for the Alibaba OpenAccount SDK (not served by any registry): the UI service, used only
 * as the key under which LayoutMapping keeps the sign-in screen's layout.
 */
public interface OpenAccountUIService {
}
