/*
 * Provides listeners with a base class of empty hooks, one for each request outcome, failure kind
 * and progress status, most in a main-thread and a background variant, so a subclass overrides
 * only the hooks it needs. The notifier in this package reaches these hooks by casting each
 * listener to this class and choosing the variant by the thread it runs on. The only hook with a
 * body is the failure callback that takes a Context: it picks a long toast by the exception's type
 * and cause chain, so an override that skips super loses those messages.
 */
package com.mellevia.robo.robospice.interfaces;

import android.content.Context;
import android.widget.Toast;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.mellevia.robo.R;
import com.octo.android.robospice.exception.NetworkException;
import com.octo.android.robospice.exception.NoNetworkException;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;
import com.octo.android.robospice.request.listener.RequestProgress;
import com.octo.android.robospice.request.listener.RequestProgressListener;

import java.net.ConnectException;

public class MyRequestListener<T> implements RequestListener<T>, RequestProgressListener {
	
	/**
	 * Left empty because the notifier in this package calls the two-argument overload, passing the
	 * application as the Context.
	 */
	@Override
	public void onRequestFailure(SpiceException spiceException) {
		
	}
	
	/**
	 * Shows at most one toast per failure. A NetworkException is split by its cause: JSON parse,
	 * JSON mapping, a ConnectException two causes down, or a generic network error. Any other
	 * exception is printed, and only a NoNetworkException gets a toast. Toast.makeText needs a
	 * Looper thread, and the notifier calls this only from the main thread.
	 */
	public void onRequestFailure(SpiceException spiceException, Context context) {
		if (spiceException instanceof NetworkException) {
			// JsonParseException means the response body was not valid JSON syntax.
			if (spiceException.getCause() instanceof JsonParseException) {
				Toast.makeText(context,  "خطأ من السيرفر (Wrong JSON)",  Toast.LENGTH_LONG).show();
			} else if (spiceException.getCause() instanceof JsonMappingException){
				Toast.makeText(context,  "خطأ من السيرفر (Bad JSON)",  Toast.LENGTH_LONG).show();
			}else {
				// Checks the cause's cause, e.g. NetworkException wrapping an exception that wraps
				// a ConnectException, which selects the remote-error string; anything else gets
				// the generic network string.
				if ((spiceException != null)
						&& (spiceException.getCause().getCause() instanceof ConnectException)) {
					Toast.makeText(context, R.string.error_remote, Toast.LENGTH_LONG).show();
				} else {
					Toast.makeText(context, R.string.network_error, Toast.LENGTH_LONG).show();
				}
			}
		} else {

			// Failures that are not NetworkException are printed to standard error.
			if (spiceException != null) {
				spiceException.printStackTrace();
			} else {
				new StringBuilder("spiceException=").append((Object) null);
			}
			// A NoNetworkException here gets the check-connection toast; every other type ends
			// with no toast.
			if ((spiceException != null)
					&& (spiceException instanceof NoNetworkException)) {
				Toast.makeText(context, R.string.check_connection, Toast.LENGTH_LONG).show();
			}
		}
	}

	/**
	 * Main-thread success hook, called before onNetworkSuccess or onCacheSuccess for the same
	 * result.
	 */
	@Override
	public void onRequestSuccess(T result) {
		
	}
	
	/**
	 * Called after onRequestSuccess when request.isOffline() is false.
	 */
	public void onNetworkSuccess(T result) {
		
	}
	
	/**
	 * Called after onRequestSuccess when request.isOffline() is true.
	 */
	public void onCacheSuccess(T result) {
		
	}

	/**
	 * Called first for each progress event on the main thread, before the status-specific hook.
	 */
	@Override
	public void onRequestProgressUpdate(RequestProgress progress) {
		
	}
	
	public void onRequestPendingProgressUpdate(RequestProgress progress) {
		
	}
	
	public void onRequestPendingProgressUpdateBackground(RequestProgress progress) {
		
	}
	
	public void onReadingFromCacheProgressUpdate(RequestProgress progress) {
		
	}
	
	public void onReadingFromCacheProgressUpdateBackground(
			RequestProgress progress) {
		
	}
	
	public void onWritingToCacheProgressUpdate(RequestProgress progress) {
		
	}
	
	public void onWritingToCacheProgressUpdateBackground(RequestProgress progress) {
		
	}
	
	/**
	 * Called for each LOADING_FROM_NETWORK event, after the started, working or finished hook that
	 * matched.
	 */
	public void onLoadingFromNetworkProgressUpdate(RequestProgress progress) {
		
	}
	
	public void onLoadingFromNetworkProgressUpdateBackground(
			RequestProgress progress) {
		
	}
	
	/**
	 * Fires when loading progress is exactly 0.
	 */
	public void onNetworkStartedProgressUpdate(RequestProgress progress) {
		
	}
	
	public void onNetworkStartedProgressUpdateBackground(RequestProgress progress) {
		
	}
	
	/**
	 * Fires when loading progress is strictly between 0 and 1.
	 */
	public void onNetworkWorkingProgressUpdate(RequestProgress progress) {
		
	}
	
	public void onNetworkWorkingProgressUpdateBackground(RequestProgress progress) {
		
	}
	
	/**
	 * Fires when loading progress is exactly 1.
	 */
	public void onNetworkFinishedProgressUpdate(RequestProgress progress) {
		
	}
	
	public void onNetworkFinishedProgressUpdateBackground(RequestProgress progress) {
		
	}
	
	/**
	 * On COMPLETE, fires when the request is not offline; onCacheCompleteProgressUpdate fires
	 * instead when it is.
	 */
	public void onNetworkCompleteProgressUpdate(RequestProgress progress) {
		
	}
	
	public void onNetworkCompleteProgressUpdateBackground(RequestProgress progress) {
		
	}
	
	public void onCacheCompleteProgressUpdate(RequestProgress progress) {
		
	}
	
	public void onCacheCompleteProgressUpdateBackground(RequestProgress progress) {
		
	}
	
	/**
	 * Fires on every COMPLETE after the network or cache completion hook.
	 */
	public void onCompleteProgressUpdate(RequestProgress progress) {
		
	}
	
	public void onCompleteProgressUpdateBackground(RequestProgress progress) {
		
	}

	public void onRequestProgressUpdateBackground(RequestProgress progress) {
		
	}
	
	public void onRequestSuccessBackground(T result) {
		
	}
	
	/**
	 * Receives the RequestCancelledException created when a request is cancelled; onRequestFailure
	 * follows it.
	 */
	public void onRequestCancel(SpiceException spiceException) {
		
	}

	public void onRequestFailureBackground(SpiceException spiceException) {
		
	}
	
	/**
	 * Background counterpart of the toast-showing failure hook; it gets the application Context
	 * but does nothing by default.
	 */
	public void onRequestFailureBackground(SpiceException spiceException, Context context) {
		
	}
	
	public void onRequestCancelBackground(SpiceException spiceException) {
		
	}
	
	public void onRequestCompleteBackground() {
		
	}
	
	/**
	 * Last hook called for each listener on every success, failure or cancellation.
	 */
	public void onRequestComplete(){
		
	}
	
	public void onNoNetworkBackground(SpiceException spiceException) {
		
	}
	
	/**
	 * Called for a NoNetworkException, before onRequestFailure.
	 */
	public void onNoNetwork(SpiceException spiceException) {
		
	}
	
	/**
	 * Main-thread only, for a NetworkException that is not a cancellation or NoNetworkException.
	 */
	public void onNetworkFailure(SpiceException spiceException) {
		
	}
	
	public void onNetworkStatusSuccess(T result) {
		
	}
	
	public void onNetworkStatusFailure(T result) {
		
	}
	
	public void onNetworkSuccessBackground(T result) {
		
	}
	
	public void onCacheSuccessBackground(T result) {
		
	}
	
	public void onNetworkStatusSuccessBackground(T result) {
		
	}
	
	public void onNetworkStatusFailureBackground(T result) {
		
	}
}
