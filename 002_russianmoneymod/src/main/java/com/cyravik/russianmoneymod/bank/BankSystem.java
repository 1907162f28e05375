/*
 * Keeps every bank account keyed by player UUID as saved data attached to the overworld, and
 * writes it as an "accounts" list that load() reads back. A transfer moves money between two
 * accounts and then appends a record to a file for the recipient in the game directory.
 * getPendingTransfers reads that file and deletes it, so each record is handed out once.
 * get(Level) also stores the server in a static field. getPlayerName and setBalanceOffline depend
 * on it, so they fall back or return false until get has run on the server side.
 */
package com.cyravik.russianmoneymod.bank;

import com.cyravik.russianmoneymod.RussianMoneyMod;
import com.mojang.authlib.GameProfile;

import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.stream.Collectors;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraftforge.fml.loading.FMLPaths;

import org.jetbrains.annotations.NotNull;

public class BankSystem extends SavedData {
    private static final String DATA_NAME = "russianmoneymod_bank";
    /**
     * Keyed by player UUID, not by account id; load() rebuilds the keys from getPlayerId().
     */
    private final Map<UUID, BankAccount> accounts = new HashMap<>();

    /**
     * Static, so one client-side instance is shared by every client level and is never saved.
     */
    private static BankSystem CLIENT_INSTANCE;
    private static MinecraftServer serverInstance;

    /**
     * One transfer record read back from a recipient's file; time is epoch milliseconds taken when
     * the record was written.
     */
    public static class PendingTransfer {
        public final UUID fromId;
        public final String fromName;
        public final long amount;
        public final long time;

        public PendingTransfer(UUID fromId, String fromName, long amount, long time) {
            this.fromId = fromId;
            this.fromName = fromName;
            this.amount = amount;
            this.time = time;
        }

        /**
         * Uses the JVM default time zone, so 14:07 on 5 March is shown as "05.03 14:07".
         */
        public String getFormattedTime() {
            return new SimpleDateFormat("dd.MM HH:mm").format(new Date(time));
        }
    }

    public static BankSystem get(Level level) {
        // The client side gets a local, unsaved instance
        if (level.f_46443_) {
            if (CLIENT_INSTANCE == null) {
                CLIENT_INSTANCE = new BankSystem();
            }
            return CLIENT_INSTANCE;
        }

        // Refreshed on each server-side call, which keeps the static reference pointing at the
        // running server.
        if (level.m_7654_() != null) {
            serverInstance = level.m_7654_();
        }

        // Always uses the overworld's storage, whichever level was passed, so every dimension
        // shares one bank. The two BankSystem::new references resolve to the tag-loading
        // constructor and the empty constructor.
        ServerLevel overworld = level.m_7654_().m_129783_();
        return overworld.m_8895_().m_164861_(
                BankSystem::new,
                BankSystem::new,
                DATA_NAME
        );
    }

    public BankSystem() {}

    public BankSystem(CompoundTag tag) {
        load(tag);
    }

    /**
     * m_77762_ is called only when a new zero-balance account is added; lookups of existing
     * accounts change nothing.
     */
    public BankAccount getOrCreateAccount(UUID playerId) {
        BankAccount acc = accounts.get(playerId);
        if (acc == null) {
            acc = new BankAccount(playerId);
            accounts.put(playerId, acc);
            m_77762_();
            RussianMoneyMod.LOGGER.info("Создан новый банковский счет для игрока: {}", playerId);
        }
        return acc;
    }

    /**
     * Returns null when the player has no account, unlike getOrCreateAccount.
     */
    public BankAccount getAccount(UUID playerId) {
        return accounts.get(playerId);
    }

    public boolean hasAccount(UUID playerId) {
        return accounts.containsKey(playerId);
    }

    public boolean transferMoney(UUID fromId, UUID toId, long amountRub) {
        return transferMoney(fromId, toId, amountRub, null);
    }

    /**
     * Steps run in order: reject non-positive amounts, require a sender account, create the
     * recipient if needed, check funds, then withdraw and deposit. The transfer record is written
     * only after the balances have changed.
     */
    public boolean transferMoney(UUID fromId, UUID toId, long amountRub, ServerPlayer fromPlayer) {
        if (amountRub <= 0) return false;

        BankAccount from = accounts.get(fromId);
        BankAccount to = accounts.get(toId);

        // Chat messages are sent only when a sender player is given; the four-argument form with
        // null fails silently.
        if (from == null) {
            if (fromPlayer != null) {
                fromPlayer.m_213846_(Component.m_237113_("§c✖ У вас нет банковского счета!"));
            }
            return false;
        }

        // The new recipient account and its m_77762_ call stay in place even if the transfer then
        // fails for lack of funds.
        if (to == null) {
            to = new BankAccount(toId);
            accounts.put(toId, to);
            RussianMoneyMod.LOGGER.info("Автоматически создан счет для получателя: {}", toId);
            m_77762_();
        }

        // Checked here, not left to withdraw(), so the sender sees the balance. A frozen sender
        // passes this check and fails at withdraw() with no message.
        if (from.getBalance() < amountRub) {
            if (fromPlayer != null) {
                fromPlayer.m_213846_(Component.m_237113_(
                        String.format("§c✖ Недостаточно средств! Баланс: %,d₽", from.getBalance())
                ));
            }
            return false;
        }

        if (!from.withdraw(amountRub)) return false;
        // Deposit fails if the recipient is frozen or would overflow; the sender is then refunded
        // by depositing the amount back.
        if (!to.deposit(amountRub)) {
            from.deposit(amountRub);
            return false;
        }

        m_77762_();

        if (fromPlayer != null) {
            savePendingTransfer(toId, fromId, amountRub, fromPlayer.m_7755_().getString());
        } else {
            // Without a sender player the name comes from getPlayerName, which may be the fallback
            // "Неизвестно".
            String fromName = getPlayerName(fromId);
            savePendingTransfer(toId, fromId, amountRub, fromName);
        }

        RussianMoneyMod.LOGGER.info("Перевод {}₽ от {} к {}", amountRub, fromId, toId);
        return true;
    }

    // Appends the transfer to the recipient's per-player file in the game directory
    private void savePendingTransfer(UUID toId, UUID fromId, long amount, String fromName) {
        // Path is <game dir>/russianmoneymod/transfers/pending_transfers_<recipient uuid>.dat, one
        // file per recipient.
        String fileName = "pending_transfers_" + toId.toString() + ".dat";
        Path modDir = FMLPaths.GAMEDIR.get().resolve("russianmoneymod").resolve("transfers");
        Path filePath = modDir.resolve(fileName);

        try {
            Files.createDirectories(modDir);

            CompoundTag transfers = new CompoundTag();
            ListTag list = new ListTag();

            // An existing file is read first so that the new record is appended to its list rather
            // than replacing earlier ones.
            if (Files.exists(filePath)) {
                transfers = NbtIo.m_128937_(filePath.toFile());
                if (transfers.m_128441_("transfers")) {
                    list = transfers.m_128437_("transfers", 10);
                }
            }

            CompoundTag transfer = new CompoundTag();
            transfer.m_128362_("fromId", fromId);
            transfer.m_128356_("amount", amount);
            transfer.m_128356_("time", System.currentTimeMillis());
            transfer.m_128359_("fromName", fromName);

            list.add(transfer);
            transfers.m_128365_("transfers", list);

            NbtIo.m_128944_(transfers, filePath.toFile());
            RussianMoneyMod.LOGGER.info("Сохранен перевод для оффлайн игрока {}: {}₽ от {}", toId, amount, fromName);

        } catch (Exception e) {
            RussianMoneyMod.LOGGER.error("Ошибка сохранения перевода: {}", e.getMessage());
        }
    }

    // Reads and then deletes the player's pending transfer file
    public List<PendingTransfer> getPendingTransfers(UUID playerId) {
        List<PendingTransfer> transfers = new ArrayList<>();
        String fileName = "pending_transfers_" + playerId.toString() + ".dat";
        Path filePath = FMLPaths.GAMEDIR.get()
                .resolve("russianmoneymod")
                .resolve("transfers")
                .resolve(fileName);

        try {
            // No file means no transfers, and an empty list is returned.
            if (!Files.exists(filePath)) return transfers;

            CompoundTag tag = NbtIo.m_128937_(filePath.toFile());
            ListTag list = tag.m_128437_("transfers", 10);

            for (Tag t : list) {
                CompoundTag ct = (CompoundTag) t;
                PendingTransfer transfer = new PendingTransfer(
                        ct.m_128342_("fromId"),
                        ct.m_128461_("fromName"),
                        ct.m_128454_("amount"),
                        ct.m_128454_("time")
                );
                transfers.add(transfer);
            }

            // The file is deleted only after every entry has been read. If an exception occurs
            // first, the file is kept and the entries read so far are still returned.
            Files.delete(filePath);

        } catch (Exception e) {
            RussianMoneyMod.LOGGER.error("Ошибка чтения переводов: {}", e.getMessage());
        }

        return transfers;
    }

    /**
     * Ranks only bank balances, highest first. Equal balances come out in HashMap order, and a
     * negative limit makes Stream.limit throw.
     */
    public List<Map.Entry<UUID, Long>> getTopPlayers(int limit) {
        Map<UUID, Long> totalWealth = new HashMap<>();

        for (Map.Entry<UUID, BankAccount> entry : accounts.entrySet()) {
            totalWealth.put(entry.getKey(), entry.getValue().getBalance());
        }

        return totalWealth.entrySet().stream()
                .sorted(Map.Entry.<UUID, Long>comparingByValue().reversed())
                .limit(limit)
                .collect(Collectors.toList());
    }

    /**
     * Tries the m_6846_ lookup first, then the m_129927_ profile lookup. It returns "Неизвестно"
     * when the server has not been captured yet or no profile is found.
     */
    public String getPlayerName(UUID uuid) {
        if (serverInstance == null) return "Неизвестно";

        ServerPlayer player = serverInstance.m_6846_().m_11259_(uuid);
        if (player != null) {
            return player.m_7755_().getString();
        }

        Optional<GameProfile> profile = serverInstance.m_129927_().m_11002_(uuid);
        return profile.map(GameProfile::getName).orElse("Неизвестно");
    }

    /**
     * Returns false without messaging when no server has been captured. Otherwise admin must be
     * non-null, because messages are sent to it on every other path.
     */
    public boolean setBalanceOffline(String playerName, long newBalance, ServerPlayer admin) {
        if (serverInstance == null) return false;

        Optional<GameProfile> profile = serverInstance.m_129927_().m_10996_(playerName);
        if (profile.isEmpty()) {
            admin.m_213846_(Component.m_237113_("§c✖ Игрок с ником '" + playerName + "' не найден!"));
            return false;
        }

        UUID playerId = profile.get().getId();
        // Creates the account if the player has never had one, so a name the profile lookup knows
        // always gets a balance.
        BankAccount acc = getOrCreateAccount(playerId);

        long oldBalance = acc.getBalance();
        // Uses setBalance, so freezes and range checks are bypassed.
        acc.setBalance(newBalance);
        m_77762_();

        admin.m_213846_(Component.m_237113_(""));
        admin.m_213846_(Component.m_237113_("§a§l╔══════════════════════════╗"));
        admin.m_213846_(Component.m_237113_("§a§l║     БАЛАНС ИЗМЕНЕН       ║"));
        admin.m_213846_(Component.m_237113_("§a§l╚══════════════════════════╝"));
        admin.m_213846_(Component.m_237113_(String.format(" §fИгрок: §e%s §7(оффлайн)", playerName)));
        admin.m_213846_(Component.m_237113_(String.format(" §fБыло: §c%,d₽", oldBalance)));
        admin.m_213846_(Component.m_237113_(String.format(" §fСтало: §a%,d₽", newBalance)));
        admin.m_213846_(Component.m_237113_(""));

        RussianMoneyMod.LOGGER.info("Админ {} изменил баланс игрока {} с {} на {}",
                admin.m_7755_().getString(), playerName, oldBalance, newBalance);
        return true;
    }

    /**
     * Clears first, so reloading replaces rather than merges. Entries that fail to parse are
     * logged and skipped, and if two entries share a player UUID the later one wins.
     */
    public void load(@NotNull CompoundTag tag) {
        accounts.clear();
        ListTag list = tag.m_128437_("accounts", 10);

        RussianMoneyMod.LOGGER.info("Загрузка банковских счетов: {} счетов", list.size());

        for (Tag t : list) {
            try {
                CompoundTag ct = (CompoundTag) t;
                BankAccount acc = new BankAccount(ct);
                accounts.put(acc.getPlayerId(), acc);
            } catch (Exception e) {
                RussianMoneyMod.LOGGER.error("Ошибка загрузки банковского счета: {}", e.getMessage());
            }
        }
    }

    @Override
    public @NotNull CompoundTag m_7176_(CompoundTag tag) {
        ListTag list = new ListTag();
        for (BankAccount acc : accounts.values()) {
            list.add(acc.save());
        }
        tag.m_128365_("accounts", list);
        RussianMoneyMod.LOGGER.info("Сохранено банковских счетов: {}", list.size());
        return tag;
    }
}
