/*
 * Stand-in for the plug-in validation server, which can't be had here. It is a licence server,
 * so it always refuses: every request gets HTTP 403 and a body {"error":{"errorCode":..,"message":..}}
 * whose message names the token (or, for a full validation URL, the path and query) it refused.
 * Tests and the example start it on 127.0.0.1 on a free port.
 */
package stubs;

import com.google.gson.Gson;

import java.io.IOException;
import java.net.InetAddress;
import java.util.Map;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

public final class ValidationServerStandIn extends Dispatcher {

    public static MockWebServer start() throws IOException {
        MockWebServer server = new MockWebServer();
        server.setDispatcher(new ValidationServerStandIn());
        server.start(InetAddress.getByName("127.0.0.1"), 0);
        return server;
    }

    @Override
    public MockResponse dispatch(RecordedRequest request) {
        HttpUrl url = request.getRequestUrl();
        String token = url.queryParameter("encripKey");
        String refused = token != null ? "token " + token : url.encodedPath() + "?" + url.encodedQuery();
        Map<String, Object> error = Map.of("errorCode", "403", "message", "Plug-in validation refused for " + refused);
        return new MockResponse()
                .setResponseCode(403)
                .setHeader("Content-Type", "application/json")
                .setBody(new Gson().toJson(Map.of("error", error)));
    }
}
