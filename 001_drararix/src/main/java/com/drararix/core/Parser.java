package com.drararix.core;

/**
 * Skips quoted text and comments in SQL text. Each method gets the text and the offset of the
 * construct's first character and returns the offset of its last character: the closing quote,
 * the end of the line comment, or the '/' that closes the block comment. Unterminated text runs
 * to the last character. When the text at offset does not start the construct (e.g. a single
 * '-'), offset is returned unchanged.
 */
public class Parser {

    /** "..." with "" standing for one quote inside. */
    public static int parseDoubleQuotes(char[] query, int offset) {
        return parseQuoted(query, offset, '"', false);
    }

    /**
     * '...' with '' standing for one quote inside; without standard conforming strings a
     * backslash also escapes the next character.
     */
    public static int parseSingleQuotes(char[] query, int offset, boolean standardConformingStrings) {
        return parseQuoted(query, offset, '\'', !standardConformingStrings);
    }

    private static int parseQuoted(char[] query, int offset, char quote, boolean backslashEscapes) {
        if (offset >= query.length || query[offset] != quote)
            return offset;
        for (int i = offset + 1; i < query.length; i++) {
            if (backslashEscapes && query[i] == '\\') {
                i++;
            } else if (query[i] == quote) {
                if (i + 1 < query.length && query[i + 1] == quote)
                    i++;
                else
                    return i;
            }
        }
        return query.length - 1;
    }

    /** -- up to the end of the line: returns the offset of the '\n' or '\r'. */
    public static int parseLineComment(char[] query, int offset) {
        if (offset + 1 >= query.length || query[offset] != '-' || query[offset + 1] != '-')
            return offset;
        for (int i = offset + 2; i < query.length; i++) {
            if (query[i] == '\n' || query[i] == '\r')
                return i;
        }
        return query.length - 1;
    }

    /** A block comment; block comments nest. */
    public static int parseBlockComment(char[] query, int offset) {
        if (offset + 1 >= query.length || query[offset] != '/' || query[offset + 1] != '*')
            return offset;
        int depth = 1;
        for (int i = offset + 2; i < query.length; i++) {
            if (query[i] == '/' && i + 1 < query.length && query[i + 1] == '*') {
                depth++;
                i++;
            } else if (query[i] == '*' && i + 1 < query.length && query[i + 1] == '/') {
                i++;
                if (--depth == 0)
                    return i;
            }
        }
        return query.length - 1;
    }
}
