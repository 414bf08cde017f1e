/*
 * Receives the outcome of getlangauges: the parsed list on success, or a bare failure signal.
 */
package com.evvavik.alqalam.data.api.webServices.langauges;

import com.evvavik.alqalam.data.api.webServices.langauges.model.LangaugesResponse;

import java.util.List;

public interface LangaugesCallback {

    public void onSuccess(List<LangaugesResponse> languages);

    public void onFailure();
}
