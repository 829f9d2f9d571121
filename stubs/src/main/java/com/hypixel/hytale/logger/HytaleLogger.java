// Stand-in for the game server's logger: prints each line to the host's output.
package com.hypixel.hytale.logger;

import java.io.PrintStream;

public class HytaleLogger {
    private static volatile PrintStream output = System.out;

    private final String name;

    public HytaleLogger(String name) {
        this.name = name;
    }

    /** A logger named after the class that asks for it. */
    public static HytaleLogger forEnclosingClass() {
        Class<?> caller = StackWalker.getInstance(StackWalker.Option.RETAIN_CLASS_REFERENCE).getCallerClass();
        return new HytaleLogger(caller.getSimpleName());
    }

    /** Where every logger writes; the host points it at its own output. */
    public static void setOutput(PrintStream stream) {
        output = stream;
    }

    public Api atInfo() {
        return new Api("INFO");
    }

    public Api atWarning() {
        return new Api("WARN");
    }

    public Api atSevere() {
        return new Api("SEVERE");
    }

    public final class Api {
        private final String level;
        private Throwable cause;

        private Api(String level) {
            this.level = level;
        }

        public Api withCause(Throwable cause) {
            this.cause = cause;
            return this;
        }

        /** Formats printf-style when arguments are given; the message is printed as it is otherwise. */
        public void log(String message, Object... args) {
            String text = args.length > 0 ? String.format(message, args) : message;
            output.println("[" + level + "] [" + name + "] " + text + (cause != null ? " (" + cause + ")" : ""));
        }
    }
}
