/*
 * Registers four chat commands, limited to operators, that each spawn a stationary, invulnerable
 * villager acting as a job foreman at the caller's position. Every command runs the same sequence:
 * create the villager, then place and name it, set its villager data and tag it with a role tag
 * plus the shared "russianmoney_npc" tag. It then strips and rebuilds its AI in configureNPC,
 * equips armour and a held item, adds it to the level, reports success, logs the position and
 * bursts particles around it. The commands differ only in name colour, profession, role tag,
 * equipment and particle type.
 */
package com.cyravik.russianmoneymod.jobs.command;

import com.cyravik.russianmoneymod.RussianMoneyMod;
import com.mojang.brigadier.CommandDispatcher;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.npc.VillagerData;
import net.minecraft.world.entity.npc.VillagerProfession;
import net.minecraft.world.entity.npc.VillagerType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.Vec3;

/**
 * Команды для спавна NPC-бригадиров.
 *
 * Команды (только для администраторов, уровень 2+):
 *   /spawnloader — спавнит бригадира грузчиков
 *   /spawnminer  — спавнит бригадира шахтёров
 *   /spawnfarmer — спавнит бригадира фермеров
 *   /spawntaxi   — спавнит бригадира таксистов
 */
public class JobsCommand {

    /**
     * Each block below registers one literal with no arguments, so the commands are typed exactly
     * as "/spawnloader", "/spawnminer", "/spawnfarmer" and "/spawntaxi".
     */
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        // hasPermission(2) lets only sources at permission level 2 or higher run the command.
        dispatcher.register(Commands.literal("spawnloader")
            .requires(source -> source.hasPermission(2))
            .executes(ctx -> {
                // The level and position come from the command source, so a player spawns the
                // foreman at their own feet, while a command block or /execute uses its own
                // location.
                ServerLevel level = ctx.getSource().getLevel();
                Vec3 pos = ctx.getSource().getPosition();

                // create can return null; then a failure message is sent and 0 is returned so
                // Brigadier counts the command as not succeeding.
                Villager npc = EntityType.VILLAGER.create(level);
                if (npc == null) {
                    ctx.getSource().sendFailure(Component.literal("Не удалось создать NPC"));
                    return 0;
                }

                // Position, name, data, tags and AI are all set before addFreshEntity, so the
                // villager enters the world already configured.
                npc.setPos(pos.x, pos.y, pos.z);
                // The § codes are Minecraft formatting codes, here §6 for gold and §l for bold.
                npc.setCustomName(Component.literal("§6§lБригадир грузчиков"));
                npc.setCustomNameVisible(true);
                // Plains type, no profession, level 1; of the four foremen only the farmer is
                // given a profession.
                npc.setVillagerData(new VillagerData(VillagerType.PLAINS, VillagerProfession.NONE, 1));
                // The role tag tells this foreman apart from the others, while all four share
                // "russianmoney_npc".
                npc.addTag("russianmoney_loader");
                npc.addTag("russianmoney_npc");
                // Marks the villager so it is not despawned when players move away.
                npc.setPersistenceRequired();
                // configureNPC runs after the villager data is set and before the equipment is
                // added.
                configureNPC(npc);

                // An iron armour set with a stick in hand marks the loader foreman visually.
                npc.setItemSlot(EquipmentSlot.HEAD, new ItemStack(Items.IRON_HELMET));
                npc.setItemSlot(EquipmentSlot.CHEST, new ItemStack(Items.IRON_CHESTPLATE));
                npc.setItemSlot(EquipmentSlot.LEGS, new ItemStack(Items.IRON_LEGGINGS));
                npc.setItemSlot(EquipmentSlot.FEET, new ItemStack(Items.IRON_BOOTS));
                npc.setItemSlot(EquipmentSlot.MAINHAND, new ItemStack(Items.STICK));

                // Only here does the villager join the level and become visible to clients.
                level.addFreshEntity(npc);
                // The message is built lazily by the supplier, and the true flag also lets it be
                // broadcast to other operators.
                ctx.getSource().sendSuccess(
                    () -> Component.literal("§a✓ Бригадир грузчиков заспавнен!"),
                    true);
                RussianMoneyMod.LOGGER.info("Бригадир грузчиков заспавнен на: " + pos);

                // Thirty firework particles are scattered over a 3-block square from 1 to 4 blocks
                // above the spawn point; for example Math.random() = 0.2 gives an x offset of (0.2
                // − 0.5) × 3 = −0.9. With a count of 0 the (0, 0.1, 0) triple acts as each
                // particle's motion, so they drift upward.
                for (int i = 0; i < 30; i++) {
                    level.sendParticles(ParticleTypes.FIREWORK,
                        pos.x + (Math.random() - 0.5) * 3,
                        pos.y + 1 + Math.random() * 3,
                        pos.z + (Math.random() - 0.5) * 3, 0, 0, 0.1, 0, 1.0);
                }
                // Returning 1 tells Brigadier that one foreman was spawned.
                return 1;
            })
        );

        // Same sequence as spawnloader; only the yellow name (§e), the role tag, the equipment and
        // nothing else differ.
        dispatcher.register(Commands.literal("spawnminer")
            .requires(s -> s.hasPermission(2))
            .executes(ctx -> {
                ServerLevel level = ctx.getSource().getLevel();
                Vec3 pos = ctx.getSource().getPosition();

                Villager npc = EntityType.VILLAGER.create(level);
                if (npc == null) {
                    ctx.getSource().sendFailure(Component.literal("Не удалось создать NPC"));
                    return 0;
                }

                npc.setPos(pos.x, pos.y, pos.z);
                npc.setCustomName(Component.literal("§e§lБригадир шахтёров"));
                npc.setCustomNameVisible(true);
                npc.setVillagerData(new VillagerData(VillagerType.PLAINS, VillagerProfession.NONE, 1));
                // "russianmoney_miner" is this foreman's role tag.
                npc.addTag("russianmoney_miner");
                npc.addTag("russianmoney_npc");
                npc.setPersistenceRequired();
                configureNPC(npc);

                // Leather armour with an iron pickaxe in hand marks the miner foreman.
                npc.setItemSlot(EquipmentSlot.HEAD, new ItemStack(Items.LEATHER_HELMET));
                npc.setItemSlot(EquipmentSlot.CHEST, new ItemStack(Items.LEATHER_CHESTPLATE));
                npc.setItemSlot(EquipmentSlot.LEGS, new ItemStack(Items.LEATHER_LEGGINGS));
                npc.setItemSlot(EquipmentSlot.FEET, new ItemStack(Items.LEATHER_BOOTS));
                npc.setItemSlot(EquipmentSlot.MAINHAND, new ItemStack(Items.IRON_PICKAXE));

                level.addFreshEntity(npc);
                ctx.getSource().sendSuccess(
                    () -> Component.literal("§a✓ Бригадир шахтёров заспавнен!"),
                    true);
                RussianMoneyMod.LOGGER.info("Бригадир шахтёров заспавнен на: " + pos);

                for (int i = 0; i < 30; i++) {
                    level.sendParticles(ParticleTypes.FIREWORK,
                        pos.x + (Math.random() - 0.5) * 3,
                        pos.y + 1 + Math.random() * 3,
                        pos.z + (Math.random() - 0.5) * 3, 0, 0, 0.1, 0, 1.0);
                }
                return 1;
            })
        );

        // Farmer foreman: differs by the FARMER profession, the "russianmoney_farm" tag, an iron
        // hoe and green happy-villager particles.
        dispatcher.register(Commands.literal("spawnfarmer")
            .requires(source -> source.hasPermission(2))
            .executes(ctx -> {
                ServerLevel level = ctx.getSource().getLevel();
                Vec3 pos = ctx.getSource().getPosition();

                Villager npc = EntityType.VILLAGER.create(level);
                if (npc == null) {
                    ctx.getSource().sendFailure(Component.literal("Не удалось создать NPC"));
                    return 0;
                }

                npc.setPos(pos.x, pos.y, pos.z);
                npc.setCustomName(Component.literal("§a§lБригадир фермеров"));
                npc.setCustomNameVisible(true);
                // FARMER gives this villager the farmer outfit, whereas the other three stay at
                // NONE.
                npc.setVillagerData(new VillagerData(VillagerType.PLAINS, VillagerProfession.FARMER, 1));
                npc.addTag("russianmoney_farm");
                npc.addTag("russianmoney_npc");
                npc.setPersistenceRequired();
                configureNPC(npc);

                npc.setItemSlot(EquipmentSlot.HEAD, new ItemStack(Items.LEATHER_HELMET));
                npc.setItemSlot(EquipmentSlot.CHEST, new ItemStack(Items.LEATHER_CHESTPLATE));
                npc.setItemSlot(EquipmentSlot.LEGS, new ItemStack(Items.LEATHER_LEGGINGS));
                npc.setItemSlot(EquipmentSlot.FEET, new ItemStack(Items.LEATHER_BOOTS));
                npc.setItemSlot(EquipmentSlot.MAINHAND, new ItemStack(Items.IRON_HOE));

                level.addFreshEntity(npc);
                ctx.getSource().sendSuccess(
                    () -> Component.literal("§a✓ Бригадир фермеров заспавнен!"),
                    true);
                RussianMoneyMod.LOGGER.info("Бригадир фермеров заспавнен на: " + pos);

                for (int i = 0; i < 30; i++) {
                    // Happy-villager particles replace fireworks here, with the same spread and
                    // upward motion as the loader's burst.
                    level.sendParticles(ParticleTypes.HAPPY_VILLAGER,
                        pos.x + (Math.random() - 0.5) * 3,
                        pos.y + 1 + Math.random() * 3,
                        pos.z + (Math.random() - 0.5) * 3, 0, 0, 0.1, 0, 1.0);
                }
                return 1;
            })
        );

        // Taxi foreman: set up like the miner except for the "russianmoney_taxi" tag and a stick
        // instead of a pickaxe.
        dispatcher.register(Commands.literal("spawntaxi")
            .requires(source -> source.hasPermission(2))
            .executes(ctx -> {
                ServerLevel level = ctx.getSource().getLevel();
                Vec3 pos = ctx.getSource().getPosition();

                Villager npc = EntityType.VILLAGER.create(level);
                if (npc == null) {
                    ctx.getSource().sendFailure(Component.literal("Не удалось создать NPC"));
                    return 0;
                }

                npc.setPos(pos.x, pos.y, pos.z);
                npc.setCustomName(Component.literal("§e§lБригадир таксистов"));
                npc.setCustomNameVisible(true);
                npc.setVillagerData(new VillagerData(VillagerType.PLAINS, VillagerProfession.NONE, 1));
                npc.addTag("russianmoney_taxi");
                npc.addTag("russianmoney_npc");
                npc.setPersistenceRequired();
                configureNPC(npc);

                npc.setItemSlot(EquipmentSlot.HEAD, new ItemStack(Items.LEATHER_HELMET));
                npc.setItemSlot(EquipmentSlot.CHEST, new ItemStack(Items.LEATHER_CHESTPLATE));
                npc.setItemSlot(EquipmentSlot.LEGS, new ItemStack(Items.LEATHER_LEGGINGS));
                npc.setItemSlot(EquipmentSlot.FEET, new ItemStack(Items.LEATHER_BOOTS));
                // The stick is the taxi foreman's held item, the same one the loader holds.
                npc.setItemSlot(EquipmentSlot.MAINHAND, new ItemStack(Items.STICK));

                level.addFreshEntity(npc);
                ctx.getSource().sendSuccess(
                    () -> Component.literal("§a✓ Бригадир таксистов заспавнен!"),
                    true);
                RussianMoneyMod.LOGGER.info("Бригадир таксистов заспавнен на: " + pos);

                for (int i = 0; i < 30; i++) {
                    level.sendParticles(ParticleTypes.FIREWORK,
                        pos.x + (Math.random() - 0.5) * 3,
                        pos.y + 1 + Math.random() * 3,
                        pos.z + (Math.random() - 0.5) * 3, 0, 0, 0.1, 0, 1.0);
                }
                return 1;
            })
        );
    }

    /** Конфигурирует NPC: неуязвимость, без целей (атаки мобов), без движения. */
    private static void configureNPC(Villager npc) {
        // Makes ordinary damage sources leave the villager unharmed.
        npc.setInvulnerable(true);
        // Clears whatever goals are registered in the goal selector, so only the three added below
        // remain there.
        npc.goalSelector.getAvailableGoals().clear();
        npc.targetSelector.getAvailableGoals().clear();
        // With gravity off the villager stays at the height where it was spawned.
        npc.setNoGravity(true);
        // Lower numbers run first: floating in water at 0, then looking at players within 8
        // blocks, then randomly looking around.
        npc.goalSelector.addGoal(0, new FloatGoal(npc));
        npc.goalSelector.addGoal(1, new LookAtPlayerGoal(npc, Player.class, 8.0f));
        npc.goalSelector.addGoal(2, new RandomLookAroundGoal(npc));
        // A movement speed of 0 keeps it from walking even if some behaviour tries to move it.
        npc.getAttribute(Attributes.MOVEMENT_SPEED).setBaseValue(0.0);
        // Max health is raised first because setHealth clamps to the current maximum; with the
        // default of 20, setHealth(1000) alone would leave it at 20.
        npc.getAttribute(Attributes.MAX_HEALTH).setBaseValue(1000.0);
        npc.setHealth(1000.0f);
        // A knockback resistance of 1.0 is full resistance, so hits do not push it.
        npc.getAttribute(Attributes.KNOCKBACK_RESISTANCE).setBaseValue(1.0);
        // Silences the villager's ambient and hurt sounds.
        npc.setSilent(true);
        npc.targetSelector.getAvailableGoals().clear();
        // Also stores an "Invulnerable" flag in the entity's persistent data, which is saved with
        // the entity.
        npc.getPersistentData().putBoolean("Invulnerable", true);
    }
}
