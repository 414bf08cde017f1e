/*
 * Fetches categories for a project and a set of book ids, stores them, then reports back. The
 * public getCategories wraps the arguments in a CategoryPostModel and passes an anonymous Callback
 * to the private overload, which builds Retrofit and enqueues the request. Each response item
 * becomes a Category row, and its language entries are collected as they come; categories are
 * persisted before languages, then the callback fires. Unlike BooksApi, no refresh event is posted
 * and no update flag is touched.
 */
package com.evvavik.alqalam.data.api.webServices.categories;

import android.content.Context;

import com.evvavik.alqalam.R;
import com.evvavik.alqalam.data.api.webServices.categories.model.CategoryPostModel;
import com.evvavik.alqalam.data.api.webServices.categories.model.CategoryResponse;
import com.evvavik.alqalam.data.persistor.database.models.category.CategoriesLanguagePersistor;
import com.evvavik.alqalam.data.persistor.database.models.category.CategoriesPersistor;
import com.evvavik.alqalam.data.persistor.database.models.category.Category;
import com.evvavik.alqalam.data.persistor.database.models.category.CategoryLanguage;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class CategoriesApi {

    /**
     * Returns immediately; bookIds goes into the request body unchanged and categoriesCallback
     * runs once the enqueued call completes.
     */
    public static void getCategories(final Context context, String projectKey , Long lastUpdateDate, int[] bookIds, final CategoriesCallback categoriesCallback){
        getCategories(context, new CategoryPostModel(projectKey , lastUpdateDate, bookIds), new Callback<List<CategoryResponse>>() {
            @Override
            public void onResponse(Call<List<CategoryResponse>> call, Response<List<CategoryResponse>> response) {
                // A null body, as on a non-2xx status, stores nothing and only calls onFailure.
                if(response.body() != null){

                    List<CategoryResponse> categoryResponseList = response.body();
                    List<CategoryLanguage> categoryLanguagesList = new ArrayList<>();
                    List<Category> categoriesList = new ArrayList<>();

                    for(CategoryResponse categoryResponse:categoryResponseList) {
                        // Only id, parent id, level and priority are copied; the language rows
                        // come from the response's own CategoryLanguage objects.
                        Category category = new Category();
                        category.setId(categoryResponse.getCategoryId());
                        category.setParentId(categoryResponse.getParentId());
                        category.setLevel(categoryResponse.getLevel());
                        category.setPriority(categoryResponse.getPriority());

                        categoriesList.add(category);
                        if (categoryResponse.getCategoryLanguages() != null) {
                            categoryLanguagesList.addAll(categoryResponse.getCategoryLanguages());
                        }
                    }

                    CategoriesPersistor.persist(categoriesList);
                    CategoriesLanguagePersistor.persist(categoryLanguagesList);
                    categoriesCallback.onSuccess(categoryResponseList);

                }else{
                    categoriesCallback.onFailure();

                }
            }

            @Override
            public void onFailure(Call<List<CategoryResponse>> call, Throwable t) {
                categoriesCallback.onFailure();
            }
        });
    }

    private static void getCategories(Context context, CategoryPostModel categoryPostModel,
                                      Callback<List<CategoryResponse>> callback) {
        // Uses a plain Gson converter and Retrofit's default client, without the date parser or
        // long timeouts that BooksApi sets.
        Retrofit retrofit = new Retrofit.Builder().baseUrl((context.getString(R.string.DOMAIN))).addConverterFactory(GsonConverterFactory.create()).build();

        CategoryCall call = retrofit.create(CategoryCall.class);
        Call<List<CategoryResponse>> call1 = call.getCategories(categoryPostModel);


        call1.enqueue(callback);
    }

}
