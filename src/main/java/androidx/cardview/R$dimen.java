/*
 * A Retrofit converter that reads the whole response body as text and parses it into a JSONArray.
 */
package androidx.cardview;

import java.io.IOException;

import okhttp3.ResponseBody;
import org.json.JSONArray;
import org.json.JSONException;
import retrofit2.Converter;

/** The messaging SDK's own converter under this name (cardview is not on the class path): a response body as a JSON array. */
public final class R$dimen implements Converter<ResponseBody, JSONArray> {
    @Override
    public JSONArray convert(ResponseBody value) throws IOException {
        try {
            return new JSONArray(value.string());
        } catch (JSONException e) {
            // A parse failure is rethrown as IOException, which is the only checked type convert
            // declares.
            throw new IOException(e);
        }
    }
}
