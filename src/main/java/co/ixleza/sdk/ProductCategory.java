/*
 * Holds a category's title, URL and item id list, with the title starting empty.
 * JsonSerializer.productCategoryFromJSON builds one with a default URL and fills the rest from
 * JSON.
 */
package co.ixleza.sdk;

import java.net.URL;
import java.util.List;

public final class ProductCategory {
    List<String> itemIds;
    String title;
    URL url;

    public ProductCategory(URL url, List itemIds) {
        this.title = "";
        this.url = url;
        this.itemIds = itemIds;
    }

    public final List<String> getItemIds() {
        return this.itemIds;
    }

    public final String getTitle() {
        return this.title;
    }

    public final URL getUrl() {
        return this.url;
    }
}
