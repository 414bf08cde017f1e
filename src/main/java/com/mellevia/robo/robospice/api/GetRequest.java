/*
 * Fetches a URL with an HTTP GET inside a RoboSpice request and parses the JSON body into the
 * requested class. The constructor stores the class and path and sets the retry policy.
 * loadDataFromNetwork logs, fetches, logs the body and maps it with the shared object mapper from
 * AppSpiceService.
 */
package com.mellevia.robo.robospice.api;

import com.mellevia.robo.robospice.AppSpiceService;
import com.mellevia.robo.robospice.HttpRequest;
import com.mellevia.robo.robospice.Utils;
import com.octo.android.robospice.request.SpiceRequest;
import com.octo.android.robospice.retry.DefaultRetryPolicy;
import com.octo.android.robospice.retry.RetryPolicy;

import java.util.HashMap;

/**
 * Simple Get http request
 * 
 * @param <T>
 *            要返回的目标类型
 */
public class GetRequest<T> extends SpiceRequest<T> {

	protected static final long DELAY_BEFORE_RETRY = 2500;

	// 要返回的目标类
	protected Class<T> mClazz;

	// Get 请求的路径
	protected String mPath;

	/**
	 * @param clazz
	 *            要返回的目标类
	 * @param path
	 *            Get 请求的路径
	 */
	public GetRequest(Class<T> clazz, String path) {
		super(clazz);
		this.mClazz = clazz;
		this.mPath = path;
		// One retry after a 2500 ms wait; a multiplier of 1 keeps the delay from growing.
		retryPolicy = new DefaultRetryPolicy(1, DELAY_BEFORE_RETRY, 1);
	}

	@Override
	public T loadDataFromNetwork() throws Exception {
		// 头
		HashMap<String, String> headers = new HashMap<String, String>();
		try {
			String logurl = "Try To Connect To:" + mPath;
			Utils.log("Request Get URL", logurl);
			String jsonrespons = HttpRequest.get(mPath).headers(headers)
					.body();

			String logMsg = ":\nSTART GET>>>>:\n -URL:" + mPath + "\n";
			Utils.log("Request", logMsg + "-JSON:" + "\n" + jsonrespons + "\n"
					+ "<<<<<<END GET");
			return AppSpiceService.getObjectMapper().readValue(jsonrespons,
					mClazz);
		} catch (Exception e) {
			e.printStackTrace();
			// Rethrown after printing so the request still fails and the retry policy can act.
			throw e;
		}

	}

	private DefaultRetryPolicy retryPolicy;

	@Override
	public RetryPolicy getRetryPolicy() {
		return retryPolicy;
	}

}
