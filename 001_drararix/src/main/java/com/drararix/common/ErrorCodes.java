package com.drararix.common;

import java.text.MessageFormat;
import java.util.Arrays;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Error and warning codes with their messages. The English texts are in the bundle
 * com/drararix/common/ErrorMessages.properties, keyed by the constant's name.
 */
public class ErrorCodes {

    private static final String BUNDLE_NAME = "com.drararix.common.ErrorMessages";

    /** Placeholders a message may use; missing arguments become empty text. */
    private static final int MAX_PARAMS = 5;

    public static enum Code {
        GENERAL_ERROR("MTK-10000"),
        ERR_CONNECT_DBLINKORA_MODULE("MTK-11001"),
        ERR_DATA_LOADING("MTK-11002"),
        ERR_LOADING_DATA_IN_TABLE("MTK-11003"),
        ERR_CREATING_TABLE("MTK-11004"),
        ERR_TABLE_CREATION_FAIL("MTK-11005"),
        ERR_ENCODING_MESSAGE("MTK-11006"),
        ERR_COLUMN_MARKED_FOR_BULK_INSERT("MTK-11007"),
        ERR_COLUMN_TYPE_NOT_SUPPORTED_COPY("MTK-11008"),
        ERR_UNKNOWN_PROFILE_CANNNOT_BE_MIGRATED("MTK-12001"),
        WRN_PROFILE_PASSWORD_VERIFY_FUNCTION_MUST_BE_EXPLICITLY_MIGRATED("MTK-12002");

        private final String mtkCode;

        Code(String mtkCode) {
            this.mtkCode = mtkCode;
        }

        /** The bundle key of the message (also the key an MTKException carries). */
        public String getKey() {
            return name();
        }

        /**
         * The code as a message prefix, e.g. "MTK-11003: ". Callers put it straight in front of
         * a message text.
         */
        public String getMTKCode() {
            return mtkCode + ": ";
        }
    }

    public static String getMessage(ErrorCodes.Code code) {
        return getMessage(code, null, false);
    }

    public static String getMessage(ErrorCodes.Code code, Object[] params) {
        return getMessage(code, params, false);
    }

    /**
     * The message of the code with {0}, {1}... replaced by params; with withCode the MTK code is
     * put in front (for messages printed to the console).
     */
    public static String getMessage(ErrorCodes.Code code, Object[] params, boolean withCode) {
        String text;
        try {
            text = ResourceBundle.getBundle(BUNDLE_NAME).getString(code.getKey());
        } catch (MissingResourceException e) {
            text = code.getKey() + " {0} {1}";
        }
        Object[] args = Arrays.copyOf(params == null ? new Object[0] : params,
                Math.max(MAX_PARAMS, params == null ? 0 : params.length));
        for (int i = 0; i < args.length; i++) {
            if (args[i] == null)
                args[i] = "";
        }
        String message = new MessageFormat(text).format(args).trim();
        return withCode ? code.getMTKCode() + message : message;
    }
}
