/*
 * Keeps every bank account in one world-saved data object keyed by player UUID, and writes each
 * successful transfer to a compressed NBT file per recipient under the game directory. On the
 * server, get returns the instance stored on the overworld, so all dimensions share the same
 * accounts; the client side gets a separate empty instance. A transfer moves money between
 * in-memory accounts, marks the data dirty and appends a record. getPendingTransfers later reads
 * and deletes those records in a single call. A static server reference set by get backs the name
 * lookups and the offline balance setter, which return a fallback or false until get has run on
 * the server.
 */
package com.cyravik.russianmoneymod.bank.data;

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

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtAccounter;
import net.minecraft.nbt.NbtIo;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.saveddata.SavedData;
import net.neoforged.fml.loading.FMLPaths;

import org.jetbrains.annotations.NotNull;

public class BankSystem extends SavedData {
    private static final String DATA_NAME = "russianmoneymod_bank";
    /**
     * Keyed by player UUID, so each player has at most one account; load also keys entries by
     * their stored playerId.
     */
    private final Map<UUID, BankAccount> accounts = new HashMap<>();

    /**
     * Client-side instance created lazily and never loaded from a tag here, so its accounts start
     * empty.
     */
    private static BankSystem CLIENT_INSTANCE;
    /**
     * Set by every server-side get call; getPlayerName and setBalanceOffline rely on it.
     */
    private static MinecraftServer serverInstance;

    public static BankSystem get(Level level) {
        if (level.isClientSide) {
            if (CLIENT_INSTANCE == null) {
                CLIENT_INSTANCE = new BankSystem();
            }
            return CLIENT_INSTANCE;
        }

        if (level.getServer() != null) {
            serverInstance = level.getServer();
        }
        ServerLevel overworld = level.getServer().overworld();

        // computeIfAbsent returns the cached instance, builds one from the saved tag on first
        // access, or creates a fresh empty one when no saved data exists.
        return overworld.getDataStorage().computeIfAbsent(
                new SavedData.Factory<>(BankSystem::new, (tag, provider) -> {
                    BankSystem bs = new BankSystem();
                    bs.load(tag);
                    return bs;
                }), DATA_NAME);
    }

    public BankSystem() {}

    public BankSystem(CompoundTag tag) {
        load(tag);
    }

    // =========================================================
    // БАНКОВСКИЕ СЧЕТА
    // =========================================================

    public BankAccount getOrCreateAccount(UUID playerId) {
        // Creating an account marks the data dirty, so even a new account with a zero balance is
        // persisted.
        BankAccount acc = accounts.get(playerId);
        if (acc == null) {
            acc = new BankAccount(playerId);
            accounts.put(playerId, acc);
            setDirty();
            RussianMoneyMod.LOGGER.info("Создан новый банковский счет для игрока: {}", playerId);
        }
        return acc;
    }

    public BankAccount getAccount(UUID playerId) {
        return accounts.get(playerId);
    }

    public boolean hasAccount(UUID playerId) {
        return accounts.containsKey(playerId);
    }

    public boolean transferMoney(UUID fromId, UUID toId, long amountRub) {
        // Same transfer with no player to message; the record's sender name then comes from
        // getPlayerName.
        return transferMoney(fromId, toId, amountRub, null);
    }

    public boolean transferMoney(UUID fromId, UUID toId, long amountRub, ServerPlayer fromPlayer) {
        // Checks run in this order: positive amount, sender account exists, recipient account
        // (created if missing), sufficient balance. Failure messages go to fromPlayer only when it
        // is non-null.
        if (amountRub <= 0) return false;

        BankAccount from = accounts.get(fromId);
        BankAccount to = accounts.get(toId);

        if (from == null) {
            if (fromPlayer != null) {
                fromPlayer.sendSystemMessage(Component.literal("§c✖ У вас нет банковского счета!"));
            }
            return false;
        }

        // The recipient account is created and saved even if the transfer then fails on the
        // balance check.
        if (to == null) {
            to = new BankAccount(toId);
            accounts.put(toId, to);
            RussianMoneyMod.LOGGER.info("Автоматически создан счет для получателя: {}", toId);
            setDirty();
        }

        // Checked before withdraw so the sender gets a message showing the current balance,
        // formatted with grouping separators by %,d.
        if (from.getBalance() < amountRub) {
            if (fromPlayer != null) {
                fromPlayer.sendSystemMessage(Component.literal(
                        String.format("§c✖ Недостаточно средств! Баланс: %,d₽", from.getBalance())));
            }
            return false;
        }

        // withdraw can still fail here when the sender's account is frozen, in which case false is
        // returned with no message.
        if (from.withdraw(amountRub)) {
            if (to.deposit(amountRub)) {
                // Covers the two balance changes; a newly created recipient account was already
                // marked dirty above.
                setDirty();

                // СОХРАНЯЕМ ПЕРЕВОД
                if (fromPlayer != null) {
                    // The record names the sender by the online player's name, or through
                    // getPlayerName when no player was passed.
                    savePendingTransfer(toId, fromId, amountRub, fromPlayer.getName().getString());
                } else {
                    String fromName = getPlayerName(fromId);
                    savePendingTransfer(toId, fromId, amountRub, fromName);
                }

                RussianMoneyMod.LOGGER.info("Перевод {}₽ от {} к {}", amountRub, fromId, toId);
                return true;
            } else {
                // A frozen recipient makes deposit fail, so the withdrawn amount is put back and
                // the sender's balance ends where it started.
                from.deposit(amountRub);
            }
        }
        return false;
    }

    // =========================================================
    // СОХРАНЕНИЕ ПЕРЕВОДОВ В ОТДЕЛЬНЫЕ ФАЙЛЫ
    // =========================================================

    private void savePendingTransfer(UUID toId, UUID fromId, long amount, String fromName) {
        // Создаем файл для получателя: transfers/pending_transfers_UUID.dat
        String fileName = "pending_transfers_" + toId.toString() + ".dat";

        // Директория для файлов переводов
        Path modDir = FMLPaths.GAMEDIR.get().resolve("russianmoneymod");
        // Files live in russianmoneymod/transfers under the game directory, one
        // pending_transfers_<uuid>.dat per recipient, separate from the world's saved data.
        Path transfersDir = modDir.resolve("transfers");
        Path filePath = transfersDir.resolve(fileName);

        try {
            // Создаем директорию если не существует
            Files.createDirectories(transfersDir);

            CompoundTag transfers = new CompoundTag();
            ListTag list = new ListTag();

            // Загружаем старые переводы если файл существует
            if (Files.exists(filePath)) {
                // Existing records are read back so the new record is appended rather than
                // replacing earlier unread ones; 10 is the NBT compound tag type expected for list
                // elements.
                transfers = NbtIo.readCompressed(filePath, NbtAccounter.unlimitedHeap());
                if (transfers.contains("transfers")) {
                    list = transfers.getList("transfers", 10);
                }
            }

            // Добавляем новый перевод
            CompoundTag transfer = new CompoundTag();
            // Each record holds sender id, amount, epoch-millisecond time and sender name, the
            // same keys getPendingTransfers reads.
            transfer.putUUID("fromId", fromId);
            transfer.putLong("amount", amount);
            transfer.putLong("time", System.currentTimeMillis());
            transfer.putString("fromName", fromName);

            list.add(transfer);
            transfers.put("transfers", list);

            // Сохраняем в файл
            NbtIo.writeCompressed(transfers, filePath);

            RussianMoneyMod.LOGGER.info("Сохранен перевод для оффлайн игрока {}: {}₽ от {}", toId, amount, fromName);
        } catch (Exception e) {
            // An I/O failure is only logged; the balances have already changed by this point, so
            // only the record is not written.
            RussianMoneyMod.LOGGER.error("Ошибка сохранения перевода: {}", e.getMessage());
        }
    }

    public List<PendingTransfer> getPendingTransfers(UUID playerId) {
        List<PendingTransfer> transfers = new ArrayList<>();

        // Читаем файл переводов для этого игрока
        String fileName = "pending_transfers_" + playerId.toString() + ".dat";
        Path filePath = FMLPaths.GAMEDIR.get().resolve("russianmoneymod").resolve("transfers").resolve(fileName);

        try {
            // No file means no pending transfers, so an empty list is returned.
            if (!Files.exists(filePath)) {
                return transfers;
            }

            CompoundTag tag = NbtIo.readCompressed(filePath, NbtAccounter.unlimitedHeap());
            ListTag list = tag.getList("transfers", 10);

            for (Tag t : list) {
                CompoundTag ct = (CompoundTag) t;
                PendingTransfer transfer = new PendingTransfer(
                        ct.getUUID("fromId"),
                        ct.getString("fromName"),
                        ct.getLong("amount"),
                        ct.getLong("time")
                );
                transfers.add(transfer);
            }

            // Удаляем файл после чтения
            Files.delete(filePath);

        } catch (Exception e) {
            // On any exception the records read so far are still returned. If only the delete step
            // failed, the file stays and the same records come back on the next call.
            RussianMoneyMod.LOGGER.error("Ошибка чтения переводов: {}", e.getMessage());
        }

        return transfers;
    }

    // =========================================================
    // ПОЛУЧЕНИЕ ТОПА БОГАЧЕЙ
    // =========================================================

    public List<Map.Entry<UUID, Long>> getTopPlayers(int limit) {
        // Copies each account's balance, sorts descending and keeps the first limit entries; with
        // balances 500, 1200 and 50 and a limit of 2, the result is 1200 then 500. Tied balances
        // come out in no defined order, and a negative limit makes Stream.limit throw.
        Map<UUID, Long> totalWealth = new HashMap<>();

        for (Map.Entry<UUID, BankAccount> entry : accounts.entrySet()) {
            totalWealth.put(entry.getKey(), entry.getValue().getBalance());
        }

        return totalWealth.entrySet().stream()
                .sorted(Map.Entry.<UUID, Long>comparingByValue().reversed())
                .limit(limit)
                .collect(Collectors.toList());
    }

    public String getPlayerName(UUID uuid) {
        // Before any server-side get there is no server to ask, so the fallback name is returned.
        if (serverInstance == null) return "Неизвестно";

        // Online players are checked first, then the server's profile cache; a UUID found in
        // neither gives the fallback name.
        ServerPlayer player = serverInstance.getPlayerList().getPlayer(uuid);
        if (player != null) {
            return player.getName().getString();
        }

        Optional<GameProfile> profile = serverInstance.getProfileCache().get(uuid);
        return profile.map(GameProfile::getName).orElse("Неизвестно");
    }

    // =========================================================
    // АДМИНСКИЕ ФУНКЦИИ
    // =========================================================

    /**
     * Установка баланса оффлайн-игроку по нику
     */
    public boolean setBalanceOffline(String playerName, long newBalance, ServerPlayer admin) {
        // Resolves the name through the profile cache only, so a name this server has never cached
        // is reported as not found. admin must be non-null, since both lookup outcomes send it a
        // message.
        if (serverInstance == null) {
            return false;
        }

        // Ищем игрока в кэше по НИКУ
        Optional<GameProfile> profile = serverInstance.getProfileCache().get(playerName);

        if (profile.isEmpty()) {
            admin.sendSystemMessage(Component.literal("§c✖ Игрок с ником '" + playerName + "' не найден!"));
            return false;
        }

        UUID playerId = profile.get().getId();

        // Получаем или создаем счет
        BankAccount acc = getOrCreateAccount(playerId);
        // Read before the change so the report to the admin can show both the old and the new
        // value.
        long oldBalance = acc.getBalance();

        // Устанавливаем баланс
        acc.setBalance(newBalance);
        // setBalance stores any long as given, bypassing the positivity, overflow and freeze
        // checks that deposit and withdraw apply.
        setDirty();

        // Сообщение админу
        admin.sendSystemMessage(Component.literal(""));
        admin.sendSystemMessage(Component.literal("§a§l╔══════════════════════════╗"));
        admin.sendSystemMessage(Component.literal("§a§l║     БАЛАНС ИЗМЕНЕН       ║"));
        admin.sendSystemMessage(Component.literal("§a§l╚══════════════════════════╝"));
        admin.sendSystemMessage(Component.literal(String.format(" §fИгрок: §e%s §7(оффлайн)", playerName)));
        admin.sendSystemMessage(Component.literal(String.format(" §fБыло: §c%,d₽", oldBalance)));
        admin.sendSystemMessage(Component.literal(String.format(" §fСтало: §a%,d₽", newBalance)));
        admin.sendSystemMessage(Component.literal(""));

        RussianMoneyMod.LOGGER.info("Админ {} изменил баланс игрока {} с {} на {}",
                admin.getName().getString(), playerName, oldBalance, newBalance);

        return true;
    }

    // =========================================================
    // СОХРАНЕНИЕ И ЗАГРУЗКА
    // =========================================================

    public void load(CompoundTag tag) {
        // Clears first so that a reload replaces the accounts rather than merging them. Entries
        // that fail to parse are logged and skipped, and when two entries share a playerId the
        // later one wins.
        accounts.clear();
        ListTag list = tag.getList("accounts", 10);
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

    /**
     * Writes every account into an accounts list under the given tag, the same layout that load
     * reads back.
     */
    @Override
    public @NotNull CompoundTag save(CompoundTag tag, HolderLookup.Provider provider) {
        ListTag list = new ListTag();
        for (BankAccount acc : accounts.values()) {
            list.add(acc.save());
        }
        tag.put("accounts", list);
        RussianMoneyMod.LOGGER.info("Сохранено банковских счетов: {}", list.size());
        return tag;
    }

    // =========================================================
    // ВНУТРЕННИЙ КЛАСС ДЛЯ ОЖИДАЮЩИХ ПЕРЕВОДОВ
    // =========================================================

    public static class PendingTransfer {
        /**
         * Read-only snapshot of one transfer record returned by getPendingTransfers; time is in
         * epoch milliseconds.
         */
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

        public String getFormattedTime() {
            // Formats the time as day and month followed by 24-hour time, with no year, in the
            // JVM's default time zone.
            return new SimpleDateFormat("dd.MM HH:mm").format(new Date(time));
        }
    }
}
