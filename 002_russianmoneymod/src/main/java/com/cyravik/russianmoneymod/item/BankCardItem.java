/*
 * Defines a bank card item whose identity is kept in the stack's tag as an owner UUID, a validity
 * flag, an optional account id and a card number. setOwner and setAccountId both set the validity
 * flag, but isValidCard also requires the owner key, so a card given only an account id still
 * counts as inactive. The use handler checks the stored owner against the holder, then looks the
 * account up in BankSystem by that owner UUID rather than by the stored account id. The tooltip
 * and the glint both branch on isValidCard, and reading the card number creates and stores one if
 * the card has none.
 */
package com.cyravik.russianmoneymod.item;

import com.cyravik.russianmoneymod.bank.BankAccount;
import com.cyravik.russianmoneymod.bank.BankSystem;

import java.util.List;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

public class BankCardItem extends Item {

    /**
     * Tag keys shared by every accessor below; renaming one leaves the data already stored on
     * existing cards under the old key, where nothing here reads it.
     */
    private static final String OWNER_TAG = "OwnerUUID";
    private static final String ACCOUNT_ID_TAG = "AccountId";
    private static final String CARD_NUMBER_TAG = "CardNumber";
    private static final String VALID_TAG = "IsValid";

    public BankCardItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);

        // All checks and messages run only when the level's f_46443_ flag is false and the holder
        // is a ServerPlayer; otherwise the stack is returned with no message.
        if (!level.f_46443_ && player instanceof ServerPlayer serverPlayer) {
            UUID owner = getOwner(stack);

            // На карте не записан владелец
            if (owner == null) {
                player.m_213846_(
                        net.minecraft.network.chat.Component.m_237113_("§cКарта повреждена. Обратитесь к администратору.")
                );
                return InteractionResultHolder.m_19100_(stack);
            }

            // Проверка что карта принадлежит именно этому игроку
            if (!owner.equals(player.m_20148_())) {
                player.m_213846_(
                        net.minecraft.network.chat.Component.m_237113_("§cЭта карта принадлежит другому игроку!")
                );
                return InteractionResultHolder.m_19100_(stack);
            }

            // The account is found by the owner UUID read from the card, so the AccountId tag
            // plays no part in the lookup; a null result gets the not-found message instead of the
            // balance.
            BankAccount account = BankSystem.get(serverPlayer.m_9236_())
                    .getAccount(owner);

            if (account != null) {
                long balance = account.getBalance();
                player.m_213846_(
                        net.minecraft.network.chat.Component.m_237113_("§6=== Банковская карта ===")
                );
                // getCardNumber may write a freshly generated number into the card here if it had
                // none yet.
                player.m_213846_(
                        net.minecraft.network.chat.Component.m_237113_("§fКарта №: §e" + getCardNumber(stack))
                );
                player.m_213846_(
                        net.minecraft.network.chat.Component.m_237113_("§fСчет: §e" + account.getAccountNumber())
                );
                player.m_213846_(
                        net.minecraft.network.chat.Component.m_237113_("§fБаланс: §a" + balance + "₽")
                );
            } else {
                player.m_213846_(
                        net.minecraft.network.chat.Component.m_237113_("§cВаш банковский счет не найден!")
                );
            }
        }

        return InteractionResultHolder.m_19092_(stack, level.f_46443_);
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
        // The inactive branch is taken whenever any of the checks in isValidCard fails, including
        // a flag stored as false or a card that has an account id but no owner.
        if (!isValidCard(stack)) {
            // Сообщение для невалидных карт
            tooltip.add(Component.m_237113_(""));
            tooltip.add(Component.m_237113_("§c§l⚠ НЕАКТИВНАЯ КАРТА"));
            tooltip.add(Component.m_237113_("§7Эта карта не работает!"));
            tooltip.add(Component.m_237113_(""));
            tooltip.add(Component.m_237113_("§e┌─────────────────────┐"));
            tooltip.add(Component.m_237113_("§e│ Как получить карту: │"));
            tooltip.add(Component.m_237113_("§e├─────────────────────┤"));
            tooltip.add(Component.m_237113_("§e│ §f1. Создайте счет:  §e│"));
            tooltip.add(Component.m_237113_("§e│ §a/createaccount     §e│"));
            tooltip.add(Component.m_237113_("§e├─────────────────────┤"));
            tooltip.add(Component.m_237113_("§e│ §f2. Получите карту: §e│"));
            tooltip.add(Component.m_237113_("§e│ §a/issuecard         §e│"));
            tooltip.add(Component.m_237113_("§e└─────────────────────┘"));
            tooltip.add(Component.m_237113_(""));
            tooltip.add(Component.m_237113_("§7Обратитесь к администратору"));
        } else {
            // Информация для валидной карты
            UUID owner = getOwner(stack);
            String cardNumber = getCardNumber(stack);
            tooltip.add(Component.m_237113_(""));
            tooltip.add(Component.m_237113_("§a§l✓ КАРТА АКТИВИРОВАНА"));
            tooltip.add(Component.m_237113_(""));
            tooltip.add(Component.m_237113_("§f┌────────────────────┐"));
            tooltip.add(Component.m_237113_("§f│ §7Номер карты:      §f│"));
            tooltip.add(Component.m_237113_("§f│ §e" + cardNumber + " §f│"));
            tooltip.add(Component.m_237113_("§f├────────────────────┤"));
            // Only the first 8 characters of the UUID string are shown, e.g. 123e4567-e89b-... is
            // displayed as ID: 123e4567...
            tooltip.add(Component.m_237113_("§f│ §7Владелец: " + (owner != null ? "§aID: " + owner.toString().substring(0, 8) + "..." : "§cНеизвестен") + " §f│"));
            tooltip.add(Component.m_237113_("§f└────────────────────┘"));
            tooltip.add(Component.m_237113_(""));
            tooltip.add(Component.m_237113_("§e§lПКМ §7чтобы проверить баланс"));
            tooltip.add(Component.m_237113_("§7Используйте в банкомате для операций"));
        }
        super.m_7373_(stack, level, tooltip, flag);
    }

    @Override
    public boolean m_5812_(ItemStack stack) {
        // Карта светится только если она валидная
        return isValidCard(stack);
    }

    /**
     * Writing the owner also sets the validity flag, so this call alone is enough for isValidCard
     * to pass.
     */
    public static void setOwner(ItemStack stack, UUID ownerId) {
        stack.m_41784_().m_128362_(OWNER_TAG, ownerId);
        stack.m_41784_().m_128379_(VALID_TAG, true);
    }

    /**
     * Returns null when the stack has no tag or no owner key, which the use handler reports as a
     * damaged card.
     */
    public static UUID getOwner(ItemStack stack) {
        if (stack.m_41782_() && stack.m_41783_().m_128441_(OWNER_TAG)) {
            return stack.m_41783_().m_128342_(OWNER_TAG);
        }
        return null;
    }

    /**
     * The flag must both exist and be true, and the owner key must exist; the owner value itself
     * is not compared with anything here.
     */
    public static boolean isValidCard(ItemStack stack) {
        // Проверяем что на карте есть владелец и она помечена как валидная
        return stack.m_41782_() &&
                stack.m_41783_().m_128441_(VALID_TAG) &&
                stack.m_41783_().m_128471_(VALID_TAG) &&
                stack.m_41783_().m_128441_(OWNER_TAG);
    }

    public static String getAccountId(ItemStack stack) {
        return stack.m_41784_().m_128461_(ACCOUNT_ID_TAG);
    }

    /**
     * Also sets the validity flag, but without an owner key the card still fails isValidCard.
     */
    public static void setAccountId(ItemStack stack, String accountId) {
        stack.m_41784_().m_128359_(ACCOUNT_ID_TAG, accountId);
        stack.m_41784_().m_128379_(VALID_TAG, true);
    }

    /**
     * Assigns the number on first read: if the key is missing, one is generated and stored under
     * CardNumber, so the tooltip and the use message then show the same number.
     */
    public static String getCardNumber(ItemStack stack) {
        CompoundTag tag = stack.m_41784_();
        if (!tag.m_128441_(CARD_NUMBER_TAG)) {
            tag.m_128359_(CARD_NUMBER_TAG, generateCardNumber());
        }
        return tag.m_128461_(CARD_NUMBER_TAG);
    }

    /**
     * Builds 16 random digits with a space after every fourth except the last: i = 3, 7 and 11 add
     * a space, i = 15 does not, giving a form like 1234 5678 9012 3456 of 19 characters.
     */
    private static String generateCardNumber() {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 16; i++) {
            sb.append((int)(Math.random() * 10));
            if ((i + 1) % 4 == 0 && i != 15) sb.append(" ");
        }
        return sb.toString();
    }
}
