package com.lantatia.snapdeal.client;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

import org.apache.http.HttpResponse;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.impl.conn.BasicHttpClientConnectionManager;
import org.apache.http.util.EntityUtils;

/**
 * Client for one endpoint of the deals server. Each request opens and closes its own connection;
 * the body of an answer is read in full before it is handed on.
 */
public class SimpleHttpClient implements Client {

    private static final int TIMEOUT_MS = 15000;

    private final String endpoint;

    private SimpleHttpClient(String endpoint) {
        this.endpoint = endpoint;
    }

    public static SimpleHttpClient newInstance(String endpoint) {
        return new SimpleHttpClient(endpoint);
    }

    /**
     * GETs the endpoint followed by url and returns the body; an error status is an IOException.
     */
    @Override
    public String get(String url) throws IOException {
        return EntityUtils.toString(checked(execute(new HttpGet(endpoint + url))).getEntity(), StandardCharsets.UTF_8);
    }

    @Override
    public Status post(String entity) throws IOException {
        return Status.fromStatusCode(checked(postGetResponse(entity)).getStatusLine().getStatusCode());
    }

    /**
     * POSTs entity to the endpoint and returns the answer whatever its status, for the caller to
     * read; only a failed request is an IOException.
     */
    public HttpResponse postGetResponse(String entity) throws IOException {
        HttpPost post = new HttpPost(endpoint);
        post.setEntity(new StringEntity(entity, StandardCharsets.UTF_8));
        return execute(post);
    }

    /**
     * POSTs entity to the endpoint and returns the body; an error status is an IOException.
     */
    public String postGetValue(String entity) throws IOException {
        return EntityUtils.toString(checked(postGetResponse(entity)).getEntity(), StandardCharsets.UTF_8);
    }

    /**
     * DELETEs the endpoint followed by uuid; an error status is an IOException.
     */
    public Status deleteGetStatus(String uuid) throws IOException {
        return Status.fromStatusCode(checked(execute(new HttpDelete(endpoint + uuid))).getStatusLine().getStatusCode());
    }

    private static HttpResponse checked(HttpResponse response) throws IOException {
        int code = response.getStatusLine().getStatusCode();
        if (code >= 400) {
            throw new IOException("HTTP " + code);
        }
        return response;
    }

    private static HttpResponse execute(HttpUriRequest request) throws IOException {
        RequestConfig config = RequestConfig.custom().setConnectTimeout(TIMEOUT_MS).setSocketTimeout(TIMEOUT_MS).build();
        // Android's own legacy org.apache.http.conn.ssl classes shadow those that HttpClient's SSL
        // socket factory needs, so the client is built with plain http only.
        BasicHttpClientConnectionManager connections = new BasicHttpClientConnectionManager(
                RegistryBuilder.<ConnectionSocketFactory>create().register("http", PlainConnectionSocketFactory.getSocketFactory()).build());
        try (CloseableHttpClient client = HttpClients.custom().setConnectionManager(connections).setDefaultRequestConfig(config).build();
             CloseableHttpResponse response = client.execute(request)) {
            if (response.getEntity() != null) {
                response.setEntity(new BufferedHttpEntity(response.getEntity()));
            }
            return response;
        }
    }
}
