/*
 * Listener for CollectionsApi results: onSuccess receives the collections after storing, onFailure
 * covers errors and missing bodies.
 */
package com.evvavik.alqalam.data.api.webServices.collections;

import com.evvavik.alqalam.data.api.webServices.collections.model.CollectionsResponse;

import java.util.List;

public interface CollectionsCallback {

    void onSuccess(List<CollectionsResponse> collections);

    void onFailure();

}
