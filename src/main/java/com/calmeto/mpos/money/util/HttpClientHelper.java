package com.calmeto.mpos.money.util;

import java.net.ProxySelector;

import org.apache.http.client.HttpClient;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;
import org.apache.http.impl.conn.SystemDefaultRoutePlanner;

/**
 * The one HttpClient that HttpUtil posts through. Plain http; each route follows the JVM's proxy
 * settings (http.proxyHost / http.proxyPort), so a run can point the server hosts at this machine.
 */
public class HttpClientHelper {
    private static HttpClient client;

    public static synchronized HttpClient getHttpClient() {
        if (client == null) {
            client = HttpClients.custom()
                    .setConnectionManager(new PoolingHttpClientConnectionManager(
                            RegistryBuilder.<ConnectionSocketFactory>create()
                                    .register("http", PlainConnectionSocketFactory.getSocketFactory()).build()))
                    .setRoutePlanner(new SystemDefaultRoutePlanner(ProxySelector.getDefault()))
                    .build();
        }
        return client;
    }
}
