package com.evrara.apmservices.net;

/**
 * Rest Api call data object
 */
public class ApiRequest {

    /** 
     *  Api url 
     */
    public String url;

    /**
     *  Api function 
     */
    public int function;

    /**
     *  Api method name 
     */
    public String method;

    /**
     *  Api listener
     */
    public ApiCallback listener;

    /**
     *  Api timeout
     */
    public int timeOut;

    /**
     *  Api response code
     */
    public int responseCode;

    /**
     *  Api user token
     */
    public String userToken;

    /**
     *  Api in object
     */
    public Object inData;

    /**
     *  Api out object
     */
    public Object outData;

    /**
     *  Api in format
     */
    public int formatIn;

    /**
     *  Api out format
     */
    public int formatOut;

    /**
     *  Api send mode
     */
    public int sendMode;


    /**
     * All fields keep Java defaults (0 or null) until ApiRequests fills them. A direct-url request
     * leaves method and formatIn unset.
     */
    public ApiRequest() {
    }

    /**
     * Returns a Rest Api call data object as string
     * @return Returns a Rest Api call data object as string
     */
    @Override
    public String toString() {
		// This builds one "name : value" line per field, each ending in a newline. sendMode is not
		// included, and null references print as "null".
		String desc = "";
		desc += "uri : "+url+"\n";
		desc += "function : "+function+"\n";
		desc += "method : "+method+"\n";
		desc += "listener : "+listener+"\n";
		desc += "timeOut : "+timeOut+"\n";
		desc += "responseCode : "+responseCode+"\n";
		desc += "userToken : "+userToken+"\n";
		desc += "in : "+inData+"\n";
		desc += "out : "+outData+"\n";
		desc += "formatIn : "+formatIn+"\n";
		desc += "formatOut : "+formatOut+"\n";
		return desc;
	}

}
