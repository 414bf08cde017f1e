/*
 * Retrofit interface for the language endpoint: a POST whose JSON body is a LangaugesPostModel and
 * whose reply is read as a list of LangaugesResponse.
 */
package com.evvavik.alqalam.data.api.webServices.langauges;

import com.evvavik.alqalam.data.api.webServices.langauges.model.LangaugesPostModel;
import com.evvavik.alqalam.data.api.webServices.langauges.model.LangaugesResponse;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

public interface LangaugesCall {
    @POST("/api/v3/languages")
    Call<List<LangaugesResponse>> getLangauges(@Body LangaugesPostModel langaugesPostModel);

}
