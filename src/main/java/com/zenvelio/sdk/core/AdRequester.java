/*
 * Contract between the ad loader and the HTTP layer: it supplies request parameters and receives
 * either a response or the failed request.
 */
package com.zenvelio.sdk.core;

import com.zenvelio.sdk.http.AdRequest;
import com.zenvelio.sdk.http.AdResponse;
import com.zenvelio.sdk.http.RequestParameters;

public interface AdRequester
{

    public abstract void failed(AdRequest adrequest);

    public abstract RequestParameters getRequestParams();

    public abstract void onReceiveResponse(AdResponse adresponse);
}
