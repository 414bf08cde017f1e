/*
 * Retrofit interface for the persons endpoint: a POST carrying a PersonPostModel as JSON, answered
 * with a list of PersonResponse.
 */
package com.evvavik.alqalam.data.api.webServices.persons;

import com.evvavik.alqalam.data.api.webServices.persons.model.PersonPostModel;
import com.evvavik.alqalam.data.api.webServices.persons.model.PersonResponse;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

public interface PersonCall {
    @POST("/api/v3/persons")
    Call<List<PersonResponse>> getPersons(@Body PersonPostModel personPostModel);
}
