/*
 * Delivers RoboSpice request events to listeners on two threads. Each event becomes a Runnable
 * posted both to a main-thread Handler and to a Handler on a private low-priority HandlerThread;
 * every run chooses the main or background variant of each MyRequestListener hook from the name of
 * the thread it runs on. ResultRunnable handles success, failure and cancellation,
 * ProgressRunnable maps progress status to hooks, and NotFoundRunnable reaches
 * PendingRequestListener only. Every post is tagged with the request's cache key, so
 * clearNotificationsForRequest can drop pending ones from both queues. The result and progress
 * paths cast listeners to MyRequestListener, so listeners given to them must extend it.
 */
package com.mellevia.robo.robospice.interfaces;

import android.app.Application;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.SystemClock;

import com.octo.android.robospice.exception.NetworkException;
import com.octo.android.robospice.exception.NoNetworkException;
import com.octo.android.robospice.exception.RequestCancelledException;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.CachedSpiceRequest;
import com.octo.android.robospice.request.listener.PendingRequestListener;
import com.octo.android.robospice.request.listener.RequestListener;
import com.octo.android.robospice.request.listener.RequestProgress;
import com.octo.android.robospice.request.listener.RequestProgressListener;
import com.octo.android.robospice.request.notifier.RequestListenerNotifier;

import java.util.Set;

import roboguice.util.temp.Ln;

/**
 * Notifies listeners of request progression, both on the main thread and on a
 * background thread.
 *
 */
public class MyRequestListenerNotifier implements RequestListenerNotifier {
    /**
     * Set once in the constructor and passed as the Context argument of onRequestFailure and its
     * background variant.
     */
    private Application application;

    // --------------------------------------------------------------------------------------------
    // INNER CLASSES
    // --------------------------------------------------------------------------------------------

    enum ThreadType { Main, Background };
    /**
     * A runnable used to notify listeners of success or failure of a request.
     *
     */
    private class ResultRunnable<T> implements Runnable {

        /**
         * The caller's set, iterated while holding its own monitor, so changes made under the same
         * lock cannot interleave with a delivery pass.
         */
        private final Set<RequestListener<?>> listeners;

        /**
         * Read only through isOffline(), which picks the network or the cache success hooks.
         */
        private CachedSpiceRequest<T> request;

        private T result;
        
        /**
         * Null for a success runnable; whether it is null decides the success or failure branch in
         * run().
         */
        private SpiceException failure;

        /**
         * Recomputed at the start of every run from the current thread's name.
         */
        ThreadType threadType;
        /**
         * Success constructor; failure stays null.
         */
        public ResultRunnable(CachedSpiceRequest<T> request, Set<RequestListener<?>> listeners, T result) {
            this.request = request;
            this.result = result;
            this.listeners = listeners;
        }

        /**
         * Failure constructor; result stays null, so run() takes the failure branch.
         */
        public ResultRunnable(CachedSpiceRequest<T> request, Set<RequestListener<?>> listeners,
                SpiceException failure) {
            this.request = request;
            this.failure = failure;
            this.listeners = listeners;
        }

        /**
         * For each listener, a success fires request-success and then network- or cache-success. A
         * failure fires the cancel, no-network or network-failure hook, then onRequestFailure.
         * Both end with onRequestComplete. One try covers the whole loop, so an exception from any
         * hook ends delivery to the listeners after it.
         */
        @SuppressWarnings("unchecked")
        @Override
        public void run() {
            if (listeners == null) {
                return;
            }
            final String str = failure == null ? "success" : "failure";
            Ln.v("Notifying " + listeners.size() + " listeners of request " + str);
            synchronized (listeners) {
            	try{
            		// Only a thread named "main", ignoring case, counts as Main; Android's UI
            		// thread has that name and the HandlerThread does not.
            		threadType = Thread.currentThread().getName().equalsIgnoreCase("main")?ThreadType.Main:ThreadType.Background;
            		for (RequestListener<?> listener : listeners) {
            			if (listener != null) {
            				final RequestListener<T> requestListener = (RequestListener<T>) listener;
            				Ln.v("Notifying %s", listener.getClass().getSimpleName());
            				// A null result goes to the else branch even when failure is null. No
            				// instanceof test matches null, so only onRequestFailure with a null
            				// exception and the complete hook run.
            				if (failure == null && result != null) {
            					if(threadType==ThreadType.Main ) 
            						((MyRequestListener<T>) requestListener).onRequestSuccess(result);
            					else
            						((MyRequestListener<T>) requestListener).onRequestSuccessBackground(result);
            					
            					if (!request.isOffline()) {
            						if(threadType==ThreadType.Main ) 
            							((MyRequestListener<T>) requestListener).onNetworkSuccess(result);
            						else
            							((MyRequestListener<T>) requestListener).onNetworkSuccessBackground(result);
            					}else{
            						if(threadType==ThreadType.Main ) 
            							((MyRequestListener<T>) requestListener).onCacheSuccess(result);
            						else
            							((MyRequestListener<T>) requestListener).onCacheSuccessBackground(result);
            					}
            				} else {
            					
            					// Cancellation arrives as the RequestCancelledException built in
            					// notifyListenersOfRequestCancellation, so it shares this failure
            					// path.
            					if (failure instanceof RequestCancelledException) {
            						if(threadType==ThreadType.Main ) 
            							((MyRequestListener<T>) requestListener).onRequestCancel(failure);
            						else
            							((MyRequestListener<T>) requestListener).onRequestCancelBackground(failure);
            					}else{
            						// The tests run in order (cancelled, no network, network), so
            						// each failure gets at most one of these type hooks.
            						if (failure instanceof NoNetworkException) {
            							if(threadType==ThreadType.Main ) 
            								((MyRequestListener<T>) requestListener).onNoNetwork(failure);
            							else
            								((MyRequestListener<T>) requestListener).onNoNetworkBackground(failure);
            						}else{
            							// This hook has no background variant, so it runs only on
            							// the main thread.
            							if (failure instanceof NetworkException && threadType==ThreadType.Main) {
            								((MyRequestListener<T>) requestListener).onNetworkFailure(failure);
            							}
            						}
            					}
            					// Runs after the type-specific hook for every failure,
            					// cancellation included.
            					if(threadType==ThreadType.Main )
            						((MyRequestListener<T>) requestListener).onRequestFailure(failure, application);
            					else
            						((MyRequestListener<T>) requestListener).onRequestFailureBackground(failure, application);
            				}
            				// Runs for each non-null listener after its success or failure hooks.
            				if(threadType==ThreadType.Main ) 
            					((MyRequestListener<T>) requestListener).onRequestComplete();
            				else
            					((MyRequestListener<T>) requestListener).onRequestCompleteBackground();
            			}
            		}
            	}catch (Exception e) {
            		// The stack trace is printed and the rest of this delivery pass is skipped.
            		e.printStackTrace();
				}
            }
        }
    }

    /**
     * A runnable used to notify listeners of progress updates.
     *
     */
    private static class ProgressRunnable implements Runnable {

        private final RequestProgress progress;

        ThreadType threadType;

        private final Set<RequestListener<?>> listeners;
        
        /**
         * Used only on COMPLETE to tell network completion from cache completion.
         */
        private CachedSpiceRequest<?> request;

        public ProgressRunnable(CachedSpiceRequest<?> request, Set<RequestListener<?>> listeners, RequestProgress progress) {
            this.request = request;
            this.progress = progress;
            this.listeners = listeners;
        }

        /**
         * Fires the generic progress hook first, then the hooks chosen by progress.getStatus().
         */
        @SuppressWarnings({ "unchecked" })
        @Override
        public void run() {
            if (listeners == null) {
                return;
            }
            Ln.v("Notifying " + listeners.size() + " listeners of progress " + progress);
            synchronized (listeners) {
        		// Same thread-name rule as ResultRunnable: "main" means Main, any other name means
        		// Background.
        		threadType = Thread.currentThread().getName().equalsIgnoreCase("main")?ThreadType.Main:ThreadType.Background;
        		for (RequestListener<?> listener : listeners) {
        			// Each non-null listener must be a MyRequestListener. This cast runs before
        			// any check, and nothing in this run catches its exception.
        			final MyRequestListener<?> requestListener = (MyRequestListener<?>) listener;
        			if (listener != null) {
        				if (listener instanceof RequestProgressListener) {
        					Ln.v("Notifying %s", listener.getClass().getSimpleName());
        					if(threadType==ThreadType.Main ) 
        						requestListener.onRequestProgressUpdate(progress);
        					else
        						requestListener.onRequestProgressUpdateBackground(progress);
        					
        					switch (progress.getStatus()) {
							// COMPLETE fires network or cache completion, chosen by isOffline(),
							// then the general completion hook.
							case COMPLETE:
								if (!request.isOffline()) {
									if (threadType == ThreadType.Main)
										((MyRequestListener<?>) listener).onNetworkCompleteProgressUpdate(progress);
									else
										((MyRequestListener<?>) listener).onNetworkCompleteProgressUpdateBackground(progress);
								} else {
									if (threadType == ThreadType.Main)
										((MyRequestListener<?>) listener).onCacheCompleteProgressUpdate(progress);
									else
										((MyRequestListener<?>) listener).onCacheCompleteProgressUpdateBackground(progress);
								}
								if (threadType == ThreadType.Main)
									((MyRequestListener<?>) listener).onCompleteProgressUpdate(progress);
								else
									((MyRequestListener<?>) listener).onCompleteProgressUpdateBackground(progress);
									break;
							case WRITING_TO_CACHE:
								if (threadType == ThreadType.Main)
									((MyRequestListener<?>) listener).onWritingToCacheProgressUpdate(progress);
								else
									((MyRequestListener<?>) listener).onWritingToCacheProgressUpdateBackground(progress);
								break;
							case READING_FROM_CACHE:
								if (threadType == ThreadType.Main)
									((MyRequestListener<?>) listener).onReadingFromCacheProgressUpdate(progress);
								else
									((MyRequestListener<?>) listener).onReadingFromCacheProgressUpdateBackground(progress);
								break;
							case PENDING:
								if (threadType == ThreadType.Main)
									((MyRequestListener<?>) listener).onRequestPendingProgressUpdate(progress);
								else
									((MyRequestListener<?>) listener).onRequestPendingProgressUpdateBackground(progress);
								break;
							case LOADING_FROM_NETWORK:
								// Progress is read as a fraction. For example 0 gives started, 0.4
								// gives working and 1 gives finished. A value outside 0 to 1
								// matches none of these but still reaches the generic loading hook
								// below.
								if ((progress.getProgress() > 0) && (progress.getProgress() < 1)) {
									if (threadType == ThreadType.Main)
										((MyRequestListener<?>) listener).onNetworkWorkingProgressUpdate(progress);
									else
										((MyRequestListener<?>) listener).onNetworkWorkingProgressUpdateBackground(progress);
								} else if (progress.getProgress() == 0) {
									if (threadType == ThreadType.Main)
										((MyRequestListener<?>) listener).onNetworkStartedProgressUpdate(progress);
									else
										((MyRequestListener<?>) listener).onNetworkStartedProgressUpdateBackground(progress);
								} else if (progress.getProgress() == 1) {
									if (threadType == ThreadType.Main)
										((MyRequestListener<?>) listener).onNetworkFinishedProgressUpdate(progress);
									else
										((MyRequestListener<?>) listener).onNetworkFinishedProgressUpdateBackground(progress);
								}
								// Generic loading hook, fired after the started, working or
								// finished hook.
								if (threadType == ThreadType.Main)
									((MyRequestListener<?>) listener).onLoadingFromNetworkProgressUpdate(progress);
								else
									((MyRequestListener<?>) listener).onLoadingFromNetworkProgressUpdateBackground(progress);
								break;
							}
        				}
        			}
        		}
            }
        }
    }

    /**
     * A runnable used to notify {@link PendingRequestListener} of request not
     * found in cache.
     *
     */
    private static class NotFoundRunnable implements Runnable {

        /**
         * The caller's set, locked during iteration as in the other runnables.
         */
        private final Set<RequestListener<?>> listeners;

        public NotFoundRunnable(Set<RequestListener<?>> listeners) {
            this.listeners = listeners;
        }

        /**
         * Does not check the thread, so each PendingRequestListener gets onRequestNotFound twice:
         * once from the main handler and once from the background handler.
         */
        @SuppressWarnings({ "unchecked" })
        @Override
        public void run() {
            if (listeners == null) {
                return;
            }
            Ln.v("Notifying " + listeners.size() + " listeners of request not found");
            synchronized (listeners) {
                for (RequestListener<?> listener : listeners) {
                    if (listener != null) {
                        // we only want to deliver the cache is empty to
                        // PendingRequestListener
                        if (listener instanceof PendingRequestListener) {
                            Ln.v("Notifying %s", listener.getClass().getSimpleName());
                            ((PendingRequestListener<?>) listener).onRequestNotFound();
                        }
                    }
                }
            }
        }
    }

    // --------------------------------------------------------------------------------------------
    // MEMBERS
    // --------------------------------------------------------------------------------------------

    /**
     * the handler to notify on main thread.
     */
    private final Handler mainHandler;
    
    /**
     * Assigned only in the constructor, bound to the HandlerThread's Looper.
     */
    private Handler backgroundHandler = null;
    
   
    
    /**
     * Creates a request listener notifier.
     */
    public MyRequestListenerNotifier(Application application) {
        this.application = application;
        // Bound to the main Looper, so runnables posted here see the thread name "main".
        mainHandler = new Handler(Looper.getMainLooper());
        // This name is not "main", so runnables on this thread take the Background hooks.
        HandlerThread backgroundHandlerHandlerThread = new HandlerThread("MyRequestListenerNotifier Background");
        // Priority 1 equals Thread.MIN_PRIORITY.
        backgroundHandlerHandlerThread.setPriority(1);
        // Must start before getLooper(), which waits for the thread to create its Looper and
        // returns null on a thread that was never started.
        backgroundHandlerHandlerThread.start();
        backgroundHandler = new Handler(backgroundHandlerHandlerThread.getLooper());
        
    }

    // --------------------------------------------------------------------------------------------
    // IMPLEMENTATION
    // --------------------------------------------------------------------------------------------

    private void postToHandlers(Runnable runnable, Object token) {
        // Posts the same Runnable instance to both queues: the main one at the current uptime, the
        // background one a millisecond later. The token is what removeCallbacksAndMessages
        // matches.
        mainHandler.postAtTime(runnable, token, SystemClock.uptimeMillis());
        backgroundHandler.postAtTime(runnable, token, SystemClock.uptimeMillis() + 1);
    }

    /**
     * Notifies request listeners of request progress.
     * 
     * @param listeners
     *            the listeners to which progress should be reported
     * @param progress
     *            the state of progress reported.
     */
    @Override
    public <T> void notifyListenersOfRequestProgress(CachedSpiceRequest<T> request, Set<RequestListener<?>> listeners,
            RequestProgress progress) {
        ProgressRunnable progressRunnable = new ProgressRunnable(request, listeners, progress);
        // The request's cache key tags the post so clearNotificationsForRequest can remove it.
        postToHandlers(progressRunnable, request.getRequestCacheKey());
    }

    /**
     * Notifies listeners of request failure.
     * 
     * @param listeners
     *            the listeners to which failure should be reported.
     * @param spiceException
     *            the exception risen by the request.
     */
    @Override
    public <T> void notifyListenersOfRequestFailure(CachedSpiceRequest<T> request,
            SpiceException spiceException, Set<RequestListener<?>> listeners) {
        ResultRunnable<T> failureRunnable = new ResultRunnable<T>(request, listeners, spiceException);
        // Wraps the exception in a failure ResultRunnable; run() then picks hooks by the
        // exception's type.
        postToHandlers(failureRunnable, request.getRequestCacheKey());
    }

    /**
     * Notifies listeners of request cancellation.
     * 
     * @param listeners
     *            the listeners to be notified.
     */
    @Override
    public <T> void notifyListenersOfRequestCancellation(CachedSpiceRequest<T> request,
            Set<RequestListener<?>> listeners) {
        // A cancellation becomes a failure carrying a new RequestCancelledException, so run()
        // routes it to onRequestCancel.
        ResultRunnable<T> failureRunnable = new ResultRunnable<T>(request, listeners, new RequestCancelledException(
                "Request has been cancelled explicitely."));
        postToHandlers(failureRunnable, request.getRequestCacheKey());
    }

    /**
     * Notifies listeners of request result.
     * 
     * @param listeners
     *            the listeners to which failure should be reported.
     * @param result
     *            the result computed by the request.
     */
    @Override
    public <T> void notifyListenersOfRequestSuccess(CachedSpiceRequest<T> request, T result,
            Set<RequestListener<?>> listeners) {
        // A null result here still goes through ResultRunnable's failure branch.
        ResultRunnable<T> successRunnable = new ResultRunnable<T>(request, listeners, result);
        postToHandlers(successRunnable, request.getRequestCacheKey());
    }

    /**
     * Notifies {@link PendingRequestListener} of request not found in cache.
     * 
     * @param pendingRequestListeners
     *            the listeners that should be notified.
     */
    @Override
    public <T> void notifyListenersOfRequestNotFound(CachedSpiceRequest<T> request,
            Set<RequestListener<?>> pendingRequestListeners) {
        // Only PendingRequestListener instances in the set react to this runnable.
        NotFoundRunnable notFoundRunnable = new NotFoundRunnable(pendingRequestListeners);
        postToHandlers(notFoundRunnable, request.getRequestCacheKey());
    }

    /**
     * Notifies request listener that a request has been added.
     * 
     * @param listeners
     *            the listeners that should be notified.
     */
    @Override
    public <T> void notifyListenersOfRequestAdded(CachedSpiceRequest<T> request,
            Set<RequestListener<?>> listeners) {
    }

    /**
     * Notifies request listener that a request has been aggregated.
     * 
     * @param listeners
     *            the listeners that should be notified.
     */
    @Override
    public <T> void notifyListenersOfRequestAggregated(CachedSpiceRequest<T> request,
            Set<RequestListener<?>> listeners) {
    }

    /**
     * Clear all notifications linked to the requestCacheKey.
     */
    @Override
    public <T> void clearNotificationsForRequest(CachedSpiceRequest<T> request,
            Set<RequestListener<?>> listenersCopy) {
        // Removes only callbacks still waiting in either queue, matched to the token by identity,
        // so this depends on getRequestCacheKey returning the instance used when posting. A
        // runnable already running finishes, and a null key would clear every pending callback in
        // the handler.
        mainHandler.removeCallbacksAndMessages(request.getRequestCacheKey());
        backgroundHandler.removeCallbacksAndMessages(request.getRequestCacheKey());
    }

}
