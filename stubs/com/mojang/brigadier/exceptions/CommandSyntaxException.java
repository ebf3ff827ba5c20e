// Stand-in for Brigadier's CommandSyntaxException (not served here): a command line that cannot be
// parsed or run, with the message shown to the source.
package com.mojang.brigadier.exceptions;

public class CommandSyntaxException extends Exception {
    public CommandSyntaxException(String message) {
        super(message);
    }
}
