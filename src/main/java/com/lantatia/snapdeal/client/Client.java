package com.lantatia.snapdeal.client;

import java.io.IOException;

/**
 * Describes a simplified HTTP client interface.
 * 
 */
public interface Client {

    /**
     * Performs a GET on url and returns the response body as text; IOException signals a transport
     * or request failure.
     */
    public String get(String url) throws IOException;

    /**
     * Posts the given String instance to the server.
     * 
     * @param entity
     *            String
     * @return Response containing possible content and status code.
     * @throws IOException
     *             Thrown in case posting the data to the server or processing
     *             the request fails.
     */
    public Status post(String entity) throws IOException;
}
