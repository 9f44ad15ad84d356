/*
 * A Retrofit converter that returns the body's full text. string() reads the whole body into
 * memory and closes it.
 */
package androidx.cardview;

import java.io.IOException;

import okhttp3.ResponseBody;
import retrofit2.Converter;

/** The messaging SDK's own converter under this name (cardview is not on the class path): a response body as text. */
public final class R$styleable implements Converter<ResponseBody, String> {
    @Override
    public String convert(ResponseBody value) throws IOException {
        return value.string();
    }
}
