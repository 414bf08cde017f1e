/*
 * Fetches the language list from the server with a Retrofit POST, stores it through
 * language.update, then reports to a LangaugesCallback. getlangauges wraps the caller's callback,
 * getLangauges builds the client on the DOMAIN string resource, and getClient sets the OkHttp
 * timeouts. The request is enqueued, so the public method returns before any result arrives and
 * the callback runs later.
 */
package com.evvavik.alqalam.data.api.webServices.langauges;

import android.content.Context;

import com.evvavik.alqalam.R;
import com.evvavik.alqalam.data.api.GsonDateParser;
import com.evvavik.alqalam.data.api.webServices.langauges.model.LangaugesPostModel;
import com.evvavik.alqalam.data.api.webServices.langauges.model.LangaugesResponse;
import com.evvavik.alqalam.data.persistor.database.models.Language.language;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class LangaugesApi {

    public static void getlangauges(final Context context , String projectKey , Long lastUpdatedDate ,
                                    final LangaugesCallback langaugesCallback){
        getLangauges(context, new LangaugesPostModel(projectKey,lastUpdatedDate), new Callback<List<LangaugesResponse>>() {
            @Override
            public void onResponse(Call<List<LangaugesResponse>> call, Response<List<LangaugesResponse>> response) {
                // Retrofit leaves the body null for a non-2xx reply, so that case is reported as a
                // failure, the same as a network error.
                if(response.body() != null) {
                    List<language> languages = new ArrayList<language>();
                    for (LangaugesResponse response1 : response.body()){
                        // The stored id is the element's position in the reply, found by indexOf.
                        // LangaugesResponse keeps Object's equals, so indexOf matches by
                        // reference: the third element gets 2, and the server's own id field is
                        // not used here.
                        languages.add(new language(response.body().indexOf(response1),response1.getName(),
                                response1.getKey(),response1.getWritingDirection()));
                    }
                    // Storing comes first, so onSuccess runs only after update returns.
                    language.update(context,languages);

                    langaugesCallback.onSuccess(response.body());
                } else{
                    langaugesCallback.onFailure();
                }
            }

            @Override
            public void onFailure(Call<List<LangaugesResponse>> call, Throwable t) {
                langaugesCallback.onFailure();
            }
        });
    }

    private static void getLangauges(final Context context ,LangaugesPostModel langaugesPostModel,
                                     Callback<List<LangaugesResponse>> callback) {
        new Retrofit.Builder()
                .baseUrl(context.getString(R.string.DOMAIN))
                .addConverterFactory(GsonConverterFactory.create(GsonDateParser.getGsonInstance()))
                .client(getClient())
                .build()
                .create(LangaugesCall.class)
                .getLangauges(langaugesPostModel)
                .enqueue(callback);
    }

    private static OkHttpClient getClient() {

        // Connect and read each wait up to five minutes, and a new client is built for every
        // request.
        return new OkHttpClient.Builder()
                .connectTimeout(5, TimeUnit.MINUTES)
                .readTimeout(5, TimeUnit.MINUTES)
                .build();
    }
}
