package com.cyravik.russianmoneymod.police;

import com.cyravik.russianmoneymod.RussianMoneyMod;
import com.cyravik.russianmoneymod.economy.EconomyUtils;
import com.cyravik.russianmoneymod.entity.ModEntities;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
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
import net.minecraft.world.level.Level;

/**
 * Начальник полиции — неуязвимый NPC (1000 HP)
 */
public class PoliceNPC extends Villager {

    /**
     * Entity tag that initializeNPC adds each time it runs.
     */
    private static final String NPC_TAG = "russianmoney_police_chief";
    /**
     * Boolean key in each player's persistent data. A shift start sets it, a shift end clears it,
     * and isOnDuty reads it.
     */
    private static final String ON_DUTY_TAG = "rm_police_on_duty";

    public PoliceNPC(EntityType<? extends Villager> type, Level level) {
        super(type, level);
        this.m_21530_();
    }

    /**
     * Constructor used by spawn(). It always uses the registered POLICE_NPC type and passes the
     * coordinates to m_6034_ before the entity is added to a level.
     */
    public PoliceNPC(Level level, double x, double y, double z) {
        super(ModEntities.POLICE_NPC.get(), level);
        this.m_6034_(x, y, z);
        this.m_21530_();
    }

    /**
     * Registers goals at priorities 0 to 2 only. None of them walks the NPC anywhere, in line with
     * the zero movement attribute.
     */
    @Override
    protected void m_8099_() {
        this.f_21345_.m_25352_(0, new FloatGoal(this));
        this.f_21345_.m_25352_(1, new LookAtPlayerGoal(this, Player.class, 8.0F));
        this.f_21345_.m_25352_(2, new RandomLookAroundGoal(this));
    }

    /**
     * Attribute set for this entity type. It starts from the Mob defaults and overrides three
     * values.
     */
    public static AttributeSupplier.Builder m_35503_() {
        return Mob.m_21552_()
                .m_22268_(Attributes.f_22276_, 1000.0)  // 1000 HP
                .m_22268_(Attributes.f_22279_, 0.0)     // Не двигается
                .m_22268_(Attributes.f_22278_, 1.0);    // Без отбрасывания
    }

    /**
     * Initialization runs here and again in m_7378_. Name, profession and gear are reapplied from
     * fixed values rather than taken from saved state.
     */
    @Override
    public void onAddedToWorld() {
        super.onAddedToWorld();
        initializeNPC();
    }

    /**
     * Replaces the name, villager data, invulnerability and all five equipment slots with fixed
     * values. Gear changed while the NPC is in the world does not survive the next call.
     */
    private void initializeNPC() {
        // Имя начальника полиции
        this.m_6593_(Component.m_237113_("§9§lНАЧАЛЬНИК ПОЛИЦИИ"));
        this.m_20340_(true);

        // Type and profession are reset at level 1 on every initialization.
        this.m_34375_(new VillagerData(VillagerType.f_35821_, VillagerProfession.f_35585_, 1));

        // Тег NPC
        this.m_20049_(NPC_TAG);
        // m_7380_ writes the same two keys into the save tag.
        this.getPersistentData().m_128379_("isPoliceChief", true);
        this.getPersistentData().m_128359_("npcType", "police_chief");

        // Неуязвим
        this.m_20331_(true);

        // Полицейская экипировка
        this.m_8061_(EquipmentSlot.HEAD, new ItemStack(Items.f_42472_));
        this.m_8061_(EquipmentSlot.CHEST, new ItemStack(Items.f_42473_));
        this.m_8061_(EquipmentSlot.LEGS, new ItemStack(Items.f_42474_));
        this.m_8061_(EquipmentSlot.FEET, new ItemStack(Items.f_42475_));
        this.m_8061_(EquipmentSlot.MAINHAND, new ItemStack(Items.f_42383_));
    }

    @Override
    public void m_8119_() {
        super.m_8119_();

        // The block below casts the level to ServerLevel, so it must stay inside this check.
        if (!this.m_9236_().f_46443_) {
            // Puts invulnerability back whenever something has switched it off.
            if (!this.m_20147_()) {
                this.m_20331_(true);
            }

            // Writes the base movement value back to 0 only when it differs, so the NPC stays in
            // place.
            if (this.m_21051_(Attributes.f_22279_).m_22115_() != 0.0) {
                this.m_21051_(Attributes.f_22279_).m_22100_(0.0);
            }

            // Частицы
            if (this.f_19796_.m_188503_(200) == 0) {
                ((ServerLevel)this.m_9236_()).m_8767_(ParticleTypes.f_123810_,
                        this.m_20185_(), this.m_20186_() + 2.0, this.m_20189_(),
                        5, 0.5, 0.5, 0.5, 0.1);
            }
        }
    }

    /**
     * Непробиваемость - НИКТО не может убить
     */
    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        // The warning goes only to player sources. The return value is false for every source
        // either way.
        if (!this.m_9236_().f_46443_) {
            if (source.m_7639_() instanceof Player player) {
                player.m_213846_(Component.m_237113_("§c✖ Нельзя атаковать начальника полиции!")
                        );
            }
        }
        return false; // ВСЕГДА НЕУЯЗВИМ
    }

    @Override
    public InteractionResult m_6071_(Player player, InteractionHand hand) {
        // Non-player interactors and the client side skip straight to SUCCESS.
        if (!this.m_9236_().f_46443_ && player instanceof ServerPlayer sp) {

            PoliceRankManager ranks = PoliceRankManager.get(this.m_9236_());
            PoliceRankManager.PoliceOfficer officer = ranks.getOfficer(sp.m_20148_());

            // A player without an officer record only gets the refusal banner and sound. None of
            // their persistent data is changed.
            if (officer == null) {
                sp.m_213846_(Component.m_237113_(""));
                sp.m_213846_(Component.m_237113_("\u00a79\u00a7l\u2554\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2557"));
                sp.m_213846_(Component.m_237113_("\u00a79\u00a7l\u2551   \u041d\u0410\u0427\u0410\u041b\u042c\u041d\u0418\u041a \u041f\u041e\u041b\u0418\u0426\u0418\u0418       \u2551"));
                sp.m_213846_(Component.m_237113_("\u00a79\u00a7l\u255a\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u255d"));
                sp.m_213846_(Component.m_237113_(" §fЗдравствуйте!"));
                sp.m_213846_(Component.m_237113_(" §fВы не служите в полиции."));
                sp.m_213846_(Component.m_237113_(" §cДля вступления нужно приглашение администратора."));
                sp.m_213846_(Component.m_237113_(""));

                this.m_9236_().m_5594_(null, this.m_20183_(),
                        SoundEvents.f_12507_, SoundSource.PLAYERS, 1.0f, 1.0f);

            } else {
                // The same interaction toggles the shift. It starts one when the flag is false and
                // ends it otherwise.
                boolean onDuty = sp.getPersistentData().m_128471_(ON_DUTY_TAG);

                if (!onDuty) {
                    // Начинает смену
                    sp.getPersistentData().m_128379_(ON_DUTY_TAG, true);
                    // Counters are reset when a shift starts, not when it ends. The last shift's
                    // totals stay in the player data until the next shift begins.
                    sp.getPersistentData().m_128405_("rm_police_shift_arrests", 0);
                    sp.getPersistentData().m_128405_("rm_police_shift_earned", 0);
                    sp.getPersistentData().m_128356_("rm_police_shift_start", System.currentTimeMillis());

                    // The inventory is stored before the police gear is equipped. restoreInventory
                    // at shift end uses that stored copy.
                    PoliceGearStorage.storeInventory(sp);
                    PoliceGearStorage.equipPoliceGear(sp);

                    sp.m_213846_(Component.m_237113_(""));
                    sp.m_213846_(Component.m_237113_("\u00a79\u00a7l\u2554\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2557"));
                    sp.m_213846_(Component.m_237113_("\u00a79\u00a7l\u2551     \u0421\u041c\u0415\u041d\u0410 \u041d\u0410\u0427\u0410\u041b\u0410\u0421\u042c!       \u2551"));
                    sp.m_213846_(Component.m_237113_("\u00a79\u00a7l\u255a\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u255d"));
                    sp.m_213846_(Component.m_237113_(" §fРанг: " + officer.rank.getDisplayName()));
                    sp.m_213846_(Component.m_237113_(""));

                    this.m_9236_().m_5594_(null, this.m_20183_(),
                            SoundEvents.f_12509_, SoundSource.PLAYERS, 1.0f, 1.0f);

                    // Частицы
                    for (int i = 0; i < 10; i++) {
                        ((ServerLevel)this.m_9236_()).m_8767_(ParticleTypes.f_123748_,
                                this.m_20185_(), this.m_20186_() + 2.0, this.m_20189_(),
                                1, 0.5, 0.5, 0.5, 0.1);
                    }

                } else {
                    // Заканчивает смену
                    long shiftStart = sp.getPersistentData().m_128454_("rm_police_shift_start");
                    // Elapsed wall-clock milliseconds since the shift started.
                    long shiftTime = System.currentTimeMillis() - shiftStart;
                    // Integer division floors to whole minutes. 150000 ms gives 2, and any shift
                    // under 60000 ms reports 0.
                    long minutesWorked = shiftTime / 60000;

                    // The flag is cleared before the payout and the inventory restore.
                    sp.getPersistentData().m_128379_(ON_DUTY_TAG, false);

                    int arrests = sp.getPersistentData().m_128451_("rm_police_shift_arrests");
                    int earned = sp.getPersistentData().m_128451_("rm_police_shift_earned");

                    // Only positive earnings are deposited. A total of 0 is shown but nothing is
                    // paid.
                    if (earned > 0) {
                        EconomyUtils.depositToBank(sp, earned);
                    }

                    // Runs after the payout and brings back the copy stored at shift start.
                    PoliceGearStorage.restoreInventory(sp);

                    sp.m_213846_(Component.m_237113_(""));
                    sp.m_213846_(Component.m_237113_("\u00a79\u00a7l\u2554\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2557"));
                    sp.m_213846_(Component.m_237113_("\u00a79\u00a7l\u2551     \u0421\u041c\u0415\u041d\u0410 \u0417\u0410\u0412\u0415\u0420\u0428\u0415\u041d\u0410!      \u2551"));
                    sp.m_213846_(Component.m_237113_("\u00a79\u00a7l\u255a\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u255d"));
                    sp.m_213846_(Component.m_237113_(" §fОтработано: §e" + minutesWorked + " мин"));
                    sp.m_213846_(Component.m_237113_(" §fАрестов: §e" + arrests));
                    sp.m_213846_(Component.m_237113_(" §fЗаработано: §a" + earned + "₽"));
                    sp.m_213846_(Component.m_237113_(""));

                    this.m_9236_().m_5594_(null, this.m_20183_(),
                            SoundEvents.f_12275_, SoundSource.PLAYERS, 1.0f, 1.0f);

                    // Частицы
                    for (int i = 0; i < 20; i++) {
                        ((ServerLevel)this.m_9236_()).m_8767_(ParticleTypes.f_123815_,
                                this.m_20185_() + (this.f_19796_.m_188500_() - 0.5) * 2.0,
                                this.m_20186_() + 1.0,
                                this.m_20189_() + (this.f_19796_.m_188500_() - 0.5) * 2.0,
                                1, 0.0, 0.1, 0.0, 0.1);
                    }
                }
            }
        }

        // SUCCESS is returned on both sides and for every player, including refused ones.
        return InteractionResult.SUCCESS;
    }

    @Override
    public void m_7380_(CompoundTag tag) {
        // Adds the identity keys and the current x, y, z as doubles on top of the Villager data.
        super.m_7380_(tag);
        tag.m_128379_("isPoliceChief", true);
        tag.m_128359_("npcType", "police_chief");
        tag.m_128347_("spawnX", this.m_20185_());
        tag.m_128347_("spawnY", this.m_20186_());
        tag.m_128347_("spawnZ", this.m_20189_());
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        // Called after super so the fixed name, data and gear replace whatever the tag restored.
        initializeNPC();
    }

    // === СТАТИЧЕСКИЕ МЕТОДЫ ===

    public static boolean isOnDuty(ServerPlayer player) {
        // Reads the flag that interaction with the NPC toggles.
        return player.getPersistentData().m_128471_(ON_DUTY_TAG);
    }

    /**
     * Never checks for an existing NPC, so every call adds another one.
     */
    public static void spawn(ServerLevel level, double x, double y, double z) {
        PoliceNPC npc = new PoliceNPC(level, x, y, z);
        level.m_7967_(npc);

        level.m_5594_(null, BlockPos.m_274561_(x, y, z),
                SoundEvents.f_11669_, SoundSource.PLAYERS, 1.0f, 1.0f);

        for (int i = 0; i < 30; i++) {
            level.m_8767_(ParticleTypes.f_123815_,
                    x + (level.f_46441_.m_188500_() - 0.5) * 3.0,
                    y + level.f_46441_.m_188500_() * 3.0,
                    z + (level.f_46441_.m_188500_() - 0.5) * 3.0,
                    1, 0.0, 0.1, 0.0, 0.1);
        }

        RussianMoneyMod.LOGGER.info("Начальник полиции заспавнен на {} {} {}", x, y, z);
    }
}
