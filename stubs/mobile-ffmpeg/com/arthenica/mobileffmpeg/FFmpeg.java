/*
 * Stand-in for mobile-ffmpeg's FFmpeg entry point (the library is not served): runs Debian's `ffmpeg`
 * on the same arguments and returns its exit code; cancel() stops the running commands.
 */
package com.arthenica.mobileffmpeg;

public class FFmpeg {

    public static int execute(final String command) {
        return execute(Config.parseArguments(command));
    }

    public static int execute(final String[] arguments) {
        // overwrite outputs without asking (the callers create their output files beforehand), never read stdin
        String[] global = {"-y", "-nostdin", "-loglevel", "level+info"};
        // mobile-ffmpeg passes arguments as given; this stub puts these global flags before every
        // command.
        String[] all = new String[global.length + arguments.length];
        System.arraycopy(global, 0, all, 0, global.length);
        System.arraycopy(arguments, 0, all, global.length, arguments.length);
        return Config.run("ffmpeg", all);
    }

    public static void cancel() {
        Config.cancelAll();
    }
}
