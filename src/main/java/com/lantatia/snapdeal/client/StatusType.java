package com.lantatia.snapdeal.client;

/**
 * HTTP status of a response.
 * 
 */
public interface StatusType {

    /**
     * Get the class of status code.
     * 
     * @return the status family.
     */
    public Status.Family getFamily();

    /**
     * Get the reason phrase.
     * 
     * @return the reason phrase.
     */
    public String getReasonPhrase();

    /**
     * Get the associated status code.
     * 
     * @return status code.
     */
    public int getStatusCode();
    
    
}
