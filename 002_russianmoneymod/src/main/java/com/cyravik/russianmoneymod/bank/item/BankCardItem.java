/*
 * Turns a held item into a bank card whose owner UUID, validity flag, account id and 16-digit
 * number live in the stack's tag, read and written through ItemNbtHelper. The static helpers
 * setOwner and setAccountId bind data and raise the validity flag. isValidCard, which needs both
 * that flag and an owner UUID, decides the glint, which tooltip layout is shown and whether
 * inventoryTick creates a number on the server. On use, the server checks that the holder's UUID
 * matches the stored owner, then reads the balance from BankSystem rather than from the card.
 */
package com.cyravik.russianmoneymod.bank.item;

import com.cyravik.russianmoneymod.bank.data.BankAccount;
import com.cyravik.russianmoneymod.bank.data.BankSystem;
import com.cyravik.russianmoneymod.core.util.ItemNbtHelper;

import java.util.List;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

public class BankCardItem extends Item {

    /**
     * Keys inside the stack's tag; renaming one makes cards already in a world read as missing
     * that value.
     */
    private static final String OWNER_TAG = "OwnerUUID";
    private static final String ACCOUNT_ID_TAG = "AccountId";
    private static final String CARD_NUMBER_TAG = "CardNumber";
    private static final String VALID_TAG = "IsValid";

    public BankCardItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);

        // Only the logical server checks ownership and sends messages; on the client the method
        // falls straight through to a sided success.
        if (!level.isClientSide && player instanceof ServerPlayer sp) {
            UUID owner = getOwner(stack);

            // Null means the stack has no OwnerUUID entry, so it was never bound through setOwner.
            if (owner == null) {
                player.sendSystemMessage(Component.literal("§cКарта повреждена."));
                return InteractionResultHolder.fail(stack);
            }

            // A card held by anyone other than the bound UUID is rejected here, so only the owner
            // can see the balance.
            if (!owner.equals(player.getUUID())) {
                player.sendSystemMessage(Component.literal("§cЭта карта принадлежит другому!"));
                return InteractionResultHolder.fail(stack);
            }

            // Проверяем через банк (не через карту!)
            BankAccount account = BankSystem.get(sp.level()).getAccount(owner);
            // Null when BankSystem holds no account for the owner UUID.
            if (account != null) {
                player.sendSystemMessage(Component.literal("§6=== Банковская карта ==="));
                player.sendSystemMessage(Component.literal("§fБаланс: §a" + account.getBalance() + "₽"));
            } else {
                player.sendSystemMessage(Component.literal("§cСчет не найден!"));
            }
        }

        // Also reached when the account lookup fails, so that case still returns success after the
        // error message.
        return InteractionResultHolder.sidedSuccess(stack, level.isClientSide);
    }

    @Override
    public void appendHoverText(ItemStack stack, Item.TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        // Invalid covers both a missing or false IsValid flag and a missing owner UUID.
        if (!isValidCard(stack)) {
            tooltip.add(Component.literal(""));
            tooltip.add(Component.literal("§c§l⚠ НЕАКТИВНАЯ КАРТА"));
            tooltip.add(Component.literal("§7Эта карта не работает!"));
            tooltip.add(Component.literal(""));

            // Красивая инструкция
            tooltip.add(Component.literal("§e┌─────────────────────┐"));
            tooltip.add(Component.literal("§e│ Как получить карту: │"));
            tooltip.add(Component.literal("§e├─────────────────────┤"));
            tooltip.add(Component.literal("§e│ §f1. Создайте счет:  §e│"));
            tooltip.add(Component.literal("§e│ §a/createaccount     §e│"));
            tooltip.add(Component.literal("§e├─────────────────────┤"));
            tooltip.add(Component.literal("§e│ §f2. Получите карту: §e│"));
            tooltip.add(Component.literal("§e│ §a/issuecard         §e│"));
            tooltip.add(Component.literal("§e└─────────────────────┘"));
            tooltip.add(Component.literal(""));
            tooltip.add(Component.literal("§7Обратитесь к администратору"));

        } else {
            UUID owner = getOwner(stack);
            // The number is only read here; it is generated on the server in inventoryTick.
            String cardNumber = ItemNbtHelper.getTag(stack).getString(CARD_NUMBER_TAG);

            tooltip.add(Component.literal(""));
            tooltip.add(Component.literal("§a§l✓ КАРТА АКТИВИРОВАНА"));
            tooltip.add(Component.literal(""));

            tooltip.add(Component.literal("§f┌────────────────────┐"));
            tooltip.add(Component.literal("§f│ §7Номер карты:      §f│"));
            tooltip.add(Component.literal("§f│ §e" + cardNumber + " §f│"));
            tooltip.add(Component.literal("§f├────────────────────┤"));
            // Only the first 8 characters of the UUID string are shown, e.g. 123e4567-e89b-... is
            // shown as 123e4567...
            tooltip.add(Component.literal("§f│ §7Владелец: " + (owner != null ? "§aID: " + owner.toString().substring(0, 8) + "..." : "§cНеизвестен") + " §f│"));
            tooltip.add(Component.literal("§f└────────────────────┘"));

            tooltip.add(Component.literal(""));
            tooltip.add(Component.literal("§e§lПКМ §7чтобы проверить баланс"));
            tooltip.add(Component.literal("§7Используйте в банкомате для операций"));
        }

        // Runs after the custom lines, so any lines the superclass adds appear below the card box.
        super.appendHoverText(stack, context, tooltip, flag);
    }

    @Override
    public boolean isFoil(ItemStack stack) {
        // The enchantment glint appears exactly when the stack passes isValidCard.
        return isValidCard(stack);
    }

    @Override
    public void inventoryTick(ItemStack stack, Level level, Entity entity, int slotId, boolean isSelected) {
        // Active cards get their number on the server so every client sees the same value.
        if (!level.isClientSide && isValidCard(stack)) {
            // The return value is discarded; the call writes a number only when the tag has none,
            // so later ticks keep the same number.
            getCardNumber(stack);
        }
        super.inventoryTick(stack, level, entity, slotId, isSelected);
    }

    // Методы для работы с NBT

    public static void setOwner(ItemStack stack, UUID ownerId) {
        CompoundTag tag = ItemNbtHelper.getTag(stack);
        tag.putUUID(OWNER_TAG, ownerId);
        // Binding an owner also raises the flag, so the stack passes isValidCard right after this
        // call.
        tag.putBoolean(VALID_TAG, true);
        ItemNbtHelper.saveTag(stack, tag);
    }

    public static UUID getOwner(ItemStack stack) {
        CompoundTag tag = ItemNbtHelper.getTag(stack);
        // Returns null rather than a default UUID when the key is absent; use and the tooltip both
        // handle that null.
        return tag.hasUUID(OWNER_TAG) ? tag.getUUID(OWNER_TAG) : null;
    }

    public static boolean isValidCard(ItemStack stack) {
        CompoundTag tag = ItemNbtHelper.getTag(stack);
        // The flag alone is not enough: setAccountId raises it too, but without an owner UUID the
        // card still counts as inactive.
        return tag.getBoolean(VALID_TAG) && tag.hasUUID(OWNER_TAG);
    }

    public static String getAccountId(ItemStack stack) {
        return ItemNbtHelper.getTag(stack).getString(ACCOUNT_ID_TAG);
    }

    public static void setAccountId(ItemStack stack, String accountId) {
        CompoundTag tag = ItemNbtHelper.getTag(stack);
        tag.putString(ACCOUNT_ID_TAG, accountId);
        // Marks the card valid, but isValidCard still rejects it until setOwner has stored an
        // owner.
        tag.putBoolean(VALID_TAG, true);
        ItemNbtHelper.saveTag(stack, tag);
    }

    public static String getCardNumber(ItemStack stack) {
        CompoundTag tag = ItemNbtHelper.getTag(stack);
        // The contains check makes generation happen once per stack, so the number stays stable
        // across reads and ticks.
        if (!tag.contains(CARD_NUMBER_TAG)) {
            tag.putString(CARD_NUMBER_TAG, generateCardNumber());
            ItemNbtHelper.saveTag(stack, tag);
        }
        return tag.getString(CARD_NUMBER_TAG);
    }

    private static String generateCardNumber() {
        StringBuilder sb = new StringBuilder();
        // Builds 16 digits and adds a space after the 4th, 8th and 12th (i = 3, 7, 11); i != 15
        // stops a trailing space, giving "dddd dddd dddd dddd", 19 characters.
        for (int i = 0; i < 16; i++) {
            // Math.random() * 10 lies in [0, 10), and the int cast truncates it to one digit from
            // 0 to 9.
            sb.append((int)(Math.random() * 10));
            if ((i + 1) % 4 == 0 && i != 15) sb.append(" ");
        }
        return sb.toString();
    }
}
