/*
 * A Retrofit converter that reads the whole response body as text and parses it into a JSONObject.
 */
package androidx.cardview;

import java.io.IOException;

import okhttp3.ResponseBody;
import org.json.JSONException;
import org.json.JSONObject;
import retrofit2.Converter;

/** The messaging SDK's own converter under this name (cardview is not on the class path): a response body as a JSON object. */
public final class R$style implements Converter<ResponseBody, JSONObject> {
    @Override
    public JSONObject convert(ResponseBody value) throws IOException {
        try {
            return new JSONObject(value.string());
        } catch (JSONException e) {
            // Malformed JSON becomes an IOException, so callers handle it the same way as a failed
            // read.
            throw new IOException(e);
        }
    }
}
