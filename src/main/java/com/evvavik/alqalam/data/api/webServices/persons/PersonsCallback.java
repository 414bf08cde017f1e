/*
 * Receives the result of PersonsApi.getPersons: the raw responses after storing, or a failure.
 */
package com.evvavik.alqalam.data.api.webServices.persons;

import com.evvavik.alqalam.data.api.webServices.persons.model.PersonResponse;

import java.util.List;

public interface PersonsCallback {
    public void onSuccess(List<PersonResponse> personResponses);

    public void onFailure();
}
