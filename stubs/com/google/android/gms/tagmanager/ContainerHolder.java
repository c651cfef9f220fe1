/*
 * Stand-in for Google Tag Manager's ContainerHolder (see TagManager): the result of a container
 * load.
 */
package com.google.android.gms.tagmanager;

import com.google.android.gms.common.api.Status;

public interface ContainerHolder {
    Status getStatus();
}
