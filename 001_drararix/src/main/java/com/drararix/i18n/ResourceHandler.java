package com.drararix.i18n;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Console texts, from the bundle com/drararix/i18n/Resources.properties.
 */
public class ResourceHandler {

    private static final String BUNDLE_NAME = "com.drararix.i18n.Resources";

    /**
     * The text of key with {0}, {1}... replaced by params. An unknown key gives the key itself
     * followed by the parameters.
     */
    public static String getValue(String key, String[] params) {
        String text;
        try {
            text = ResourceBundle.getBundle(BUNDLE_NAME).getString(key);
        } catch (MissingResourceException e) {
            StringBuilder sb = new StringBuilder(key);
            if (params != null) {
                for (String p : params)
                    sb.append(' ').append(p);
            }
            return sb.toString();
        }
        return params == null ? text : new MessageFormat(text).format(params);
    }
}
