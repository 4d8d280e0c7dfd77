/*
 * Two-level callback: onSuccess and onError forward to onResponse and onFailure, whose bodies are
 * empty. A subclass overrides whichever level it needs, and results it does not handle are
 * dropped.
 */
package com.evrara.apmservices.net;

/**
 * Result of a Rest Api request. ApiRequests calls onSuccess and onError; callers override either
 * onSuccess or onResponse, and onFailure.
 */
public abstract class ApiCallback {

	public void onSuccess(ApiRequest request) {
		onResponse(request);
	}

	public void onResponse(ApiRequest request) {
	}

	public void onError(ApiRequest request, APMException exception) {
		onFailure(request, exception);
	}

	public void onFailure(ApiRequest request, APMException exception) {
	}
}
