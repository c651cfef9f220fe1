/*
 * Stand-in for Google Play services' PendingResult (see the Tag Manager stand-in): a result that
 * is worked out when it is awaited.
 */
package com.google.android.gms.common.api;

import java.util.concurrent.TimeUnit;

public abstract class PendingResult<R> {
    public abstract R await(long time, TimeUnit unit);
}
