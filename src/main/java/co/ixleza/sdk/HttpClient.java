/*
 * Contract for sending a string body to a URL and getting a string response back, with a second
 * variant whose signature lets it block and throw InterruptedException or ExecutionException.
 */
package co.ixleza.sdk;

import java.net.URL;
import java.util.concurrent.ExecutionException;

public interface HttpClient {
    BaseResponse<String> fetch(URL url, String body);

    BaseResponse<String> fetchBlocking(URL url, String body) throws InterruptedException, ExecutionException;
}
