/*
 * A jail wall block that jailed players hit over and over to fill a PROGRESS block-state from 0 to
 * 100; at 100, a random roll may give them a lockpick. Each click in attack must pass a jail
 * check, an anti-autoclick timer and a per-position claim, so only one player works a wall at a
 * time. An accepted click raises PROGRESS, and reaching 100 calls playerDestroy for the roll and
 * the reset. Click times, violation counts, bans and claims live in static maps shared by every
 * instance and held in memory only. PrisonConfig supplies the clicks needed, the cooldown and each
 * player's chance, and the tooltip reads the same values.
 */
package com.cyravik.russianmoneymod.jail.block;

import com.cyravik.russianmoneymod.RussianMoneyMod;
import com.cyravik.russianmoneymod.core.config.PrisonConfig;
import com.cyravik.russianmoneymod.items.ModItems;
import com.cyravik.russianmoneymod.jail.data.JailSystem;
import com.cyravik.russianmoneymod.jail.item.LockpickItem;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.level.block.state.properties.Property;

import org.jetbrains.annotations.Nullable;

public class PrisonWallBlock extends Block {
    /**
     * One generator shared by every wall, used only for the lockpick roll in playerDestroy.
     */
    private static final Random RANDOM = new Random();
    /**
     * Percent of the way to a roll. It lives in the block state, so it is saved with the world and
     * reaches clients, unlike the maps below.
     */
    public static final IntegerProperty PROGRESS = IntegerProperty.create("progress", 0, 100);
    
    /**
     * Claim table from wall position to the player working it. It is filled in attack and cleared
     * in playerDestroy and onRemove, and it is static, so it is shared across all walls and lost
     * on restart.
     */
    private static final Map<BlockPos, UUID> breakingPlayers = new HashMap<>();
    /**
     * Time of each player's last accepted click in milliseconds. Rejected clicks do not update it,
     * and this class never removes entries.
     */
    private static final Map<UUID, Long> lastClickTime = new HashMap<>();
    /**
     * Per-player count of too-fast clicks. It rises by one per rejected click and falls by one per
     * accepted click.
     */
    private static final Map<UUID, Integer> suspiciousClicks = new HashMap<>();
    /**
     * Per-player ban end time in milliseconds. Expired entries are removed lazily on the player's
     * next click.
     */
    private static final Map<UUID, Long> banUntil = new HashMap<>();

    public PrisonWallBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // Every wall starts at PROGRESS 0. PROGRESS must also be registered in
        // createBlockStateDefinition for this state to carry it.
        this.registerDefaultState((BlockState)((BlockState)(Object)this.stateDefinition.any())
            .setValue(PROGRESS, 0));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        // Registers PROGRESS so the default state set in the constructor and the setValue calls
        // elsewhere are valid.
        builder.add(new Property[]{PROGRESS});
    }

    @Override
    public void attack(BlockState state, Level level, BlockPos pos, Player player) {
        // All progress, claims and timers change only on the server, so the client returns at once
        // and its attack does nothing here.
        if (level.isClientSide) return;

        // The chat messages and server lookups below need a ServerPlayer.
        if (!(player instanceof ServerPlayer)) return;
        
        ServerPlayer sp = (ServerPlayer)player;
        JailSystem jail = JailSystem.get(level);

        // The jail check runs before the anti-cheat, so clicks from players outside jail never
        // touch the click timers or ban counts.
        if (!jail.isInJail(sp.getUUID())) {
            sp.displayClientMessage(Component.literal("§c✖ Эта стена работает только в тюрьме!"), true);
            return;
        }

        //AntiCheat
        if (!antiCheatCheck(sp)) return;

        // Config is read per click, so a config change affects the next click.
        PrisonConfig config = PrisonConfig.get(level);
        UUID playerId = sp.getUUID();
        
        UUID currentBreaker = breakingPlayers.get(pos);
        // The PROGRESS value before this click; the increment is added to it.
        int currentProgress = (Integer)state.getValue(PROGRESS);

        // Another player holds the claim, so the click is refused after the anti-cheat has already
        // recorded its time. Progress is left as it is.
        if (currentBreaker != null && !currentBreaker.equals(playerId)) {
            ServerPlayer breaker = sp.getServer().getPlayerList().getPlayer(currentBreaker);
            // If the claimant is offline, the raw UUID is shown instead of a name. The claim
            // itself stays until the wall is finished or removed.
            String breakerName = breaker != null ? breaker.getName().getString() : currentBreaker.toString();
            sp.displayClientMessage(Component.literal("§c✖ Блок уже ломает игрок: §e" + breakerName), true);
            return;
        }

        // The claim is made on the first accepted click and stays until playerDestroy or onRemove
        // removes it.
        if (currentBreaker == null) {
            breakingPlayers.put(pos, playerId);
        }

        // Integer division decides the step. With clicksNeeded 20 the step is 5 and 20 clicks
        // reach 100. With 30 the step is 3: 33 clicks give 99, and the 34th is capped at 100.
        int increment = 100 / config.getClicksNeeded();
        int newProgress = Math.min(currentProgress + increment, 100);
        // Flag 3 combines neighbor updates with sending the new state to clients. Because the
        // block type is unchanged, onRemove keeps the claim.
        level.setBlock(pos, (BlockState)state.setValue(PROGRESS, newProgress), 3);

        String progressBar = getProgressBar(newProgress);
        // Shown in the action bar (the true argument), so each click replaces the previous
        // progress line.
        sp.displayClientMessage(Component.literal("§e⛏ Прогресс: " + progressBar + " §7(" + newProgress + "%)"), true);

        // A null player argument means the sound is broadcast to everyone nearby, including the
        // clicker.
        level.playSound(null, pos, SoundEvents.STONE_HIT, SoundSource.BLOCKS, 0.5F, 1.0F);
        ((ServerLevel)level).sendParticles(ParticleTypes.CRIT, 
            pos.getX() + 0.5, pos.getY() + 1, pos.getZ() + 0.5, 
            3, 0.2, 0.2, 0.2, 0.1);

        // Reaching 100 runs the reward roll directly. playerDestroy drops the claim and resets
        // PROGRESS to 0, so the wall can be worked again.
        if (newProgress >= 100) {
            // Passes the state read before this click, which is harmless because playerDestroy
            // only sets PROGRESS to 0 on it. The block entity is null and the tool is the
            // main-hand item.
            this.playerDestroy(level, player, pos, state, null, player.getMainHandItem());
        }

        // Reached only by accepted clicks; every early return above skips the base behavior.
        super.attack(state, level, pos, player);
    }

    // Rejects clicks faster than the configured cooldown; 5 violations give a 30 s ban
    private boolean antiCheatCheck(ServerPlayer player) {
        UUID playerId = player.getUUID();
        // Wall-clock milliseconds, compared against the ban end time and the last accepted click.
        long currentTime = System.currentTimeMillis();
        
        // A ban is checked first, so banned clicks neither count as violations nor move the
        // last-click time.
        if (banUntil.containsKey(playerId)) {
            long banTime = banUntil.get(playerId);
            if (currentTime < banTime) {
                // Whole seconds, truncated: 12,900 ms left shows as 12.
                long remaining = (banTime - currentTime) / 1000;
                player.displayClientMessage(Component.literal(
                    "§c§l⚠ ВЫ ЗАБЛОКИРОВАНЫ НА " + remaining + " СЕК ЗА ИСПОЛЬЗОВАНИЕ АВТОКЛИКЕРА!"), 
                    true
                );
                return false;
            } else {
                // On expiry, both the ban and any leftover count are dropped, so the player starts
                // fresh.
                banUntil.remove(playerId);
                suspiciousClicks.remove(playerId);
            }
        }
        
        PrisonConfig config = PrisonConfig.get(player.level());
        int cooldownMs = config.getCooldownMs();
        
        // A player's first click has no previous time and is always accepted.
        if (lastClickTime.containsKey(playerId)) {
            long lastClick = lastClickTime.get(playerId);
            long timeSinceLastClick = currentTime - lastClick;
            
            // The interval is measured from the last accepted click. With a 300 ms cooldown and an
            // accept at 0, clicks at 100 and 200 are rejected (counts 1 and 2), and a click at 350
            // is accepted and lowers the count to 1.
            if (timeSinceLastClick < cooldownMs) {
                int sus = suspiciousClicks.getOrDefault(playerId, 0) + 1;
                suspiciousClicks.put(playerId, sus);
                
                // The fifth counted violation sets a 30,000 ms ban and clears the count, so the
                // next ban needs five new violations.
                if (sus >= 5) {
                    banUntil.put(playerId, currentTime + 30000L);
                    suspiciousClicks.remove(playerId);
                    
                    player.sendSystemMessage(Component.literal(""));
                    player.sendSystemMessage(Component.literal("\u00a7c\u00a7l\u2554\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2557"));
                    player.sendSystemMessage(Component.literal("\u00a7c\u00a7l\u2551    \u0410\u0412\u0422\u041e\u041a\u041b\u0418\u041a\u0415\u0420 \u041e\u0411\u041d\u0410\u0420\u0423\u0416\u0415\u041d!   \u2551"));
                    player.sendSystemMessage(Component.literal("\u00a7c\u00a7l\u255a\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u255d"));
                    player.sendSystemMessage(Component.literal(" §fВы заблокированы на §c30 сек"));
                    player.sendSystemMessage(Component.literal(""));
                    
                    RussianMoneyMod.LOGGER.warn("Игрок {} забанен за автокликер!", 
                        player.getName().getString());
                } else {
                    player.displayClientMessage(Component.literal(
                        "§c⚠ Слишком быстро! Подожди немного. (" + sus + "/5)"), 
                        true
                    );
                }
                
                // A rejected click returns before lastClickTime is written, so spamming cannot
                // push the reference time forward.
                return false;
            }
            
            // An accepted click forgives one earlier violation, so occasional fast clicks decay
            // instead of adding up to a ban.
            int sus = suspiciousClicks.getOrDefault(playerId, 0);
            if (sus > 0) {
                suspiciousClicks.put(playerId, sus - 1);
            }
        }
        
        lastClickTime.put(playerId, currentTime);
        return true;
    }

    @Override
    public void playerDestroy(Level level, Player player, BlockPos pos, BlockState state, 
                       @Nullable BlockEntity blockEntity, ItemStack tool) {
        // This runs both from attack at 100% and through the block's own override path. The jail
        // check is repeated here because of that second path.
        if (!level.isClientSide && player instanceof ServerPlayer) {
            ServerPlayer sp = (ServerPlayer)player;
            // The claim is dropped before the jail check, so the wall is freed even when the roll
            // is refused.
            breakingPlayers.remove(pos);
            
            JailSystem jail = JailSystem.get(level);
            if (!jail.isInJail(sp.getUUID())) {
                sp.sendSystemMessage(Component.literal("§c✖ Вы не в тюрьме!"));
                // PROGRESS is reset so a player who left jail cannot finish the wall later from a
                // full bar.
                level.setBlock(pos, (BlockState)state.setValue(PROGRESS, 0), 3);
                return;
            }

            PrisonConfig config = PrisonConfig.get(level);
            // A percentage per player. nextInt(100) returns 0 to 99, so a chance of 20 succeeds on
            // 20 of 100 values, 100 or more always succeeds and 0 or less never does.
            int playerChance = config.getPlayerChance(sp.getUUID());
            
            if (RANDOM.nextInt(100) < playerChance) {
                // A success gives nothing new if the player already carries a valid lockpick; only
                // the message and sound differ.
                if (!hasLockpick(sp)) {
                    // The lockpick is created for this player's UUID, matching the per-player
                    // validity test in hasLockpick.
                    ItemStack lockpick = LockpickItem.createValidLockpick(sp.getUUID());
                    // If the inventory cannot take the lockpick, it goes to drop.
                    if (!sp.getInventory().add(lockpick)) {
                        sp.drop(lockpick, false);
                    }
                    
                    sp.sendSystemMessage(Component.literal(""));
                    sp.sendSystemMessage(Component.literal("\u00a7a\u00a7l\u2554\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2557"));
                    sp.sendSystemMessage(Component.literal("\u00a7a\u00a7l\u2551     \u041d\u0410\u0419\u0414\u0415\u041d\u0410 \u041e\u0422\u041c\u042b\u0427\u041a\u0410!     \u2551"));
                    sp.sendSystemMessage(Component.literal("\u00a7a\u00a7l\u255a\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u255d"));
                    sp.sendSystemMessage(Component.literal(" §fШанс: §a" + playerChance + "%"));
                    sp.sendSystemMessage(Component.literal(" §fКликов нужно: §e" + config.getClicksNeeded()));
                    sp.sendSystemMessage(Component.literal(" §fИспользуй на тюремной двери!"));
                    sp.sendSystemMessage(Component.literal(""));
                    
                    sp.level().playSound(null, sp.blockPosition(), 
                        SoundEvents.PLAYER_LEVELUP, SoundSource.PLAYERS, 1.0F, 1.0F);
                    
                    // Twenty separate one-particle calls, each with its own random spread.
                    for (int i = 0; i < 20; i++) {
                        ((ServerLevel)level).sendParticles(ParticleTypes.FIREWORK,
                            pos.getX() + 0.5, pos.getY() + 1, pos.getZ() + 0.5,
                            1, 0.5, 0.5, 0.5, 0.1);
                    }
                } else {
                    sp.sendSystemMessage(Component.literal("§e⚠ У вас уже есть отмычка!"));
                    sp.level().playSound(null, sp.blockPosition(),
                        SoundEvents.EXPERIENCE_ORB_PICKUP, SoundSource.PLAYERS, 0.5F, 1.0F);
                }
            } else {
                sp.sendSystemMessage(Component.literal("§c✖ Отмычка не выпала §7(шанс " + playerChance + "%)"));
                sp.level().playSound(null, sp.blockPosition(),
                    SoundEvents.VILLAGER_NO, SoundSource.PLAYERS, 0.5F, 1.0F);
                
                for (int i = 0; i < 5; i++) {
                    ((ServerLevel)level).sendParticles(ParticleTypes.SMOKE,
                        pos.getX() + 0.5, pos.getY() + 1, pos.getZ() + 0.5,
                        1, 0.2, 0.2, 0.2, 0.1);
                }
            }
            
            // Reached on every roll outcome. The block is never removed, and the base
            // playerDestroy is not called, so there are no vanilla drops.
            level.setBlock(pos, (BlockState)state.setValue(PROGRESS, 0), 3);
        }
    }

    @Override
    public void onRemove(BlockState state, Level level, BlockPos pos, 
                       BlockState newState, boolean isMoving) {
        // setBlock with only a new PROGRESS value also calls onRemove, with the same block. This
        // check keeps the claim on those updates and clears it only when the wall is replaced or
        // broken.
        if (!level.isClientSide && !state.is(newState.getBlock())) {
            breakingPlayers.remove(pos);
        }
        super.onRemove(state, level, pos, newState, isMoving);
    }

    private String getProgressBar(int progress) {
        int segments = 20;
        // Integer scaling to 20 cells: progress 37 gives 7 green and 13 grey, and 100 fills all
        // 20.
        int filledSegments = (progress * segments) / 100;
        StringBuilder bar = new StringBuilder();
        
        for (int i = 0; i < segments; i++) {
            if (i < filledSegments) {
                bar.append("§a█");
            } else {
                bar.append("§7█");
            }
        }
        
        return bar.toString();
    }

    private boolean hasLockpick(ServerPlayer player) {
        // A stack counts only if it is the mod's lockpick item and also passes isValidLockpick for
        // this player.
        for (ItemStack stack : player.getInventory().items) {
            if (stack.getItem() == ModItems.LOCKPICK.get() && 
                LockpickItem.isValidLockpick(stack, player)) {
                return true;
            }
        }
        
        ItemStack mainHand = player.getMainHandItem();
        if (mainHand.getItem() == ModItems.LOCKPICK.get() && 
            LockpickItem.isValidLockpick(mainHand, player)) {
            return true;
        }
        
        // The off-hand slot is not in the main items list, so it is checked separately. Armor
        // slots are not checked.
        ItemStack offHand = player.getOffhandItem();
        if (offHand.getItem() == ModItems.LOCKPICK.get() && 
            LockpickItem.isValidLockpick(offHand, player)) {
            return true;
        }
        
        return false;
    }

    /**
     * Public and static, so it works without a wall instance. It records the escape in
     * PrisonConfig first, then reads back the player's chance, so the message shows the updated
     * value.
     */
    public static void addSuccessfulEscape(ServerPlayer player) {
        PrisonConfig config = PrisonConfig.get(player.level());
        config.addPlayerEscape(player.getUUID());
        
        player.sendSystemMessage(Component.literal(""));
        player.sendSystemMessage(Component.literal("\u00a7a\u00a7l\u2554\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2557"));
        player.sendSystemMessage(Component.literal("\u00a7a\u00a7l\u2551    \u0428\u0410\u041d\u0421 \u0423\u0412\u0415\u041b\u0418\u0427\u0415\u041d!         \u2551"));
        player.sendSystemMessage(Component.literal("\u00a7a\u00a7l\u255a\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u255d"));
        player.sendSystemMessage(Component.literal(" §fТеперь: §a" + config.getPlayerChance(player.getUUID()) + "%"));
        player.sendSystemMessage(Component.literal(""));
    }

    @Override
    public void appendHoverText(ItemStack stack, Item.TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        // These defaults are shown when the tooltip context has no level, or getServer returns
        // null. Only with a server is PrisonConfig read.
        int clicksNeeded = 20;
        int baseChance = 20;
        int maxChance = 60;
        int cooldownMs = 300;
        
        Level world = context.level();
        if (world != null && world.getServer() != null) {
            // Reads the overworld's config, not the tooltip's level, so the values match what
            // attack gets only if PrisonConfig.get returns the same data for every level.
            PrisonConfig config = PrisonConfig.get(world.getServer().overworld());
            clicksNeeded = config.getClicksNeeded();
            baseChance = config.getBaseChance();
            maxChance = config.getMaxChance();
            cooldownMs = config.getCooldownMs();
        }
        
        tooltip.add(Component.literal(""));
        tooltip.add(Component.literal("\u00a7c\u00a7l\u26d3\ufe0f \u0422\u042e\u0420\u0415\u041c\u041d\u0410\u042f \u0421\u0422\u0415\u041d\u0410 \u26d3\ufe0f"));
        tooltip.add(Component.literal(""));
        
        tooltip.add(Component.literal("\u00a7f\u250c\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2510"));
        tooltip.add(Component.literal("\u00a7f\u2502 \u00a77\u041a\u043b\u0438\u043a\u0430\u0439 \u041b\u041a\u041c \u043f\u043e \u0431\u043b\u043e\u043a\u0443:              \u00a7f\u2502"));
        tooltip.add(Component.literal("\u00a7f\u2502   \u00a7e\u25aa \u00a7f\u041d\u0443\u0436\u043d\u043e \u043a\u043b\u0438\u043a\u043e\u0432: \u00a7c"
                + clicksNeeded + "     \u00a7f\u2502"));
        tooltip.add(Component.literal("\u00a7f\u2502   \u00a7e\u25aa \u00a7f\u0417\u0430\u0434\u0435\u0440\u0436\u043a\u0430: \u00a7c"
                + (cooldownMs / 1000.0) + " \u0441\u0435\u043a    \u00a7f\u2502"));
        tooltip.add(Component.literal("\u00a7f\u251c\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2524"));

        tooltip.add(Component.literal("\u00a7f\u2502 \u00a7e\u25aa \u00a7f\u0411\u0430\u0437\u043e\u0432\u044b\u0439 \u0448\u0430\u043d\u0441: \u00a7a"
                + baseChance + "%      \u00a7f\u2502"));
        tooltip.add(Component.literal("\u00a7f\u2502 \u00a7e\u25aa \u00a7f\u041c\u0430\u043a\u0441. \u0448\u0430\u043d\u0441: \u00a7a"
                + maxChance + "%        \u00a7f\u2502"));
        
        tooltip.add(Component.literal("\u00a7f\u251c\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2524"));
        tooltip.add(Component.literal("\u00a7f\u2502 \u00a7c\u00a7l\u0417\u0410\u0429\u0418\u0422\u0410 \u041e\u0422 \u0410\u0412\u0422\u041e\u041a\u041b\u0418\u041a\u0415\u0420\u0410:           \u00a7f\u2502"));
        tooltip.add(Component.literal("\u00a7f\u2502   \u00a77- \u0421\u043b\u0438\u0448\u043a\u043e\u043c \u0431\u044b\u0441\u0442\u0440\u044b\u0435 \u043a\u043b\u0438\u043a\u0438         \u00a7f\u2502"));
        // The 30 and 5 in this line are literal text, not tied to the constants in antiCheatCheck,
        // so both places must change together.
        tooltip.add(Component.literal("\u00a7f\u2502   \u00a77- \u0411\u0430\u043d \u043d\u0430 30 \u0441\u0435\u043a \u043f\u0440\u0438 5 \u043d\u0430\u0440\u0443\u0448\u0435\u043d\u0438\u044f\u0445\u00a7f\u2502"));
        tooltip.add(Component.literal("\u00a7f\u2514\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2518"));
        
        super.appendHoverText(stack, context, tooltip, flag);
    }
}
