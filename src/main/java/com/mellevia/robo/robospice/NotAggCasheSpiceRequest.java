/*
 * Cached RoboSpice request whose equality check first sets the other request's aggregatable flag
 * to the opposite of its own, then compares through the parent.
 */
package com.mellevia.robo.robospice;

import com.octo.android.robospice.request.CachedSpiceRequest;
import com.octo.android.robospice.request.SpiceRequest;

public class NotAggCasheSpiceRequest extends CachedSpiceRequest {

    public NotAggCasheSpiceRequest(SpiceRequest request, Object aggregationKey, long duration) {
        super(request, aggregationKey, duration);
    }

    @Override
    public boolean equals(Object o) {
        // Mutates the argument. o must be a CachedSpiceRequest: any other type throws on the cast,
        // and null throws on the call.
        if(isAggregatable())
        {
            ((CachedSpiceRequest) o).setAggregatable(false);
        }else{
            ((CachedSpiceRequest) o).setAggregatable(true);
        }
        return super.equals(o);
    }
}
