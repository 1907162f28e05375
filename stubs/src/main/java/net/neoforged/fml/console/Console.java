// Stand-in for the game's client window and keyboard (a text console driving Host; Minecraft 1.21.1 / NeoForge 21.1 host, not available here): see README.md.
package net.neoforged.fml.console;

import java.io.BufferedReader;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;

/**
 * Plays the mod from stdin: {@code java -cp ... net.neoforged.fml.console.Console [--world DIR]
 * [--mod MAIN_CLASS]} (world default run/world). Each input line is echoed as "> line", then its
 * output follows; blank lines and lines starting with '#' are skipped. "help" lists the verbs. At
 * the end of input the server is stopped (saved data written) unless "stop" came first.
 */
public final class Console {
    private Console() {
    }

    public static void main(String[] args) throws IOException {
        Path world = Path.of("run", "world");
        String modClass = Host.DEFAULT_MOD_CLASS;
        for (int i = 0; i < args.length; i++) {
            if (args[i].equals("--world") && i + 1 < args.length) {
                world = Path.of(args[++i]);
            } else if (args[i].equals("--mod") && i + 1 < args.length) {
                modClass = args[++i];
            } else {
                System.err.println("usage: Console [--world DIR] [--mod MAIN_CLASS]");
                System.exit(2);
            }
        }
        PrintStream stdout = new PrintStream(new FileOutputStream(FileDescriptor.out), true, StandardCharsets.UTF_8);
        Host host = Host.boot(world, modClass);
        stdout.println("* world " + host.world() + " started; type help for the verbs");
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while (!host.isStopped() && (line = in.readLine()) != null) {
            if (line.isBlank() || line.startsWith("#")) {
                continue;
            }
            stdout.println("> " + line);
            host.run(line).forEach(stdout::println);
        }
        if (!host.isStopped()) {
            host.stop().forEach(stdout::println);
        }
        stdout.flush();
        System.exit(0);
    }
}
