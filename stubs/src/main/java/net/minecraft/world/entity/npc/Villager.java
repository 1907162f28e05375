// Stand-in for net.minecraft.world.entity.npc.Villager (Minecraft 1.21.1 / NeoForge 21.1 host, not available here): see README.md.
package net.minecraft.world.entity.npc;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

/** A villager: its VillagerData (type, profession, level) and trade experience (kept in memory only). There is no trading. */
public class Villager extends AbstractVillager {
    private VillagerData villagerData = new VillagerData(VillagerType.PLAINS, VillagerProfession.NONE, 1);
    private int villagerXp;

    public Villager(EntityType<? extends Villager> type, Level level) {
        super(type, level);
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Mob.createMobAttributes().add(Attributes.MOVEMENT_SPEED, 0.5);
    }

    /**
     * A right-click "talks" to the villager: it has no trades here, so it only shakes its head,
     * and the click is used up (the other hand and the held item are not tried).
     */
    @Override
    protected InteractionResult mobInteract(Player player, InteractionHand hand) {
        return InteractionResult.sidedSuccess(level().isClientSide());
    }

    public void setVillagerData(VillagerData data) {
        this.villagerData = data;
    }

    public void setVillagerXp(int xp) {
        this.villagerXp = xp;
    }

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        CompoundTag data = new CompoundTag();
        data.putString("type", villagerData.getType().toString());
        data.putString("profession", villagerData.getProfession().toString());
        data.putInt("level", villagerData.getLevel());
        tag.put("VillagerData", data);
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        if (tag.contains("VillagerData")) {
            CompoundTag data = tag.getCompound("VillagerData");
            villagerData = new VillagerData(VillagerType.byName(data.getString("type")),
                    VillagerProfession.byName(data.getString("profession")), data.getInt("level"));
        }
    }
}
