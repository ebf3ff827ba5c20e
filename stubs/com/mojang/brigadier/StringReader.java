// Stand-in for Brigadier's StringReader (not served here): a cursor over the command line that
// argument types read their tokens from.
package com.mojang.brigadier;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.function.Function;

public class StringReader {
    private final String string;
    private int cursor;

    public StringReader(String string) { this.string = string; }

    public String getString()          { return string; }
    public int getCursor()             { return cursor; }
    public void setCursor(int cursor)  { this.cursor = cursor; }
    public boolean canRead()           { return cursor < string.length(); }
    public char peek()                 { return string.charAt(cursor); }
    public void skip()                 { cursor++; }

    public static boolean isAllowedInUnquotedString(char c) {
        return c >= '0' && c <= '9' || c >= 'A' && c <= 'Z' || c >= 'a' && c <= 'z'
                || c == '_' || c == '-' || c == '.' || c == '+';
    }

    /** Reads while the characters match, from the cursor on. */
    private String readWhile(String allowed) {
        int start = cursor;
        while (canRead() && (allowed == null ? isAllowedInUnquotedString(peek()) : allowed.indexOf(peek()) >= 0)) skip();
        return string.substring(start, cursor);
    }

    public String readUnquotedString() { return readWhile(null); }

    /** A '…' or "…" phrase with backslash escapes, or else an unquoted token. */
    public String readString() throws CommandSyntaxException {
        if (!canRead() || (peek() != '"' && peek() != '\'')) return readUnquotedString();
        char quote = peek();
        skip();
        StringBuilder sb = new StringBuilder();
        boolean escaped = false;
        while (canRead()) {
            char c = peek();
            skip();
            if (escaped) { sb.append(c); escaped = false; }
            else if (c == '\\') escaped = true;
            else if (c == quote) return sb.toString();
            else sb.append(c);
        }
        throw new CommandSyntaxException("Missing closing quote at position " + cursor);
    }

    public int readInt() throws CommandSyntaxException       { return readNumber(Integer::parseInt, "Whole number"); }
    public double readDouble() throws CommandSyntaxException { return readNumber(Double::parseDouble, "Number"); }

    /** Reads the characters 0-9 . - and parses them; the cursor stays put when they are no number. */
    private <T> T readNumber(Function<String, T> parse, String kind) throws CommandSyntaxException {
        int start = cursor;
        String number = readWhile("0123456789.-");
        try {
            return parse.apply(number);
        } catch (NumberFormatException e) {
            cursor = start;
            throw new CommandSyntaxException(kind + " expected, found '" + number + "' at position " + start);
        }
    }
}
