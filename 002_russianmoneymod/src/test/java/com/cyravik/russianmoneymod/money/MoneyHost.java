/*
 * Base class for the money tests. Before each test it boots a fresh server into a JUnit temporary
 * directory, joins Ivan and Petr, and makes only Ivan an op. After each test it stops that server.
 * Its helpers read results back from the running game: a bank balance from the overworld's
 * BankSystem, the value of notes carried, and item counts. A substring assertion checks command
 * output.
 */
package com.cyravik.russianmoneymod.money;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import com.cyravik.russianmoneymod.bank.data.BankSystem;
import com.cyravik.russianmoneymod.core.util.EconomyUtils;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.neoforged.fml.console.Host;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;

/** The booted mod with Ivan (op) and Petr online, shared by the money tests. */
abstract class MoneyHost {
    /**
     * A new temporary directory is made for each test, so every boot starts from an empty world
     * unless a test reboots into the same folder itself.
     */
    @TempDir
    Path dir;
    Host host;

    @BeforeEach
    void boot() {
        host = Host.boot(dir.resolve("world"));
        host.join("Ivan");
        host.join("Petr");
        host.run("op Ivan");
    }

    @AfterEach
    void stop() {
        // A test may stop the host on its own, so stop is only called on a host that is still
        // running.
        if (!host.isStopped()) host.stop();
    }

    String run(String line) {
        // Joins every output line of the command into one string. This lets a check match a line
        // sent to another player, such as one prefixed with "[Petr]".
        return String.join("\n", host.run(line));
    }

    BankSystem bank() {
        return BankSystem.get(host.server().overworld());
    }

    long balance(String name) {
        ServerPlayer p = host.player(name);
        var account = bank().getAccount(p.getUUID());
        // -1 marks a player with no account, as distinct from an account holding 0. Tests use it
        // to prove that a refused command opened no account.
        return account == null ? -1 : account.getBalance();
    }

    int cash(String name) {
        int total = 0;
        // Adds the value of each note times its stack size over the main inventory. For example,
        // two 1000 notes and three 50 notes give 2000 + 150 = 2150.
        for (ItemStack s : host.player(name).getInventory().items) total += EconomyUtils.getValue(s) * s.getCount();
        return total;
    }

    int count(String name, Item item) {
        return host.player(name).getInventory().items.stream().filter(s -> s.is(item)).mapToInt(ItemStack::getCount).sum();
    }

    static void has(String text, String... parts) {
        // On failure the message names the missing part and shows the whole text, so a wrong reply
        // can be read straight from the report.
        for (String part : parts) assertTrue(text.contains(part), part + " missing in:\n" + text);
    }
}
