/*
 * Contract for requesting a string result for a website id plus a value, or for a value alone, and
 * a list of strings for a list of EventDto events.
 */
package co.ixleza.sdk;

import java.util.List;

public interface RequestApi {
    BaseResponse<String> requestId(WebsiteId websiteId, String value);

    BaseResponse<String> requestIdFor(String value);

    BaseResponse<List<String>> requestIds(List<EventDto> events);
}
