/*
 * Wires the mod into NeoForge and handles server-side player login. The constructor registers the
 * content registries, the server config and the game-bus handlers. The annotated instance methods
 * then react to command registration, server start and stop, player login and chunk load. On
 * login, a player's offline bank transfers are reported first, then jail state is restored from a
 * saved handcuff escape or resynced from the jail data. The nested client class registers HUD
 * layers, menu screens and the police NPC renderer, and runs only on the physical client.
 */
package com.cyravik.russianmoneymod;

import com.cyravik.russianmoneymod.bandit.BanditInteractionHandler;
import com.cyravik.russianmoneymod.bank.command.BankAdminCommand;
import com.cyravik.russianmoneymod.bank.command.BankAdminFreezeCommand;
import com.cyravik.russianmoneymod.bank.command.BankAdminTakeCommand;
import com.cyravik.russianmoneymod.bank.command.BankCommand;
import com.cyravik.russianmoneymod.bank.data.BankSystem;
import com.cyravik.russianmoneymod.bank.gui.ATMScreen;
import com.cyravik.russianmoneymod.blocks.ModBlocks;
import com.cyravik.russianmoneymod.casino.command.CasinoCommand;
import com.cyravik.russianmoneymod.commands.ConfigReloadCommand;
import com.cyravik.russianmoneymod.commands.MoneyCommand;
import com.cyravik.russianmoneymod.commands.PayDayCommand;
import com.cyravik.russianmoneymod.core.config.ConfigManager;
import com.cyravik.russianmoneymod.core.config.ServerConfig;
import com.cyravik.russianmoneymod.core.entity.ModEntities;
import com.cyravik.russianmoneymod.core.event.NPCSpawnHandler;
import com.cyravik.russianmoneymod.core.util.ModMenuTypes;
import com.cyravik.russianmoneymod.faction.command.FactionCommand;
import com.cyravik.russianmoneymod.faction.data.FactionSystem;
import com.cyravik.russianmoneymod.items.ModCreativeModeTabs;
import com.cyravik.russianmoneymod.items.ModItems;
import com.cyravik.russianmoneymod.jail.command.JailCommand;
import com.cyravik.russianmoneymod.jail.command.JailZoneCommand;
import com.cyravik.russianmoneymod.jail.command.PrisonCommand;
import com.cyravik.russianmoneymod.jail.data.JailSystem;
import com.cyravik.russianmoneymod.jobs.command.FarmCommand;
import com.cyravik.russianmoneymod.jobs.command.JobsCommand;
import com.cyravik.russianmoneymod.jobs.command.LoaderCommand;
import com.cyravik.russianmoneymod.jobs.command.SellCommand;
import com.cyravik.russianmoneymod.jobs.command.TaxiCommand;
import com.cyravik.russianmoneymod.jobs.data.FarmManager;
import com.cyravik.russianmoneymod.jobs.gui.MinerHudOverlay;
import com.cyravik.russianmoneymod.plots.command.PlotCommand;
import com.cyravik.russianmoneymod.police.command.PoliceCommand;
import com.cyravik.russianmoneymod.police.command.PoliceSpawnCommand;
import com.cyravik.russianmoneymod.police.entity.PoliceNPC;
import com.cyravik.russianmoneymod.police.handcuff.HandcuffInteractionHandler;
import com.cyravik.russianmoneymod.police.handcuff.HandcuffManager;
import com.cyravik.russianmoneymod.police.handcuff.HandcuffTickHandler;
import com.cyravik.russianmoneymod.police.npc.PoliceNPCRenderer;
import com.cyravik.russianmoneymod.tax.command.TaxFreezeCommand;
import com.cyravik.russianmoneymod.wallet.gui.WalletScreen;
import com.cyravik.russianmoneymod.wanted.data.WantedSystem;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.event.config.ModConfigEvent;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.RegisterGuiLayersEvent;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;
import net.neoforged.neoforge.client.gui.VanillaGuiLayers;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.level.ChunkEvent;
import net.neoforged.neoforge.event.server.ServerStartingEvent;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

@Mod("russianmoneymod")
public class RussianMoneyMod {
    public static final String MODID = "russianmoneymod";
    public static final Logger LOGGER = LogManager.getLogger();
    /**
     * Server handed out by getServer; it is set in onServerStarting, so it is null until a server
     * has started.
     */
    private static MinecraftServer serverInstance;

    /**
     * NeoForge passes in the mod event bus and container; deferred registers have to be attached
     * to the mod bus here, during construction, or their entries are never registered.
     */
    public RussianMoneyMod(IEventBus modEventBus, ModContainer modContainer) {
        ModMenuTypes.MENUS.register(modEventBus);
        // The server config spec is registered under a custom file name; once it loads,
        // onConfigLoad copies its values into ConfigManager.
        modContainer.registerConfig(ModConfig.Type.SERVER, ServerConfig.SPEC, "FiercyMoney-Config.toml");
        ModItems.register(modEventBus);
        ModBlocks.BLOCKS.register(modEventBus);
        ModBlocks.BLOCK_ITEMS.register(modEventBus);
        ModCreativeModeTabs.register(modEventBus);
        ModEntities.register(modEventBus);
        // Registering the instance makes the game bus call its @SubscribeEvent instance methods,
        // while the handler classes below are registered as classes, so only their static
        // subscriber methods are picked up.
        NeoForge.EVENT_BUS.register(this);
        NeoForge.EVENT_BUS.register(HandcuffTickHandler.class);
        NeoForge.EVENT_BUS.register(NPCSpawnHandler.class);
        NeoForge.EVENT_BUS.register(HandcuffInteractionHandler.class);
        NeoForge.EVENT_BUS.register(BanditInteractionHandler.class);
        // The listener takes ModConfigEvent in general, so it is called for both the initial load
        // and later reloads of any config type.
        modEventBus.addListener(this::onConfigLoad);
    }

    private void onConfigLoad(ModConfigEvent event) {
        // Only the server config drives ConfigManager; events for other config types are ignored.
        if (event.getConfig().getType() == ModConfig.Type.SERVER) {
            LOGGER.info("Конфиги загружены NeoForge, инициализируем кэш...");
            ConfigManager.loadConfigs();
        }
    }

    // ==================== РЕГИСТРАЦИЯ НА ШИНЕ ИГРЫ (NeoForge) ====================

    @SubscribeEvent
    public void registerCommands(RegisterCommandsEvent event) {
        // Each command class adds its own command tree to the shared Brigadier dispatcher, and
        // this event fires again whenever the server rebuilds its commands.
        BankCommand.register(event.getDispatcher());
        BankAdminCommand.register(event.getDispatcher());
        BankAdminTakeCommand.register(event.getDispatcher());
        FactionCommand.register(event.getDispatcher());
        MoneyCommand.register(event.getDispatcher());
        PlotCommand.register(event.getDispatcher());
        CasinoCommand.register(event.getDispatcher());
        JobsCommand.register(event.getDispatcher());
        JailCommand.register(event.getDispatcher());
        PoliceCommand.register(event.getDispatcher());
        ConfigReloadCommand.register(event.getDispatcher());
        JailZoneCommand.register(event.getDispatcher());
        PrisonCommand.register(event.getDispatcher());
        BankAdminFreezeCommand.register(event.getDispatcher());
        TaxFreezeCommand.register(event.getDispatcher());
        PayDayCommand.register(event.getDispatcher());
        PoliceSpawnCommand.register(event.getDispatcher());
        SellCommand.register(event.getDispatcher());
        LoaderCommand.register(event.getDispatcher());
        TaxiCommand.register(event.getDispatcher());
        FarmCommand.register(event.getDispatcher());
    }

    /**
     * Вызывается при запуске сервера
     */
    @SubscribeEvent
    public void onServerStarting(ServerStartingEvent event) {
        // The server is stored before anything else runs, so later static callers of getServer see
        // it from this point on.
        serverInstance = event.getServer();

        // ========== ИНИЦИАЛИЗИРУЕМ КОНФИГ ==========
        com.cyravik.russianmoneymod.core.config.ConfigManager.ensureLoaded();

        // Faction data is read from the overworld's saved data, so the count logged is what was
        // loaded from disk at startup.
        FactionSystem factionSystem = FactionSystem.get(serverInstance.overworld());

        LOGGER.info("========== ФРАКЦИИ ПРИ СТАРТЕ ==========");
        LOGGER.info("Загружено фракций: {}", factionSystem.getFactionCount());
        LOGGER.info("========================================");

        // === Логирование окончания запуска ===
        LOGGER.info("FiercyMoney: сервер запущен, системы готовы.");
    }

    /**
     * Вызывается при ОСТАНОВКЕ сервера
     */
    @SubscribeEvent
    public void onServerStopping(ServerStoppingEvent event) {
        FactionSystem factionSystem = FactionSystem.get(event.getServer().overworld());
        LOGGER.info("========== СОХРАНЕНИЕ ФРАКЦИЙ ==========");
        LOGGER.info("Сохраняется фракций: {}", factionSystem.getFactionCount());
        // Marking the saved data dirty makes the next save of the overworld's data write the
        // faction state, including the save done while the server shuts down.
        factionSystem.setDirty();
    }

    /**
     * Событие входа игрока
     */
    @SubscribeEvent
    public void onPlayerLogin(PlayerEvent.PlayerLoggedInEvent event) {
        // Login events can carry a non-server player entity; only server players have the bank,
        // jail and persistent data handled here.
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }

        // Transfers are reported before any jail handling, so a player is shown them even if he is
        // about to be jailed again.
        checkPendingTransfers(player);
        // A term that ended while he was offline is finished now.
        JailSystem.get(player.level()).finishOfflineRelease(player);

        // ========== ВОССТАНОВЛЕНИЕ ТЮРЬМЫ ПОСЛЕ ОФЛАЙНА ==========
        CompoundTag pendingJail = HandcuffManager.loadPendingJail(player.getUUID());
        // A pending record exists only for a player saved by HandcuffManager, which the login
        // message below reports as an escape from custody; without one, the player's cuff flags
        // are cleared instead.
        if (pendingJail != null) {
            JailSystem jail = JailSystem.get(player.level());

            // Восстанавливаем все данные из временного файла
            String cellId = pendingJail.getString("cellId");
            // CompoundTag reads return a default for a missing key, so an incomplete record still
            // produces a prisoner, with zero minutes and empty texts.
            int minutes = pendingJail.getInt("minutes");
            String reason = pendingJail.getString("reason");
            String jailedBy = pendingJail.getString("jailedBy");

            LOGGER.info("Загрузка данных тюрьмы для {}: камера={}, минут={}, причина={}",
                    player.getName().getString(), cellId, minutes, reason);

            // Находим камеру (или лучшую доступную, если не найдена)
            JailSystem.JailCell cell = jail.getCell(cellId);
            // If the saved cell id no longer matches a cell, the jail's best cell is used instead;
            // only when that is also null is the player left free.
            if (cell == null) {
                cell = jail.getBestCell();
                LOGGER.info("Камера {} не найдена, используем лучшую доступную", cellId);
            }

            // The current game mode is captured before setGameMode switches to adventure, so the
            // Prisoner stores the mode to give back on release; reversing the order would store
            // adventure.
            if (cell != null) {
                // Сохраняем текущий режим игры для возврата после освобождения
                GameType previousMode = player.gameMode.getGameModeForPlayer();

                // Создаём заключённого СОХРАНЯЯ ВСЕ ДАННЫЕ
                JailSystem.Prisoner prisoner = new JailSystem.Prisoner(
                        player.getUUID(),
                        player.getName().getString(),
                        cell.id,
                        minutes,
                        jailedBy,
                        reason,
                        previousMode  // передаём режим для возврата
                );

                // Добавляем в тюрьму
                jail.getPrisoners().put(player.getUUID(), prisoner);
                // The prisoner map and cell fields are changed directly rather than through a
                // JailSystem method, so setDirty below is what gets these changes saved.
                cell.occupant = player.getUUID();
                cell.isOccupied = true;

                // Устанавливаем persistent data для синхронизации
                player.getPersistentData().putBoolean("rm_in_jail", true);
                // Persistent-data keys mirror the prisoner record on the player entity, with the
                // remaining time taken from the freshly built prisoner.
                player.getPersistentData().putLong("jail_time", prisoner.getRemainingSeconds());
                player.getPersistentData().putString("jail_reason", reason);
                player.getPersistentData().putLong("jail_cell_pos", cell.pos.asLong());

                // Телепортируем в камеру
                player.setInvulnerable(true);                    // бессмертие
                player.setGameMode(GameType.ADVENTURE);          // режим приключения
                // The target is the block centre one block above the cell position, for example a
                // cell at (10, 64, -5) gives (10.5, 65, -4.5); adding 0.5 also centres negative
                // coordinates, since block -5 spans -5 to -4.
                player.teleportTo(cell.pos.getX() + 0.5, cell.pos.getY() + 1, cell.pos.getZ() + 0.5);

                // Эффекты ареста (дверь + частицы)
                player.level().playSound(null, player.blockPosition(),
                        SoundEvents.IRON_DOOR_CLOSE, SoundSource.PLAYERS, 1.0F, 1.0F);

                // Ten separate sendParticles calls are made, each with a count of 1, a spread of
                // 0.5 on every axis and a speed of 0.1.
                for (int i = 0; i < 10; i++) {
                    ((ServerLevel)player.level()).sendParticles(ParticleTypes.SMOKE,
                            player.getX(), player.getY() + 1, player.getZ(),
                            1, 0.5, 0.5, 0.5, 0.1);
                }

                jail.setDirty();

                // Сообщение игроку
                player.sendSystemMessage(Component.literal(""));
                // The framed message is built from escaped characters and section-sign colour
                // codes; the frame lines have to stay the same width as the text line between
                // them.
                player.sendSystemMessage(Component.literal("\u00a7c\u00a7l\u2554\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2557"));
                player.sendSystemMessage(Component.literal("§c§l║     ВЫ ПОСАЖЕНЫ В ТЮРЬМУ  ║"));
                player.sendSystemMessage(Component.literal("\u00a7c\u00a7l\u255a\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u255d"));
                player.sendSystemMessage(Component.literal(" §fПричина: §7" + reason));
                player.sendSystemMessage(Component.literal(" §fСрок: §e" + minutes + " минут"));
                player.sendSystemMessage(Component.literal(" §c⚠ Попытка побега из под стражи!"));
                player.sendSystemMessage(Component.literal(""));

                // Удаляем временный файл
                HandcuffManager.deletePendingJail(player.getUUID());

                LOGGER.info("Игрок {} посажен в тюрьму при входе (побег из наручников)",
                        player.getName().getString());
            } else {
                // No prisoner is created here, so the player logs in free and only the error
                // message and log entry show the failure.
                LOGGER.error("Нет доступных камер для игрока {}!", player.getName().getString());
                player.sendSystemMessage(Component.literal("§c§l⚠ ОШИБКА: Нет свободных камер! Сообщите администратору."));
            }
        } else {
            // Если нет данных тюрьмы, сбрасываем статус наручников на всякий случай
            player.getPersistentData().remove("rm_cuffed");
            // These three flags are dropped so that no cuff state stays on a player with nothing
            // to restore.
            player.getPersistentData().remove("rm_can_interact");
            player.getPersistentData().remove("rm_following_officer");
        }
        // ================================================

        // Синхронизация уровня розыска
        WantedSystem wantedSystem = WantedSystem.get(player.level());
        // Wanted level is synced for every player that logs in, whether jailed or not.
        wantedSystem.syncWantedLevel(player);

        // Синхронизация данных тюрьмы (если игрок в тюрьме)
        JailSystem jail = JailSystem.get(player.level());
        // This second pass also covers a player jailed by the restore block above, so that player
        // is teleported to the cell again and the persistent data is written a second time.
        if (jail.isInJail(player.getUUID())) {
            JailSystem.Prisoner prisoner = jail.getPrisoner(player.getUUID());
            if (prisoner != null) {
                player.getPersistentData().putLong("jail_time", prisoner.getRemainingSeconds());
                // A null reason is stored as an empty string, so the key is always written.
                player.getPersistentData().putString("jail_reason", prisoner.reason != null ? prisoner.reason : "");
                player.getPersistentData().putBoolean("rm_in_jail", true);

                JailSystem.JailCell cell = jail.getCell(prisoner.cellId);
                // When the prisoner's cell id has no matching cell, the data is still synced but
                // the player is not moved.
                if (cell != null) {
                    player.teleportTo(cell.pos.getX() + 0.5, cell.pos.getY() + 1, cell.pos.getZ() + 0.5);
                }
            }
        }

        LOGGER.debug("Player {} logged in", player.getName().getString());
    }

    /**
     * Prints each transfer recorded while the player was away, then their sum and, if an account
     * exists, the current balance; it returns early and prints nothing when the list is empty.
     */
    private void checkPendingTransfers(ServerPlayer player) {
        var bank = BankSystem.get(player.level());
        var pending = bank.getPendingTransfers(player.getUUID());

        if (pending.isEmpty()) return;

        player.sendSystemMessage(Component.literal(""));
        player.sendSystemMessage(Component.literal("\u00a76\u00a7l\u2554\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2557"));
        player.sendSystemMessage(Component.literal("§6§l║    ПЕРЕВОДЫ ПОКА ВАС НЕ БЫЛО     ║"));
        player.sendSystemMessage(Component.literal("\u00a76\u00a7l\u255a\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u255d"));

        // Amounts are added into a long, so transfers of 1,500 and 2,500 give a total of 4,000;
        // the %,d format groups digits using the default locale's separator.
        long total = 0;
        for (var t : pending) {
            player.sendSystemMessage(Component.literal(String.format(" §f[§7%s§f] §a+%,d₽ §fот §e%s",
                    t.getFormattedTime(), t.amount, t.fromName)));
            total += t.amount;
        }

        player.sendSystemMessage(Component.literal(""));
        player.sendSystemMessage(Component.literal(String.format(" §fВсего получено: §a%,d₽", total)));
        player.sendSystemMessage(Component.literal(""));

        var acc = bank.getAccount(player.getUUID());
        // A player with pending transfers but no account gets the totals without a balance line.
        if (acc != null) {
            player.sendSystemMessage(Component.literal(String.format(" §fТекущий баланс: §a%,d₽", acc.getBalance())));
        }
        player.sendSystemMessage(Component.literal(""));
    }

    public static MinecraftServer getServer() {
        return serverInstance;
    }

    @SubscribeEvent
    public void onChunkLoad(ChunkEvent.Load event) {
        // Chunk loads also fire for client levels, and only a server level has entities to
        // replace.
        if (!(event.getLevel() instanceof ServerLevel level)) return;

        ChunkAccess chunk = event.getChunk();
        chunk.getPos().getWorldPosition();

        // Заменяем обычных жителей с полицейским тегом на PoliceNPC
        for (Entity entity : level.getAllEntities()) {
            if (entity == null) continue;
            BlockPos entityPos = entity.blockPosition();
            // Shifting right by 4 turns a block coordinate into a chunk coordinate and rounds
            // negatives down: block x 37 gives chunk 2, block x -1 gives chunk -1.
            if (entityPos.getX() >> 4 == chunk.getPos().x && entityPos.getZ() >> 4 == chunk.getPos().z) {
                if (entity instanceof Villager villager) {
                    // A villager carrying the police-chief tag that is not a PoliceNPC is
                    // discarded and a PoliceNPC is spawned at the same coordinates; a PoliceNPC is
                    // skipped, so one already replaced is not replaced again.
                    if (villager.getTags().contains("russianmoney_police_chief") && !(villager instanceof PoliceNPC)) {
                        LOGGER.warn("Найден обычный житель с тегом полицейского, исправляем...");
                        double x = villager.getX();
                        double y = villager.getY();
                        double z = villager.getZ();
                        villager.discard();
                        PoliceNPC.spawn(level, x, y, z);
                    }
                }
            }
        }
    }

    // ==================== РЕГИСТРАЦИЯ НА КЛИЕНТЕ ====================
    @EventBusSubscriber(modid = MODID, bus = EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
    public static class ClientModEvents {

        /**
         * All three layers are placed above the vanilla hotbar layer, and each is called every
         * frame with the GUI graphics and partial tick.
         */
        @SubscribeEvent
        public static void registerGuiOverlays(RegisterGuiLayersEvent event) {
            // Заработанные деньги (снизу по центру)
            event.registerAbove(
                    VanillaGuiLayers.HOTBAR,
                    ResourceLocation.fromNamespaceAndPath(MODID, "loader_money_hud"),
                    (guiGraphics, partialTick) -> {
                        Minecraft mc = Minecraft.getInstance();
                        // The layer reads the client player's own persistent data, so it shows
                        // only what has reached that copy, and draws nothing unless the flag is
                        // set and the earnings are above zero.
                        if (mc.player != null && mc.player.getPersistentData().getBoolean("rm_has_loader_job")) {
                            int earned = mc.player.getPersistentData().getInt("rm_earned_money");
                            if (earned > 0) {
                                String text = "Заработано: " + earned + "₽";
                                int width = mc.getWindow().getGuiScaledWidth();
                                int height = mc.getWindow().getGuiScaledHeight();
                                // The text is centred horizontally and drawn 50 scaled pixels
                                // above the bottom edge, for example a 480-wide screen with
                                // 100-pixel text puts x at 190.
                                int x = width / 2 - mc.font.width(text) / 2;
                                int y = height - 50;
                                guiGraphics.drawString(mc.font, Component.literal(text), x, y, 0x00FF00);
                            }
                        }
                    }
            );

            // Работа на ферме (слева)
            event.registerAbove(
                    VanillaGuiLayers.HOTBAR,
                    ResourceLocation.fromNamespaceAndPath(MODID, "jobs_hud"),
                    (guiGraphics, partialTick) -> {
                        Minecraft mc = Minecraft.getInstance();
                        LocalPlayer player = mc.player;
                        if (player == null) return;

                        // yOffset is the running top of the next line; each section that draws
                        // moves it down so the sections stack instead of overlapping.
                        int yOffset = 10;
                        int x = 10;

                        // === ЗАДАЧА РАБОТЫ (фермер - ферма) ===
                        try {
                            FarmManager farmManager = FarmManager.get(player.level());
                            FarmManager.ActiveFarmTask farmTask = farmManager.getActiveTask(player.getUUID());
                            // A null task means the player has no farm task, and the section draws
                            // nothing.
                            if (farmTask != null) {
                                String status;
                                if (farmTask.hasCrop) {
                                    status = "§a🌾 Собран урожай! Несите на мельницу! (§e" + farmTask.amountCollected + "§a ед.)";
                                } else {
                                    status = "§e🌾 Сбор урожая... Идите к точке сбора!";
                                }
                                int textWidth = mc.font.width(status);
                                // The background box reaches 4 pixels above and left of the text
                                // and 8 pixels past its width; 0xCC000000 is ARGB, a mostly opaque
                                // black.
                                guiGraphics.fill(x - 4, yOffset - 4, x + textWidth + 8, yOffset + 14, 0xCC000000);
                                guiGraphics.drawString(mc.font, Component.literal(status), x, yOffset, 0xFFFFFF, true);
                                // Stepping down by 22 pixels leaves room for the 18-pixel box plus
                                // a gap, so the harvest bar starts at 32 when a task line was
                                // drawn and at 10 otherwise.
                                yOffset += 22;
                            }
                        } catch (Exception e) { }

                        // === ИНТЕРФЕЙС ШКАЛЫ УРОЖАЯ НА ФЕРМЕ ===
                        try {
                            FarmManager farmManager = FarmManager.get(player.level());
                            int currentHarvest = farmManager.getCurrentHarvest();
                            int maxHarvest = farmManager.getMaxHarvestGoal();

                            // The bar shows once anything has been harvested, either currently or
                            // in total, so it stays visible after the current count goes back to
                            // zero.
                            if (currentHarvest > 0 || farmManager.getTotalHarvested() > 0) {
                                String harvestStatus = "§6📦 Урожай на ферме: §e" + currentHarvest + "/" + maxHarvest;
                                // Reaching or passing the goal switches the text to the ready
                                // message: 5 of 20 shows the progress line, 20 or more of 20 shows
                                // ready.
                                if (currentHarvest >= maxHarvest) {
                                    harvestStatus = "§a§l✅ ФЕРМА ГОТОВА К ВЫВОЗУ! (" + currentHarvest + "/" + maxHarvest + ")";
                                }

                                int textWidth = mc.font.width(harvestStatus);
                                guiGraphics.fill(x - 4, yOffset - 4, x + textWidth + 8, yOffset + 14, 0xCC000000);
                                guiGraphics.drawString(mc.font, Component.literal(harvestStatus), x, yOffset, 0xFFFFFF, true);
                            }
                        } catch (Exception e) { }
                    }
            );

            // Шахтёр (справа сверху)
            event.registerAbove(VanillaGuiLayers.HOTBAR,
                    ResourceLocation.fromNamespaceAndPath(MODID, "miner_hud"), new MinerHudOverlay());
        }

        @SubscribeEvent
        public static void registerScreens(RegisterMenuScreensEvent event) {
            // Each menu type is bound to the screen constructor the client opens when the server
            // sends that menu.
            event.register(ModMenuTypes.ATM_MENU.get(), ATMScreen::new);
            event.register(ModMenuTypes.WALLET_MENU.get(), WalletScreen::new);
        }

        @SubscribeEvent
        public static void registerRenderers(EntityRenderersEvent.RegisterRenderers event) {
            // Without this renderer registration the client would have nothing to draw police NPC
            // entities with.
            event.registerEntityRenderer(ModEntities.POLICE_NPC.get(), PoliceNPCRenderer::new);
            LOGGER.info("Зарегистрирован рендер для PoliceNPC");
        }
    }
}
