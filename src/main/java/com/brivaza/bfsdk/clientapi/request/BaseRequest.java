package com.brivaza.bfsdk.clientapi.request;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

/**
 * A request sends the properties named by allProperties(), in that order, under their snake_case
 * names ("siteIds" goes out as "site_ids"). A property's value comes from getJSONObjectFor<Name>()
 * when the request declares one, else from is<Name>() or get<Name>(). Null values are left out.
 */
public class BaseRequest {

    /**
     * Subclasses append their property names to the list returned here.
     */
    public ArrayList<String> allProperties() {
        return new ArrayList<>();
    }

    /**
     * The values to send as a JSON body, keyed by snake_case name. Lists stay lists; dates become
     * ISO 8601 UTC text.
     */
    public Map<String, Object> toDictionary() {
        Map<String, Object> result = new LinkedHashMap<>();
        for (String property : allProperties()) {
            Object value = valueOf(property);
            if (value == null) continue;
            result.put(toSnakeCase(property), value instanceof Date ? formatDate((Date) value) : value);
        }
        return result;
    }

    /**
     * The values as "key=value&key=value" with URL-encoded values. A list is sent as its
     * elements joined by commas, a date as ISO 8601 UTC, a boolean as true or false.
     */
    public String toQueryString() {
        StringBuilder result = new StringBuilder();
        for (String property : allProperties()) {
            Object value = valueOf(property);
            if (value == null) continue;

            String text;
            if (value instanceof List) {
                StringBuilder joined = new StringBuilder();
                for (Object element : (List<?>) value) {
                    if (joined.length() > 0) joined.append(',');
                    joined.append(encode(String.valueOf(element)));
                }
                text = joined.toString();
            } else if (value instanceof Date) {
                text = encode(formatDate((Date) value));
            } else {
                text = encode(String.valueOf(value));
            }

            if (result.length() > 0) result.append('&');
            result.append(toSnakeCase(property)).append('=').append(text);
        }
        return result.toString();
    }

    private Object valueOf(String property) {
        String name = Character.toUpperCase(property.charAt(0)) + property.substring(1);
        Method getter = findMethod("getJSONObjectFor" + name);
        if (getter == null) getter = findMethod("is" + name);
        if (getter == null) getter = findMethod("get" + name);
        if (getter == null) {
            throw new IllegalStateException(getClass().getName() + " has no getter for " + property);
        }
        try {
            return getter.invoke(this);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        } catch (InvocationTargetException e) {
            throw new IllegalStateException(e.getCause());
        }
    }

    private Method findMethod(String name) {
        try {
            return getClass().getMethod(name);
        } catch (NoSuchMethodException e) {
            return null;
        }
    }

    private static String toSnakeCase(String property) {
        StringBuilder result = new StringBuilder();
        for (int i = 0; i < property.length(); i++) {
            char c = property.charAt(i);
            if (Character.isUpperCase(c)) {
                result.append('_').append(Character.toLowerCase(c));
            } else {
                result.append(c);
            }
        }
        return result.toString();
    }

    private static String formatDate(Date date) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(date);
    }

    private static String encode(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
