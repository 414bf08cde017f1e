/*
 * Fetches persons from the server, splits each reply entry into a Person row and its translations,
 * stores both through their persistors, then reports to a PersonsCallback. The public getPersons
 * wraps the caller's callback around the private getPersons. That method builds a Retrofit client
 * on the DOMAIN string resource with a default Gson converter and enqueues the POST. The public
 * method returns at once, and results arrive later through the callback.
 */
package com.evvavik.alqalam.data.api.webServices.persons;

import android.content.Context;

import com.evvavik.alqalam.R;
import com.evvavik.alqalam.data.api.webServices.persons.model.PersonPostModel;
import com.evvavik.alqalam.data.api.webServices.persons.model.PersonResponse;
import com.evvavik.alqalam.data.persistor.database.models.persons.Person;
import com.evvavik.alqalam.data.persistor.database.models.persons.PersonLanguage;
import com.evvavik.alqalam.data.persistor.database.models.persons.PersonLanguagePersistor;
import com.evvavik.alqalam.data.persistor.database.models.persons.PersonsPersistor;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class PersonsApi {
    public static void getPersons(final Context context, String projectKey, Long
            lastUpdatedDate, int[] persons, final PersonsCallback
            personsCallback) {

        // The persons array travels in the request body together with the project key and the
        // date.
        getPersons(context, new PersonPostModel(projectKey, lastUpdatedDate, persons), new
                Callback<List<PersonResponse>>() {
            @Override
            public void onResponse(Call<List<PersonResponse>> call, Response<List<PersonResponse>> response) {
                // A null body, as for a non-2xx reply, is handled the same as a transport failure.
                if (response.body() != null) {
                    List<PersonResponse> personResponses = response.body();


                    List<PersonLanguage> personLanguages = new ArrayList<PersonLanguage>();
                    List<Person> listOfPersons = new ArrayList<Person>();
                    // Each entry gives one Person from its id and image URL. An empty reply still
                    // passes empty lists to both persistors and still calls onSuccess.
                    for (PersonResponse personResponse : personResponses) {
                        Person person = new Person(personResponse.getPersonId(), personResponse
                                .getImgURL());
                        listOfPersons.add(person);


                        List<PersonLanguage> translations = personResponse.getTranslations();
                        // Entries without translations are skipped. The rest are flattened into
                        // one list so they can be stored in a single persist call.
                        if (translations != null) {
                            personLanguages.addAll(translations);
                        }

                    }

                    // Persons are stored before their translations, and both are stored before
                    // onSuccess is called.
                    PersonsPersistor.persist(listOfPersons);
                    PersonLanguagePersistor.persist(personLanguages);

                    personsCallback.onSuccess(personResponses);
                } else {
                    personsCallback.onFailure();
                }
            }

            @Override
            public void onFailure(Call<List<PersonResponse>> call, Throwable t) {

                personsCallback.onFailure();
            }
        });
    }

    private static void getPersons(Context context, PersonPostModel personPostModel,
                                   Callback<List<PersonResponse>> callback) {
        new Retrofit.Builder()
                .baseUrl(context.getString(R.string.DOMAIN))
                .addConverterFactory(GsonConverterFactory.create())
                .client(getClient())
                .build()
                .create(PersonCall.class)
                .getPersons(personPostModel)
                .enqueue(callback);
    }

    private static OkHttpClient getClient() {

        // Connect and read timeouts are five minutes each, and a new client is built per request.
        return new OkHttpClient.Builder()
                .connectTimeout(5, TimeUnit.MINUTES)
                .readTimeout(5, TimeUnit.MINUTES)
                .build();
    }
}
