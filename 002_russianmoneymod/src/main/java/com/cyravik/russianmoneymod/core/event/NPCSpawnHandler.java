/*
 * Turns a right-click on a block while holding one of five custom spawn eggs into a stationary NPC
 * placed on top of the clicked block. onSpawnEggUse picks the spawner from the held item. The
 * loader, miner, farmer and taxi spawners build a villager through configureNPC and then give it
 * armour and a tool, while the police spawner constructs a PoliceNPC directly. Each spawner
 * finishes with particles and a level-up sound from spawnEffects, plus a chat confirmation to the
 * player. The egg is used up outside creative mode, and the event is cancelled.
 */
package com.cyravik.russianmoneymod.core.event;

import com.cyravik.russianmoneymod.items.ModItems;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.npc.VillagerData;
import net.minecraft.world.entity.npc.VillagerProfession;
import net.minecraft.world.entity.npc.VillagerType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;

@EventBusSubscriber(modid = "russianmoneymod")
public class NPCSpawnHandler {

    @SubscribeEvent
    public static void onSpawnEggUse(PlayerInteractEvent.RightClickBlock event) {
        // The event also fires on the client, and returning there means only the server spawns
        // anything; it also makes the ServerLevel casts below valid.
        if (event.getLevel().isClientSide()) return;

        Player player = event.getEntity();

        ItemStack stack = event.getItemStack();
        if (stack.isEmpty()) return;

        // Items are compared by identity against the registered eggs, and any other item falls
        // through every branch untouched. The spawn point is the clicked block's centre, one block
        // up: a click on block (10, 64, -3) spawns at (10.5, 65, -2.5).
        if (stack.getItem() == ModItems.LOADER_NPC_SPAWN_EGG.get()) {
            spawnLoaderNPC((ServerLevel) event.getLevel(),
                    event.getPos().getX() + 0.5,
                    event.getPos().getY() + 1,
                    event.getPos().getZ() + 0.5,
                    player);
            // Creative players keep the egg, and everyone else loses one from the stack.
            if (!player.isCreative()) stack.shrink(1);
            // Cancelling stops the clicked block's own use action and the vanilla item use for
            // this click.
            event.setCanceled(true);
        }
        else if (stack.getItem() == ModItems.MINER_NPC_SPAWN_EGG.get()) {
            spawnMinerNPC((ServerLevel) event.getLevel(),
                    event.getPos().getX() + 0.5,
                    event.getPos().getY() + 1,
                    event.getPos().getZ() + 0.5,
                    player);
            if (!player.isCreative()) stack.shrink(1);
            event.setCanceled(true);
        }
        else if (stack.getItem() == ModItems.FARMER_NPC_SPAWN_EGG.get()) {
            spawnFarmerNPC((ServerLevel) event.getLevel(),
                    event.getPos().getX() + 0.5,
                    event.getPos().getY() + 1,
                    event.getPos().getZ() + 0.5,
                    player);
            if (!player.isCreative()) stack.shrink(1);
            event.setCanceled(true);
        }
        else if (stack.getItem() == ModItems.TAXI_NPC_SPAWN_EGG.get()) {
            spawnTaxiNPC((ServerLevel) event.getLevel(),
                    event.getPos().getX() + 0.5,
                    event.getPos().getY() + 1,
                    event.getPos().getZ() + 0.5,
                    player);
            if (!player.isCreative()) stack.shrink(1);
            event.setCanceled(true);
        }
        else if (stack.getItem() == ModItems.POLICE_CHIEF_SPAWN_EGG.get()) {
            spawnPoliceNPC((ServerLevel) event.getLevel(),
                    event.getPos().getX() + 0.5,
                    event.getPos().getY() + 1,
                    event.getPos().getZ() + 0.5,
                    player);
            if (!player.isCreative()) stack.shrink(1);
            event.setCanceled(true);
        }
    }

    // ===== НАЧАЛЬНИК ПОЛИЦИИ =====
    private static void spawnPoliceNPC(ServerLevel level, double x, double y, double z, Player player) {
        // The position comes in through the constructor, so no setPos follows, and configureNPC is
        // not applied to this entity.
        com.cyravik.russianmoneymod.police.entity.PoliceNPC npc = new com.cyravik.russianmoneymod.police.entity.PoliceNPC(level, x, y, z);
        level.addFreshEntity(npc);
        // The anvil sound plays in addition to the level-up sound that spawnEffects plays
        // afterwards.
        level.playSound(null, BlockPos.containing(x, y, z),
                SoundEvents.ANVIL_PLACE, SoundSource.PLAYERS, 1.0F, 1.0F);
        spawnEffects(level, x, y, z, ParticleTypes.FIREWORK);
        player.sendSystemMessage(Component.literal("§a✓ Начальник полиции заспавнен!"));
    }

    // ===== ГРУЗЧИК (Villager) =====
    private static void spawnLoaderNPC(ServerLevel level, double x, double y, double z, Player player) {
        Villager npc = EntityType.VILLAGER.create(level);
        // create can return null, and then nothing spawns and no message is sent.
        if (npc == null) return;

        configureNPC(npc, "§6§lБригадир грузчиков", "russianmoney_loader");

        npc.setItemSlot(EquipmentSlot.HEAD, new ItemStack(Items.IRON_HELMET));
        npc.setItemSlot(EquipmentSlot.CHEST, new ItemStack(Items.IRON_CHESTPLATE));
        npc.setItemSlot(EquipmentSlot.LEGS, new ItemStack(Items.IRON_LEGGINGS));
        npc.setItemSlot(EquipmentSlot.FEET, new ItemStack(Items.IRON_BOOTS));
        npc.setItemSlot(EquipmentSlot.MAINHAND, new ItemStack(Items.STICK));

        // The position is set before addFreshEntity so the entity enters the world at the target
        // spot rather than at its default origin.
        npc.setPos(x, y, z);
        level.addFreshEntity(npc);

        spawnEffects(level, x, y, z, ParticleTypes.FIREWORK);
        player.sendSystemMessage(Component.literal("§a✓ Бригадир грузчиков заспавнен!"));
    }

    // ===== ШАХТЁР =====
    private static void spawnMinerNPC(ServerLevel level, double x, double y, double z, Player player) {
        Villager npc = EntityType.VILLAGER.create(level);
        if (npc == null) return;

        configureNPC(npc, "§e§lБригадир шахтёров", "russianmoney_miner");

        npc.setItemSlot(EquipmentSlot.HEAD, new ItemStack(Items.LEATHER_HELMET));
        npc.setItemSlot(EquipmentSlot.CHEST, new ItemStack(Items.LEATHER_CHESTPLATE));
        npc.setItemSlot(EquipmentSlot.LEGS, new ItemStack(Items.LEATHER_LEGGINGS));
        npc.setItemSlot(EquipmentSlot.FEET, new ItemStack(Items.LEATHER_BOOTS));
        npc.setItemSlot(EquipmentSlot.MAINHAND, new ItemStack(Items.IRON_PICKAXE));

        npc.setPos(x, y, z);
        level.addFreshEntity(npc);

        spawnEffects(level, x, y, z, ParticleTypes.FIREWORK);
        player.sendSystemMessage(Component.literal("§a✓ Бригадир шахтёров заспавнен!"));
    }

    // ===== ФЕРМЕР =====
    private static void spawnFarmerNPC(ServerLevel level, double x, double y, double z, Player player) {
        Villager npc = EntityType.VILLAGER.create(level);
        if (npc == null) return;

        configureNPC(npc, "§a§lБригадир фермеров", "russianmoney_farm");
        // Overrides the NONE profession that configureNPC just set, so it has to run after that
        // call.
        npc.setVillagerData(new VillagerData(VillagerType.PLAINS, VillagerProfession.FARMER, 1));
        // Non-zero experience keeps the villager brain from resetting the profession without a workstation.
        npc.setVillagerXp(1);

        npc.setItemSlot(EquipmentSlot.HEAD, new ItemStack(Items.LEATHER_HELMET));
        npc.setItemSlot(EquipmentSlot.CHEST, new ItemStack(Items.LEATHER_CHESTPLATE));
        npc.setItemSlot(EquipmentSlot.LEGS, new ItemStack(Items.LEATHER_LEGGINGS));
        npc.setItemSlot(EquipmentSlot.FEET, new ItemStack(Items.LEATHER_BOOTS));
        npc.setItemSlot(EquipmentSlot.MAINHAND, new ItemStack(Items.IRON_HOE));

        npc.setPos(x, y, z);
        level.addFreshEntity(npc);

        spawnEffects(level, x, y, z, ParticleTypes.HAPPY_VILLAGER);
        player.sendSystemMessage(Component.literal("§a✓ Бригадир фермеров заспавнен!"));
    }

    // ===== ТАКСИСТ =====
    private static void spawnTaxiNPC(ServerLevel level, double x, double y, double z, Player player) {
        Villager npc = EntityType.VILLAGER.create(level);
        if (npc == null) return;

        configureNPC(npc, "§e§lБригадир таксистов", "russianmoney_taxi");

        npc.setItemSlot(EquipmentSlot.HEAD, new ItemStack(Items.LEATHER_HELMET));
        npc.setItemSlot(EquipmentSlot.CHEST, new ItemStack(Items.LEATHER_CHESTPLATE));
        npc.setItemSlot(EquipmentSlot.LEGS, new ItemStack(Items.LEATHER_LEGGINGS));
        npc.setItemSlot(EquipmentSlot.FEET, new ItemStack(Items.LEATHER_BOOTS));
        npc.setItemSlot(EquipmentSlot.MAINHAND, new ItemStack(Items.STICK));

        npc.setPos(x, y, z);
        level.addFreshEntity(npc);

        spawnEffects(level, x, y, z, ParticleTypes.FIREWORK);
        player.sendSystemMessage(Component.literal("§a✓ Бригадир таксистов заспавнен!"));
    }

    /**
     * Shared setup for the villager NPCs: a visible custom name, a per-kind tag plus the common
     * russianmoney_npc tag, no despawning, invulnerability, a reduced goal set, zero movement
     * speed and 1000 health.
     */
    private static void configureNPC(Villager npc, String name, String tag) {
        npc.setCustomName(Component.literal(name));
        npc.setCustomNameVisible(true);
        // Every villager NPC starts as a plains villager with no profession at level 1, and
        // individual spawners may replace this afterwards.
        npc.setVillagerData(new VillagerData(VillagerType.PLAINS, VillagerProfession.NONE, 1));
        npc.addTag(tag);
        npc.addTag("russianmoney_npc");

        npc.setPersistenceRequired();
        npc.setInvulnerable(true);

        // Removes every goal registered so far, so only the three goals added below remain in the
        // goal selector, and the target selector is left empty.
        npc.goalSelector.getAvailableGoals().clear();
        npc.targetSelector.getAvailableGoals().clear();

        // Priorities 0 to 2 make floating win over looking around, so the NPC stays at the surface
        // in water.
        npc.goalSelector.addGoal(0, new net.minecraft.world.entity.ai.goal.FloatGoal(npc));
        npc.goalSelector.addGoal(1, new net.minecraft.world.entity.ai.goal.LookAtPlayerGoal(npc, Player.class, 8.0F));
        npc.goalSelector.addGoal(2, new net.minecraft.world.entity.ai.goal.RandomLookAroundGoal(npc));

        // A base speed of 0 keeps it in place, and knockback resistance of 1.0 is full resistance.
        npc.getAttribute(Attributes.MOVEMENT_SPEED).setBaseValue(0.0);
        // Max health must be raised before setHealth, because setHealth clamps to the maximum; at
        // a villager's default 20, the 1000 would be cut to 20.
        npc.getAttribute(Attributes.MAX_HEALTH).setBaseValue(1000.0);
        npc.setHealth(1000.0F);
        npc.getAttribute(Attributes.KNOCKBACK_RESISTANCE).setBaseValue(1.0);

        npc.setSilent(true);
        // Also records the flag in the entity's persistent data tag, which is saved with the
        // entity.
        npc.getPersistentData().putBoolean("Invulnerable", true);
    }

    /**
     * Sends 30 single particles scattered in a 3×3 column around the spawn point, reaching up to 3
     * blocks high. For example, a random value of 0.9 shifts x by (0.9 − 0.5) × 3 = 1.2, so
     * horizontal offsets stay within ±1.5.
     */
    private static void spawnEffects(ServerLevel level, double x, double y, double z, net.minecraft.core.particles.SimpleParticleType particle) {
        for (int i = 0; i < 30; i++) {
            level.sendParticles(particle,
                    x + (level.random.nextDouble() - 0.5) * 3,
                    y + level.random.nextDouble() * 3,
                    z + (level.random.nextDouble() - 0.5) * 3,
                    1, 0, 0.1, 0, 0.1);
        }
        // A single level-up sound follows the particles and can be heard by all nearby players.
        level.playSound(null, BlockPos.containing(x, y, z),
                SoundEvents.PLAYER_LEVELUP, SoundSource.PLAYERS, 1.0F, 1.0F);
    }
}
