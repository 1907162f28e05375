/*
 * Keeps players handcuffed on the server and lets the officer who cuffed them lead them around.
 * cuffSuspect records the suspect in a map saved with the world, sets a persistent "rm_cuffed"
 * flag and applies four endless effects. The event handlers read that flag through isCuffed to
 * cancel blocks, items, entity clicks and jumps, and the end-of-tick handler re-applies missing
 * effects and pulls a led suspect toward the officer. A second saved map, from suspect to officer,
 * holds who is being led; startFollowing and stopFollowing change it, and an empty-hand right
 * click on one's own suspect toggles between them. Release, death, respawn and dimension change
 * undo the state through releaseSuspect, while logging out in cuffs writes a pending jail file
 * that loadPendingJail and deletePendingJail read and remove.
 */
package com.cyravik.russianmoneymod.police;

import com.cyravik.russianmoneymod.RussianMoneyMod;
import com.cyravik.russianmoneymod.item.HandcuffKeyItem;
import com.cyravik.russianmoneymod.item.HandcuffsItem;
import com.cyravik.russianmoneymod.jail.JailSystem;
import com.cyravik.russianmoneymod.wanted.WantedSystem;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.loading.FMLPaths;

import org.jetbrains.annotations.NotNull;

/**
 * Static handlers are registered on the Forge event bus for this mod id, and the class is also the
 * saved-data object that get returns, so the handlers reach instance state only through get.
 */
@Mod.EventBusSubscriber(modid = "russianmoneymod")
public class HandcuffManager extends SavedData {
    /**
     * Name under which get stores and finds this data in the level's data storage.
     */
    private static final String DATA_NAME = "russianmoneymod_handcuffs";
    /**
     * Suspect UUID to cuffing record. This map is separate from the "rm_cuffed" flag that isCuffed
     * reads, so code that changes one must change the other.
     */
    private final Map<UUID, CuffedPlayer> cuffedPlayers = new HashMap<>();
    /**
     * Suspect UUID to the UUID of the officer leading them; onPlayerTick applies the lead logic to
     * any player found here as a key.
     */
    private final Map<UUID, UUID> followingRelations = new HashMap<>();
    /**
     * Distance, compared with the m_20270_ result in onPlayerTick, beyond which a led suspect is
     * pushed toward the officer.
     */
    private static final double FOLLOW_DISTANCE = 2.0;
    /**
     * Distance beyond which the led suspect is teleported to the officer instead of pushed.
     */
    private static final double TELEPORT_DISTANCE = 10.0;

    /**
     * When f_46443_ is true a fresh empty instance comes back on each call, so nothing changed on
     * it is kept. Otherwise the lookup always goes through the level from m_129783_, so all levels
     * of the server share one instance, created by the no-argument constructor or loaded with the
     * tag constructor.
     */
    public static HandcuffManager get(Level level) {
        if (level.f_46443_) {
            return new HandcuffManager();
        }
        ServerLevel overworld = level.m_7654_().m_129783_();
        return overworld.m_8895_().m_164861_(
                HandcuffManager::new,
                HandcuffManager::new,
                DATA_NAME
        );
    }

    /**
     * Used by get when no saved data exists yet; both maps start empty.
     */
    public HandcuffManager() {
    }

    /**
     * Used by get to rebuild the instance from saved data; load clears the maps before filling
     * them.
     */
    public HandcuffManager(CompoundTag tag) {
        this.load(tag);
    }

    /**
     * One cuffing record. isFollowing is kept in step with followingRelations by startFollowing,
     * stopFollowing and the tick handler. cuffedAt is set from the clock at construction and is
     * not saved, so a record rebuilt by load carries the load time.
     */
    public static class CuffedPlayer {
        public final UUID suspectId;
        public final UUID officerId;
        public final long cuffedAt;
        public boolean isFollowing = false;

        public CuffedPlayer(UUID suspectId, UUID officerId) {
            this.suspectId = suspectId;
            this.officerId = officerId;
            this.cuffedAt = System.currentTimeMillis();
        }
    }

    /**
     * put replaces any earlier record for the same suspect, so cuffing an already cuffed player
     * hands them to the new officer and keeps isFollowing false. m_77762_ is called after the map
     * change here and after each later map change, so the data storage writes it.
     */
    public static void cuffSuspect(ServerPlayer officer, ServerPlayer suspect) {
        HandcuffManager manager = get(officer.m_9236_());
        manager.cuffedPlayers.put(suspect.m_20148_(),
                new CuffedPlayer(suspect.m_20148_(), officer.m_20148_()));
        manager.m_77762_();

        // Amplifier 250 on the jump effect keeps the suspect from jumping
        suspect.m_7292_(new MobEffectInstance(MobEffects.f_19597_, Integer.MAX_VALUE, 10, false, false, false));
        suspect.m_7292_(new MobEffectInstance(MobEffects.f_19603_, Integer.MAX_VALUE, 250, false, false, false));
        suspect.m_7292_(new MobEffectInstance(MobEffects.f_19613_, Integer.MAX_VALUE, 10, false, false, false));
        suspect.m_7292_(new MobEffectInstance(MobEffects.f_19599_, Integer.MAX_VALUE, 10, false, false, false));
        // isCuffed and every handler read this flag; it lives in the player's persistent data, so
        // it travels with the player and not with this object.
        suspect.getPersistentData().m_128379_("rm_cuffed", true);
        suspect.getPersistentData().m_128379_("rm_can_interact", false);

        // Framed chat banner for the officer, followed by the suspect's name and the hint that an
        // empty-hand right click starts leading.
        officer.m_213846_(Component.m_237113_(""));
        officer.m_213846_(Component.m_237113_("\u00a7a\u00a7l\u2554\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2557"));
        officer.m_213846_(Component.m_237113_("§a§l║     НАРУЧНИКИ НАДЕТЫ      ║"));
        officer.m_213846_(Component.m_237113_("\u00a7a\u00a7l\u255a\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u255d"));
        officer.m_213846_(Component.m_237113_(" §fНа: §e" + suspect.m_7755_().getString()));
        officer.m_213846_(Component.m_237113_(" §fПКМ пустой рукой - вести"));
        officer.m_213846_(Component.m_237113_(""));

        // Framed banner for the suspect listing what the handlers below block: placing, breaking,
        // item use, changing the held slot and jumping.
        suspect.m_213846_(Component.m_237113_(""));
        suspect.m_213846_(Component.m_237113_("\u00a7c\u00a7l\u2554\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2557"));
        suspect.m_213846_(Component.m_237113_("§c§l║     НА ВАС НАДЕТЫ         ║"));
        suspect.m_213846_(Component.m_237113_("§c§l║        НАРУЧНИКИ!         ║"));
        suspect.m_213846_(Component.m_237113_("\u00a7c\u00a7l\u255a\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u255d"));
        suspect.m_213846_(Component.m_237113_(" §fВы не можете:"));
        suspect.m_213846_(Component.m_237113_(" §7- ставить блоки"));
        suspect.m_213846_(Component.m_237113_(" §7- ломать блоки"));
        suspect.m_213846_(Component.m_237113_(" §7- взаимодействовать с предметами"));
        suspect.m_213846_(Component.m_237113_(" §7- менять предметы в руках"));
        suspect.m_213846_(Component.m_237113_(" §7- прыгать"));
        suspect.m_213846_(Component.m_237113_(""));

        // Sound is played at the officer's position once the state is set.
        officer.m_9236_().m_5594_(null, officer.m_20183_(),
                SoundEvents.f_11672_, SoundSource.PLAYERS, 1.0f, 1.0f);

        RussianMoneyMod.LOGGER.info("{} надел наручники на {}",
                officer.m_7755_().getString(), suspect.m_7755_().getString());
    }

    /**
     * Works from the map record first; when no record exists, only the flags and effects are
     * cleared, so a player whose flag outlived their map entry still ends up uncuffed.
     */
    public static void releaseSuspect(ServerPlayer suspect) {
        HandcuffManager manager = get(suspect.m_9236_());
        CuffedPlayer cuffed = manager.cuffedPlayers.remove(suspect.m_20148_());

        if (cuffed != null) {
            // Removes the lead relation along with the record, so onPlayerTick stops pulling this
            // player at once.
            UUID followingOfficer = manager.followingRelations.remove(suspect.m_20148_());

            suspect.m_21195_(MobEffects.f_19597_);
            suspect.m_21195_(MobEffects.f_19603_);
            suspect.m_21195_(MobEffects.f_19613_);
            suspect.m_21195_(MobEffects.f_19599_);
            suspect.getPersistentData().m_128473_("rm_cuffed");
            suspect.getPersistentData().m_128473_("rm_can_interact");
            suspect.getPersistentData().m_128473_("rm_following_officer");

            // Zeroes the velocity so a push from the lead logic does not carry on after release;
            // f_19864_ is set after each velocity change in this class.
            suspect.m_20334_(0.0, 0.0, 0.0);
            suspect.f_19864_ = true;

            manager.m_77762_();

            suspect.m_9236_().m_5594_(null, suspect.m_20183_(),
                    SoundEvents.f_11794_, SoundSource.PLAYERS, 1.0f, 1.0f);

            // The officer is told only when the suspect was being led, because the UUID comes from
            // followingRelations, not from the cuffing record; an officer who is offline gives
            // null from m_11259_ and is skipped.
            if (followingOfficer != null) {
                ServerPlayer officer = suspect.m_20194_().m_6846_().m_11259_(followingOfficer);
                if (officer != null) {
                    officer.m_213846_(Component.m_237113_(""));
                    officer.m_213846_(Component.m_237113_("\u00a7c\u00a7l\u2554\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2557"));
                    officer.m_213846_(Component.m_237113_("§c§l║     НАРУЧНИКИ СНЯТЫ!      ║"));
                    officer.m_213846_(Component.m_237113_("\u00a7c\u00a7l\u255a\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u255d"));
                    officer.m_213846_(Component.m_237113_(" §fЗадержанный §e" + suspect.m_7755_().getString() + " §fосвобожден"));
                    officer.m_213846_(Component.m_237113_(""));
                    officer.m_5661_(Component.m_237113_("§c§l⚠ НАРУЧНИКИ СНЯТЫ! ⚠"), true);
                }
            }

            RussianMoneyMod.LOGGER.info("Наручники сняты с {}", suspect.m_7755_().getString());
        } else {
            suspect.getPersistentData().m_128473_("rm_cuffed");
            suspect.getPersistentData().m_128473_("rm_can_interact");
            suspect.getPersistentData().m_128473_("rm_following_officer");
            suspect.m_21195_(MobEffects.f_19597_);
            suspect.m_21195_(MobEffects.f_19603_);
            suspect.m_21195_(MobEffects.f_19613_);
            suspect.m_21195_(MobEffects.f_19599_);
        }
    }

    /**
     * Only the officer stored in the record may lead; a suspect who is not in the map, or who was
     * cuffed by someone else, gets the refusal message to the caller.
     */
    public static void startFollowing(ServerPlayer officer, ServerPlayer suspect) {
        HandcuffManager manager = get(officer.m_9236_());
        CuffedPlayer cuffed = manager.cuffedPlayers.get(suspect.m_20148_());

        if (cuffed != null && cuffed.officerId.equals(officer.m_20148_())) {
            cuffed.isFollowing = true;
            manager.followingRelations.put(suspect.m_20148_(), officer.m_20148_());
            suspect.getPersistentData().m_128379_("rm_following_officer", true);
            manager.m_77762_();

            officer.m_213846_(Component.m_237113_("§a✓ Вы ведете §e" + suspect.m_7755_().getString()));
            suspect.m_213846_(Component.m_237113_("§7Вас ведет §e" + officer.m_7755_().getString()));
            officer.m_9236_().m_5594_(null, officer.m_20183_(),
                    SoundEvents.f_12087_, SoundSource.PLAYERS, 1.0f, 1.0f);
        } else {
            officer.m_213846_(Component.m_237113_("§c✖ Вы не можете вести этого игрока!"));
        }
    }

    /**
     * No officer check is made here: any caller clears the lead, and the relation and flag are
     * removed even when the suspect has no record.
     */
    public static void stopFollowing(ServerPlayer officer, ServerPlayer suspect) {
        HandcuffManager manager = get(officer.m_9236_());
        CuffedPlayer cuffed = manager.cuffedPlayers.get(suspect.m_20148_());

        if (cuffed != null) {
            cuffed.isFollowing = false;
        }
        manager.followingRelations.remove(suspect.m_20148_());
        suspect.getPersistentData().m_128473_("rm_following_officer");
        manager.m_77762_();

        officer.m_213846_(Component.m_237113_("§7Вы перестали вести §e" + suspect.m_7755_().getString()));
    }

    /**
     * Reads only the persistent flag, so a player can be in cuffedPlayers and still count as free
     * here, for example after onPlayerLogin cleared the flag.
     */
    public static boolean isCuffed(ServerPlayer player) {
        return player.getPersistentData().m_128471_("rm_cuffed");
    }

    /**
     * Returns null when the suspect has no record in the map.
     */
    public static UUID getCuffingOfficer(ServerPlayer suspect) {
        HandcuffManager manager = get(suspect.m_9236_());
        CuffedPlayer cuffed = manager.cuffedPlayers.get(suspect.m_20148_());
        return cuffed != null ? cuffed.officerId : null;
    }

    /**
     * Cancels every right click on a block by a cuffed player, whatever item is held, and shows
     * the message on the action bar.
     */
    @SubscribeEvent
    public static void onBlockPlace(PlayerInteractEvent.RightClickBlock event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            if (isCuffed(player)) {
                event.setCanceled(true);
                player.m_5661_(
                        Component.m_237113_("§c✖ Вы не можете ставить блоки в наручниках!"),
                        true
                );
            }
        }
    }

    /**
     * Cancels block breaking for a cuffed player.
     */
    @SubscribeEvent
    public static void onBlockBreak(BlockEvent.BreakEvent event) {
        if (event.getPlayer() instanceof ServerPlayer player) {
            if (isCuffed(player)) {
                event.setCanceled(true);
                player.m_5661_(
                        Component.m_237113_("§c✖ Вы не можете ломать блоки в наручниках!"),
                        true
                );
            }
        }
    }

    /**
     * The HandcuffKeyItem check is the only way an interaction gets through for a cuffed player in
     * this handler.
     */
    @SubscribeEvent
    public static void onPlayerInteract(PlayerInteractEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        if (!isCuffed(player)) return;

        // The key stays usable so the cuffs can still be removed
        if (event.getItemStack().m_41720_() instanceof HandcuffKeyItem) {
            return;
        }

        event.setCanceled(true);
        player.m_5661_(
                Component.m_237113_("§c✖ Вы не можете использовать предметы в наручниках!"),
                true
        );
    }

    /**
     * Cancels right clicks on air for a cuffed player.
     */
    @SubscribeEvent
    public static void onRightClickEmpty(PlayerInteractEvent.RightClickEmpty event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            if (isCuffed(player)) {
                event.setCanceled(true);
                player.m_5661_(
                        Component.m_237113_("§c✖ Вы не можете использовать предметы в наручниках!"),
                        true
                );
            }
        }
    }

    /**
     * Cancels entity interaction when the clicking player is the cuffed one; the officer's click
     * on a suspect is handled in onPlayerInteractEntity.
     */
    @SubscribeEvent
    public static void onRightClickEntity(PlayerInteractEvent.EntityInteract event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            if (isCuffed(player)) {
                event.setCanceled(true);
                player.m_5661_(
                        Component.m_237113_("§c✖ Вы не можете взаимодействовать в наручниках!"),
                        true
                );
            }
        }
    }

    /**
     * Runs once per tick per server player, in the END phase only. Cuff enforcement depends on the
     * flag, while the lead logic depends only on followingRelations.
     */
    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        if (!(event.player instanceof ServerPlayer player)) return;

        HandcuffManager manager = get(player.m_9236_());

        if (isCuffed(player)) {
            // Example: a cuffed player scrolls to slot 4 holding a sword; slot 4 is not 0 and the
            // sword is not handcuffs, so the selection snaps back to 0 with a message. A selected
            // slot holding handcuffs is left as it is.
            if (player.m_150109_().f_35977_ != 0 && !(player.m_21205_().m_41720_() instanceof HandcuffsItem)) {
                player.m_150109_().f_35977_ = 0;
                player.m_5661_(Component.m_237113_("§c✖ Нельзя менять предмет в наручниках!"), true);
            }

            ItemStack mainHand = player.m_21205_();
            if (!(mainHand.m_41720_() instanceof HandcuffsItem) &&
                    !(mainHand.m_41720_() instanceof HandcuffKeyItem)) {
                // This runs after the reset, so when the main hand holds neither handcuffs nor the
                // key, the first hotbar index holding handcuffs replaces 0.
                for (int i = 0; i < Inventory.m_36059_(); i++) {
                    ItemStack stack = player.m_150109_().m_8020_(i);
                    if (stack.m_41720_() instanceof HandcuffsItem) {
                        player.m_150109_().f_35977_ = i;
                        break;
                    }
                }
            }

            // Restores any of the four effects that is no longer present, with the same duration
            // and amplifiers as cuffSuspect, so removing one does not free the player for more
            // than a tick.
            if (!player.m_21023_(MobEffects.f_19597_)) {
                player.m_7292_(new MobEffectInstance(MobEffects.f_19597_, Integer.MAX_VALUE, 10, false, false, false));
            }
            if (!player.m_21023_(MobEffects.f_19603_)) {
                player.m_7292_(new MobEffectInstance(MobEffects.f_19603_, Integer.MAX_VALUE, 250, false, false, false));
            }
            if (!player.m_21023_(MobEffects.f_19613_)) {
                player.m_7292_(new MobEffectInstance(MobEffects.f_19613_, Integer.MAX_VALUE, 10, false, false, false));
            }
            if (!player.m_21023_(MobEffects.f_19599_)) {
                player.m_7292_(new MobEffectInstance(MobEffects.f_19599_, Integer.MAX_VALUE, 10, false, false, false));
            }
        }

        // The officer is looked up by UUID from the whole player list each tick.
        if (manager.followingRelations.containsKey(player.m_20148_())) {
            UUID officerId = manager.followingRelations.get(player.m_20148_());
            ServerPlayer officer = player.m_20194_().m_6846_().m_11259_(officerId);

            // An officer who is offline, in another level, or for whom m_6084_ is false, ends the
            // lead here. The relation, the flag and isFollowing are all reset in this tick.
            if (officer != null && officer.m_6084_() && officer.m_9236_() == player.m_9236_()) {
                double distance = player.m_20270_(officer);

                // Example: the officer is 12 blocks away, which is more than 10, so the suspect is
                // moved to the officer's exact coordinates and warned.
                if (distance > TELEPORT_DISTANCE) {
                    player.m_6021_(officer.m_20185_(), officer.m_20186_(), officer.m_20189_());
                    player.m_213846_(Component.m_237113_("§c⚠ Не отставайте!"));
                } else if (distance > FOLLOW_DISTANCE) {
                    Vec3 direction = officer.m_20182_().m_82546_(player.m_20182_()).m_82541_().m_82490_(0.3);
                    player.m_20334_(direction.f_82479_, player.m_20184_().f_82480_, direction.f_82481_);
                    player.f_19864_ = true;
                }

                // When the officer moves upward and m_20096_ holds for the suspect, the officer's
                // vertical speed is copied. Example: officer vertical 0.42 gives the suspect 0.42
                // while its horizontal parts stay, so the suspect can follow onto higher ground
                // despite the jump block.
                if (officer.m_20184_().f_82480_ > 0.0 && player.m_20096_()) {
                    player.m_20334_(player.m_20184_().f_82479_, officer.m_20184_().f_82480_, player.m_20184_().f_82481_);
                    player.f_19864_ = true;
                }

                // Turn the suspect to face the officer
                Vec3 lookVec = officer.m_146892_().m_82546_(player.m_146892_());
                // Yaw is atan2(-dx, dz) in degrees. Example: officer straight along +x, with dx =
                // 1 and dz = 0, gives atan2(-1, 0) = -90.
                float yaw = (float)Math.toDegrees(Math.atan2(-lookVec.f_82479_, lookVec.f_82481_));
                // Pitch is atan2(-dy, horizontal distance) in degrees. Example: officer one block
                // higher at one block horizontal distance gives atan2(-1, 1) = -45, tilting the
                // view up.
                float pitch = (float)Math.toDegrees(Math.atan2(-lookVec.f_82480_, Math.sqrt(lookVec.f_82479_ * lookVec.f_82479_ + lookVec.f_82481_ * lookVec.f_82481_)));
                player.m_146922_(yaw);
                player.m_146926_(pitch);
            } else {
                manager.followingRelations.remove(player.m_20148_());
                player.getPersistentData().m_128473_("rm_following_officer");
                CuffedPlayer cuffed = manager.cuffedPlayers.get(player.m_20148_());
                if (cuffed != null) {
                    cuffed.isFollowing = false;
                }
                manager.m_77762_();
                player.m_213846_(Component.m_237113_("§cВас перестали вести"));
            }
        }
    }

    /**
     * Calls m_6021_ with the player's own coordinates and passes a vertical factor of 0.0 to
     * m_82542_ on the velocity, then plays a quieter sound at volume 0.5 and shows a message.
     */
    @SubscribeEvent
    public static void onPlayerJump(LivingEvent.LivingJumpEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            if (isCuffed(player)) {
                player.m_6021_(player.m_20185_(), player.m_20186_(), player.m_20189_());
                player.m_20256_(player.m_20184_().m_82542_(1.0, 0.0, 1.0));
                player.m_9236_().m_5594_(null, player.m_20183_(),
                        SoundEvents.f_11744_, SoundSource.PLAYERS, 0.5f, 1.0f);
                player.m_5661_(Component.m_237113_("§c✖ Вы не можете прыгать в наручниках!"), true);
            }
        }
    }

    /**
     * An officer leads or releases their own suspect with an empty main hand; any other case
     * returns without cancelling, so other handlers still see the event.
     */
    @SubscribeEvent
    public static void onPlayerInteractEntity(PlayerInteractEvent.EntityInteract event) {
        // Client-side events are ignored so the toggle runs once, on the server.
        if (event.getLevel().f_46443_) return;

        if (event.getEntity() instanceof ServerPlayer officer) {
            if (!(event.getTarget() instanceof ServerPlayer suspect)) return;

            // Only the main-hand event is handled; with the off-hand event also passing, one click
            // would toggle twice.
            if (!event.getHand().equals(InteractionHand.MAIN_HAND)) return;

            ItemStack stack = officer.m_21205_();
            if (!stack.m_41619_()) return;

            HandcuffManager manager = get(officer.m_9236_());
            CuffedPlayer cuffed = manager.cuffedPlayers.get(suspect.m_20148_());

            // Cancels only when a toggle happened, so right clicks on players who were not cuffed
            // by this officer go on as usual.
            if (cuffed != null && cuffed.officerId.equals(officer.m_20148_())) {
                if (cuffed.isFollowing) {
                    stopFollowing(officer, suspect);
                } else {
                    startFollowing(officer, suspect);
                }
                event.setCanceled(true);
            }
        }
    }


    /**
     * A cuffed player who leaves is treated as escaping: a pending jail file is written and every
     * trace of the cuffs is removed before they go.
     */
    @SubscribeEvent
    public static void onPlayerLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;

        HandcuffManager manager = get(player.m_9236_());

        if (isCuffed(player)) {
            // Taken from followingRelations, so the officer is only told when the suspect was
            // being led at logout; the cuffing record's officer is used only for the log line.
            UUID officerId = manager.followingRelations.get(player.m_20148_());
            CuffedPlayer cuffed = manager.cuffedPlayers.get(player.m_20148_());

            RussianMoneyMod.LOGGER.info("Игрок {} вышел в наручниках. Офицер: {}",
                    player.m_7755_().getString(),
                    cuffed != null ? cuffed.officerId : "неизвестно");

            WantedSystem wanted = WantedSystem.get(player.m_9236_());

            // Jail time is 20 minutes, or 40 with a matching reason when WantedSystem lists the
            // player as wanted.
            int baseMinutes = 20;
            String reason = "Побег из под стражи";

            if (wanted.isWanted(player.m_20148_())) {
                baseMinutes = 40;
                reason = "Побег из под стражи (розыск)";
            }

            if (officerId != null) {
                ServerPlayer officer = player.m_20194_().m_6846_().m_11259_(officerId);
                if (officer != null) {
                    officer.m_213846_(Component.m_237113_(""));
                    officer.m_213846_(Component.m_237113_("\u00a7c\u00a7l\u2554\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2557"));
                    officer.m_213846_(Component.m_237113_("§c§l║     ПОБЕГ ИЗ ПОД СТРАЖИ   ║"));
                    officer.m_213846_(Component.m_237113_("\u00a7c\u00a7l\u255a\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u255d"));
                    officer.m_213846_(Component.m_237113_(" §fЗадержанный §e" + player.m_7755_().getString() + " §fвышел!"));
                    officer.m_213846_(Component.m_237113_(" §fПри заходе получит: §c" + baseMinutes + " мин"));
                    officer.m_213846_(Component.m_237113_(""));

                    officer.m_5661_(Component.m_237113_("§c§l⚠ ЗАДЕРЖАННЫЙ ВЫШЕЛ! ⚠"), true);
                }
            }

            // The file is written before the state is cleared; a failed write is only logged
            // inside savePendingJail, and the cleanup below still runs.
            savePendingJail(player, baseMinutes, reason);

            player.m_21195_(MobEffects.f_19597_);
            player.m_21195_(MobEffects.f_19603_);
            player.m_21195_(MobEffects.f_19613_);
            player.m_21195_(MobEffects.f_19599_);
            player.getPersistentData().m_128473_("rm_cuffed");
            player.getPersistentData().m_128473_("rm_can_interact");
            player.getPersistentData().m_128473_("rm_following_officer");

            // Both map entries are dropped, so a rejoin does not restore cuffs or a lead.
            manager.cuffedPlayers.remove(player.m_20148_());
            manager.followingRelations.remove(player.m_20148_());
            manager.m_77762_();

            RussianMoneyMod.LOGGER.info("Игрок {} вышел в наручниках, сохранены данные для тюрьмы: {} мин",
                    player.m_7755_().getString(), baseMinutes);
        }
    }

    /**
     * Writes one NBT file per player under the game directory, in
     * russianmoneymod/pending_jail/<uuid>.dat, holding name, cell id, minutes, reason and a fixed
     * jailedBy value. A second write for the same UUID replaces the file.
     */
    private static void savePendingJail(ServerPlayer player, int minutes, String reason) {
        try {
            Path modDir = FMLPaths.GAMEDIR.get()
                    .resolve("russianmoneymod")
                    .resolve("pending_jail");

            Files.createDirectories(modDir);

            Path file = modDir.resolve(player.m_20148_().toString() + ".dat");

            CompoundTag data = new CompoundTag();
            data.m_128359_("playerName", player.m_7755_().getString());

            JailSystem jail = JailSystem.get(player.m_9236_());
            // When getBestCell returns null the cell id falls back to "cell_1".
            JailSystem.JailCell cell = jail.getBestCell();
            String cellId = cell != null ? cell.id : "cell_1";
            data.m_128359_("cellId", cellId);

            data.m_128405_("minutes", minutes);
            data.m_128359_("reason", reason);
            data.m_128359_("jailedBy", "Система");

            NbtIo.m_128944_(data, file.toFile());

            RussianMoneyMod.LOGGER.info("Сохранены данные о тюрьме для {}: {} мин",
                    player.m_20148_(), minutes);

        } catch (Exception e) {
            RussianMoneyMod.LOGGER.error("Ошибка сохранения данных о тюрьме: {}", e.getMessage());
        }
    }

    /**
     * Returns the tag written by savePendingJail, or null when the file does not exist or reading
     * fails.
     */
    public static CompoundTag loadPendingJail(UUID playerUUID) {
        try {
            Path modDir = FMLPaths.GAMEDIR.get()
                    .resolve("russianmoneymod")
                    .resolve("pending_jail");

            Path file = modDir.resolve(playerUUID.toString() + ".dat");

            if (!Files.exists(file)) {
                return null;
            }

            return NbtIo.m_128937_(file.toFile());

        } catch (Exception e) {
            RussianMoneyMod.LOGGER.error("Ошибка загрузки данных о тюрьме: {}", e.getMessage());
            return null;
        }
    }

    /**
     * Removes the pending file; a missing file is not an error, and other failures are only
     * logged.
     */
    public static void deletePendingJail(UUID playerUUID) {
        try {
            Path modDir = FMLPaths.GAMEDIR.get()
                    .resolve("russianmoneymod")
                    .resolve("pending_jail");

            Path file = modDir.resolve(playerUUID.toString() + ".dat");
            Files.deleteIfExists(file);

        } catch (Exception e) {
            RussianMoneyMod.LOGGER.error("Ошибка удаления pending-файла: {}", e.getMessage());
        }
    }

    /**
     * Whenever the flag is present at join, flags and effects are cleared; the maps are not
     * touched here.
     */
    @SubscribeEvent
    public static void onPlayerLogin(PlayerEvent.PlayerLoggedInEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;

        if (player.getPersistentData().m_128441_("rm_cuffed")) {
            player.getPersistentData().m_128473_("rm_cuffed");
            player.getPersistentData().m_128473_("rm_can_interact");
            player.getPersistentData().m_128473_("rm_following_officer");

            player.m_21195_(MobEffects.f_19597_);
            player.m_21195_(MobEffects.f_19603_);
            player.m_21195_(MobEffects.f_19613_);
            player.m_21195_(MobEffects.f_19599_);

            RussianMoneyMod.LOGGER.info("Очищены данные наручников при входе для {}", player.m_7755_().getString());
        }
    }

    /**
     * Death, respawn and dimension change all go through releaseSuspect, which also notifies a
     * leading officer.
     */
    @SubscribeEvent
    public static void onPlayerDeath(LivingDeathEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            if (isCuffed(player)) {
                releaseSuspect(player);
                RussianMoneyMod.LOGGER.info("Наручники сняты с {} (смерть)", player.m_7755_().getString());
            }
        }
    }

    /**
     * Besides the release, the player is told why the cuffs came off.
     */
    @SubscribeEvent
    public static void onPlayerChangeDimension(PlayerEvent.PlayerChangedDimensionEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            if (isCuffed(player)) {
                releaseSuspect(player);
                player.m_213846_(Component.m_237113_("§cНаручники сняты из-за смены измерения"));
                RussianMoneyMod.LOGGER.info("Наручники сняты с {} (смена измерения)", player.m_7755_().getString());
            }
        }
    }

    /**
     * The flag travels in persistent data, so this handler releases a player whose flag remains
     * after respawn.
     */
    @SubscribeEvent
    public static void onPlayerRespawn(PlayerEvent.PlayerRespawnEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            if (isCuffed(player)) {
                releaseSuspect(player);
                RussianMoneyMod.LOGGER.info("Наручники сняты с {} (возрождение)", player.m_7755_().getString());
            }
        }
    }

    /**
     * Stores records under "cuffed" as suspect UUID string to a tag with "officer" and
     * "following", and the lead map under "following" as suspect UUID string to officer UUID
     * string; load reads the same keys.
     */
    @Override
    public @NotNull CompoundTag m_7176_(CompoundTag nbt) {
        CompoundTag cuffedTag = new CompoundTag();
        for (Map.Entry<UUID, CuffedPlayer> entry : cuffedPlayers.entrySet()) {
            CompoundTag playerTag = new CompoundTag();
            playerTag.m_128359_("officer", entry.getValue().officerId.toString());
            playerTag.m_128379_("following", entry.getValue().isFollowing);
            cuffedTag.m_128365_(entry.getKey().toString(), playerTag);
        }
        nbt.m_128365_("cuffed", cuffedTag);

        CompoundTag followingTag = new CompoundTag();
        for (Map.Entry<UUID, UUID> entry : followingRelations.entrySet()) {
            followingTag.m_128359_(entry.getKey().toString(), entry.getValue().toString());
        }
        nbt.m_128365_("following", followingTag);

        return nbt;
    }

    /**
     * Clears both maps first so loading replaces state instead of merging. A record whose key or
     * officer string is not a valid UUID is logged and skipped, and the others still load.
     */
    public void load(CompoundTag nbt) {
        cuffedPlayers.clear();
        followingRelations.clear();

        if (nbt.m_128441_("cuffed")) {
            CompoundTag cuffedTag = nbt.m_128469_("cuffed");
            for (String key : cuffedTag.m_128431_()) {
                try {
                    CompoundTag playerTag = cuffedTag.m_128469_(key);
                    UUID suspectId = UUID.fromString(key);
                    UUID officerId = UUID.fromString(playerTag.m_128461_("officer"));
                    CuffedPlayer cuffed = new CuffedPlayer(suspectId, officerId);
                    cuffed.isFollowing = playerTag.m_128471_("following");
                    cuffedPlayers.put(suspectId, cuffed);
                } catch (Exception e) {
                    RussianMoneyMod.LOGGER.error("Ошибка загрузки наручников: {}", e.getMessage());
                }
            }
        }

        if (nbt.m_128441_("following")) {
            CompoundTag followingTag = nbt.m_128469_("following");
            for (String key : followingTag.m_128431_()) {
                try {
                    UUID suspectId = UUID.fromString(key);
                    UUID officerId = UUID.fromString(followingTag.m_128461_(key));
                    followingRelations.put(suspectId, officerId);
                } catch (Exception e) {
                }
            }
        }
    }
}
