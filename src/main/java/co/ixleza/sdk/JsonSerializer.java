/*
 * Converts model objects to and from org.json objects by reflection over each class's declared
 * non-static, non-transient fields, using the field name as the JSON key. toJSON walks a value
 * field by field and recurses into nested objects and list items. fromJSON does the reverse into
 * an existing instance, creating nested objects through newInstance, which supplies constructor
 * defaults for Invoice, Customer and Product. orderFromJSON and productCategoryFromJSON seed an
 * object with defaults and let fromJSON overwrite whatever keys are present. Exceptions inside
 * either walk are printed and swallowed, so a failure leaves a partly filled object or partial
 * JSON rather than throwing.
 */
package co.ixleza.sdk;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public final class JsonSerializer {
    // Types that are copied to and from JSON as they are
    private static final List SIMPLE_TYPES = Arrays.asList(new Class[]{int.class, float.class, double.class, boolean.class, long.class, String.class, Integer.class, Boolean.class, Long.class, Float.class, Double.class});

    // Model classes without a no-arg constructor get default values here
    public static <T> Object newInstance(Class<T> cls) throws IllegalAccessException, InstantiationException {
        // A class not matched here must have an accessible no-arg constructor, because
        // cls.newInstance() is used. Order and ProductCategory have none and are built by their
        // own factory methods below instead.
        if (Invoice.class.equals(cls)) {
            return new Invoice(Double.valueOf(0.0d), Double.valueOf(0.0d), Double.valueOf(0.0d), Double.valueOf(0.0d), Currency.USD);
        }
        if (Customer.class.equals(cls)) {
            return new Customer(Boolean.FALSE);
        }
        if (Product.class.equals(cls)) {
            return new Product(Double.valueOf(0.0d), 0L);
        }
        return cls.newInstance();
    }

    public static Order orderFromJSON(JSONObject orderJson) {
        // Starts from zero amounts in USD, empty lists and an unhashed customer, with empty
        // strings from the Order constructor, so any key absent from orderJson keeps these
        // defaults. An empty products or coupons array also leaves the empty list in place,
        // because fromJSON skips empty arrays.
        Order order = new Order(new Invoice(Double.valueOf(0.0d), Double.valueOf(0.0d), Double.valueOf(0.0d), Double.valueOf(0.0d), Currency.USD), Collections.emptyList(), new Customer(Boolean.FALSE), Collections.emptyList());
        fromJSON(orderJson, order);
        return order;
    }

    public static void fromJSON(JSONObject json, Object dst) {
        List simpleTypes = SIMPLE_TYPES;
        try {
            // Only fields declared by dst's own class are visited, so inherited fields are never
            // set.
            for (Field field : dst.getClass().getDeclaredFields()) {
                if (!(Modifier.isTransient(field.getModifiers()) || Modifier.isStatic(field.getModifiers()))) {
                    String name = field.getName();
                    field.setAccessible(true);
                    // opt returns null for a missing key, so an absent key leaves the field's
                    // current value untouched.
                    Object value = json.opt(name);
                    if (value != null) {
                        String text = value.toString();
                        if (text != "null") {
                            // Dates are written as "@date" followed by the epoch milliseconds
                            if (text.startsWith("@date")) {
                                // For example "@date1700000000000" becomes new
                                // Date(1700000000000L); this test runs before any check of the
                                // field's type.
                                field.set(dst, new Date(Long.parseLong(text.replace("@date", ""))));
                            } else if (Long.class.equals(field.getType())) {
                                // Long and Double fields are parsed from the text rather than
                                // assigned, so a number that arrives as the string "3" becomes 3L,
                                // and an integer 2 becomes 2.0 in a Double field.
                                field.set(dst, Long.valueOf(Long.parseLong(text)));
                            } else if (Double.class.equals(field.getType())) {
                                field.set(dst, Double.valueOf(Double.parseDouble(text)));
                            } else if (URL.class.equals(field.getType())) {
                                // Text that is not a valid URL throws MalformedURLException, which
                                // ends the whole fill at the catch below.
                                field.set(dst, new URL(text));
                            } else if (simpleTypes.contains(field.getType())) {
                                // Assigned as is, so the JSON value's runtime class must fit the
                                // field; otherwise Field.set throws and the fill stops there.
                                field.set(dst, value);
                            } else if (List.class.equals(field.getType())) {
                                JSONArray array = (JSONArray) value;
                                // An empty array leaves the field as it was, so defaults such as
                                // an empty list survive.
                                if (array.length() != 0) {
                                    Type genericType = field.getGenericType();
                                    // The element class comes from the field's declared generic
                                    // type, for example Product for List<Product>, and is used to
                                    // build each object element.
                                    Type type = ((ParameterizedType) genericType).getActualTypeArguments()[0];
                                    Class cls = (Class) type;
                                    ArrayList list = new ArrayList();
                                    int length = array.length();
                                    int i = 0;
                                    while (i < length) {
                                        Object item = array.get(i);
                                        // Elements of a simple type, such as the strings in
                                        // coupons, are added as they are; any other element must
                                        // be a JSONObject and is filled into a fresh instance
                                        // recursively.
                                        if (simpleTypes.contains(item.getClass())) {
                                            list.add(item);
                                        } else {
                                            JSONObject itemJson = array.getJSONObject(i);
                                            Object element = newInstance(cls);
                                            fromJSON(itemJson, element);
                                            list.add(element);
                                        }
                                        i++;
                                    }
                                    field.set(dst, list);
                                }
                            } else if (field.getType().isEnum()) {
                                // The JSON value must be a String naming the constant exactly, for
                                // example "USD" for Currency.USD, which is the form toJSON writes
                                // with name().
                                field.set(dst, Enum.valueOf((Class) field.getType(), (String) value));
                            } else if (Map.class.equals(field.getType())) {
                                // Maps are read from an array of { "k": key, "v": value } entries
                                HashMap map = new HashMap();
                                JSONArray entries = (JSONArray) value;
                                int length = entries.length();
                                for (int i = 0; i < length; i++) {
                                    JSONObject entry = entries.getJSONObject(i);
                                    // Keys and values are stored as the raw JSON values, so
                                    // numbers keep their JSON number classes and nested objects
                                    // stay JSONObjects.
                                    map.put(entry.get("k"), entry.get("v"));
                                }
                                field.set(dst, map);
                            } else {
                                // Any other field type is treated as a nested model, for example
                                // an Order's invoice or customer; it is built fresh and filled
                                // from the JSON object, so the outer constructor's default for
                                // that field is replaced, not merged.
                                Object nested = newInstance(field.getType());
                                fromJSON((JSONObject) value, nested);
                                field.set(dst, nested);
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static ProductCategory productCategoryFromJSON(JSONObject productCategoryJson) {
        URL url = null;
        try {
            // A fixed default URL is supplied so the category has one when the JSON holds no url
            // key; if building it failed, url would start as null.
            url = new URL("https://www.vendor.example");
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        ProductCategory productCategory = new ProductCategory(url, Collections.emptyList());
        fromJSON(productCategoryJson, productCategory);
        return productCategory;
    }

    public static <T> JSONObject toJSON(T src) {
        List simpleTypes = SIMPLE_TYPES;
        JSONObject json = new JSONObject();
        try {
            // Declared fields of src's own class only; null fields are left out entirely, so
            // fromJSON later keeps its defaults for them.
            for (Field field : src.getClass().getDeclaredFields()) {
                if (!(Modifier.isTransient(field.getModifiers()) || Modifier.isStatic(field.getModifiers()))) {
                    String name = field.getName();
                    field.setAccessible(true);
                    Object value = field.get(src);
                    if (value != null) {
                        if (simpleTypes.contains(field.getType())) {
                            // JSON has no NaN, so it is written as 0
                            if ((value instanceof Float) && ((Float) value).isNaN()) {
                                // The literal 0 boxes to an Integer, so a NaN Double field is
                                // written as the integer 0.
                                value = 0;
                            } else if ((value instanceof Double) && ((Double) value).isNaN()) {
                                value = 0;
                            }
                            json.put(name, value);
                        } else if (Date.class.equals(field.getType())) {
                            // For example a Date at epoch millisecond 1000 becomes "@date1000",
                            // the form fromJSON recognises.
                            json.put(name, "@date" + ((Date) value).getTime());
                        } else if (List.class.equals(field.getType()) || Collection.class.equals(field.getType())) {
                            List list = (List) value;
                            // Empty lists are left out, which agrees with fromJSON skipping empty
                            // arrays.
                            if (!list.isEmpty()) {
                                JSONArray array = new JSONArray();
                                for (Object item : list) {
                                    // item.getClass() throws on a null element, which ends the
                                    // walk at the catch below.
                                    if (simpleTypes.contains(item.getClass())) {
                                        if ((item instanceof Float) && ((Float) item).isNaN()) {
                                            item = 0;
                                        } else if ((item instanceof Double) && ((Double) item).isNaN()) {
                                            item = 0;
                                        }
                                        array.put(item);
                                    } else {
                                        array.put(toJSON(item));
                                    }
                                }
                                json.put(name, array);
                            }
                        } else if (Map.class.equals(field.getType()) || HashMap.class.equals(field.getType())) {
                            // Maps are written as a JSON object keyed by each key's toString(),
                            // with values put as they are; empty maps are left out.
                            Map map = (Map) value;
                            if (!map.isEmpty()) {
                                JSONObject mapJson = new JSONObject();
                                for (Object key : map.keySet()) {
                                    mapJson.put(key.toString(), map.get(key));
                                }
                                json.put(name, mapJson);
                            }
                        } else if (field.getType().isEnum()) {
                            // Written by constant name, for example Currency.EUR as "EUR".
                            json.put(name, ((Enum) value).name());
                        } else if (URL.class.equals(field.getType())) {
                            // Written as its text, which fromJSON reads back with new URL.
                            json.put(name, value.toString());
                        } else {
                            // Any other non-null value is serialised recursively as a nested JSON
                            // object.
                            json.put(name, toJSON(value));
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Returned even after a caught exception, holding whatever keys were put before it.
        return json;
    }
}
