package com.drararix.replication.common;

import java.text.MessageFormat;
import java.util.Hashtable;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * I18n Support Class.
 */
public class Messages
{
    private static final String BUNDLE_NAME = "messages.Messages"; //$NON-NLS-1$
    private static final ResourceBundle BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME, Locale.getDefault());
    private static final Hashtable<Locale,ResourceBundle>bundles = new Hashtable<Locale,ResourceBundle>();

    /**
     * Returns the translated string of the specified key using the default locale.
     *
     * @param key Message key to be translated
     * @return Translated string value
     */
    public static String getString(String key)
    {
        return getString(key, Locale.getDefault());
    }

    /**
     * Returns the translated string of the specified key in the specified locale.
     *
     * @param key Message key to be translated
     * @param locale Locale with which to translate the string
     * @return Translated string value
     */
    public static String getString(String key, Locale locale)
    {
        try {
            ResourceBundle bundle = bundles.get(locale);
            if (bundle == null) {
                bundle = ResourceBundle.getBundle(BUNDLE_NAME, locale);
                bundles.put(locale, bundle);
            }
            return bundle.getString(key);
        }
        catch (MissingResourceException e) {
            return "Key \"" + key + "\" is not defined.";
        }
        catch (Exception e) {
            return e.getMessage();
        }
    }

    /**
     * Returns a formatted message specified by its key and a list of
     * parameters using the default locale.
     *
     * @param key Message key
     * @param params List of parameters to be substituted in the message
     * @return Formatted message
     */
    public static String getMessage(String key, Object[] params)
    {
        return getMessage(key, params, Locale.getDefault());
    }

    /**
     * Returns a formatted message specified by its key and a list of
     * parameters with the specified locale.
     *
     * @param key Message key
     * @param params List of parameters to be substituted in the message
     * @param locale Locale to use for this retrieval
     * @return Formatted message
     */
    public static String getMessage(String key, Object[] params, Locale locale)
    {
        MessageFormat mf = new MessageFormat(getString(key, locale));
        return mf.format(params);
    }
}
