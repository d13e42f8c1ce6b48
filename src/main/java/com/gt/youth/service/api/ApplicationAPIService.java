package com.gt.youth.service.api;

import com.gt.common.http.ConnectionException;
import com.gt.common.http.InvalidNetworkException;
import com.gt.common.util.Log;
import com.gt.youth.Constants;
import com.gt.youth.YouthApplication;
import com.gt.youth.util.YouthHttpClient;

/**
 * This service provides network IO function for whole application.
 */
public final class ApplicationAPIService {
    private final String TAG = "ApplicationAPIService";
    private YouthApplication mApplication;

    public ApplicationAPIService(YouthApplication application) {
        this.mApplication = application;
    }
    
    /**
     * Get the latest version of the application.
     * 
     * @see URL_LATEST_VERSION
     * @return The version string, or null on failure.
     */
    public String getLatestVersion(){
    	// Connection and invalid-network failures are only printed. The method then returns null,
    	// so callers must check for null.
    	String version = null;
    	YouthHttpClient client = new YouthHttpClient(Constants.URL_LATEST_VERSION, mApplication);
    	try {
			version = client.getString();
			Log.d(TAG, "<-- Latest version: " + version + " -->");
		} catch (ConnectionException e) {
			e.printStackTrace();
		} catch (InvalidNetworkException e) {
			e.printStackTrace();
		}
    	return version;
    }
}
