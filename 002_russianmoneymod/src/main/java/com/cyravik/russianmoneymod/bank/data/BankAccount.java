/*
 * Holds one player's bank account: a balance in rubles, a random display number, an active flag
 * and a timed freeze that blocks deposits and withdrawals. It round-trips through an NBT compound,
 * because the tag constructor reads exactly the keys that save writes. Renaming a key in only one
 * of the two places loses that value on reload. The freeze is stored as a flag plus an expiry in
 * epoch milliseconds, and an expired freeze reads as lifted without the fields being cleared.
 */
package com.cyravik.russianmoneymod.bank.data;

import java.util.UUID;

import net.minecraft.nbt.CompoundTag;

public class BankAccount {
    private final UUID accountId;
    private final UUID playerId;
    private long balance;
    private final String accountNumber;
    private boolean isActive;

    // Замороженность
    private boolean isFrozen = false;
    /**
     * Epoch milliseconds after which the freeze no longer applies; 0 together with isFrozen false
     * means the account is not frozen.
     */
    private long frozenUntil = 0;
    private String frozenBy = "";
    private String frozenReason = "";

    public BankAccount(UUID playerId) {
        this.accountId = UUID.randomUUID();
        this.playerId = playerId;
        this.balance = 0;
        this.accountNumber = generateAccountNumber();
        this.isActive = true;
    }

    /**
     * A malformed accountId or playerId string makes UUID.fromString throw, and the bank loader
     * catches that and skips this account.
     */
    public BankAccount(CompoundTag tag) {
        this.accountId = UUID.fromString(tag.getString("accountId"));
        this.playerId = UUID.fromString(tag.getString("playerId"));
        this.balance = tag.getLong("balance");
        this.accountNumber = tag.getString("accountNumber");
        this.isActive = tag.getBoolean("isActive");
        this.isFrozen = tag.getBoolean("isFrozen");
        this.frozenUntil = tag.getLong("frozenUntil");
        this.frozenBy = tag.getString("frozenBy");
        this.frozenReason = tag.getString("frozenReason");
    }

    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        tag.putString("accountId", accountId.toString());
        tag.putString("playerId", playerId.toString());
        tag.putLong("balance", balance);
        tag.putString("accountNumber", accountNumber);
        tag.putBoolean("isActive", isActive);
        tag.putBoolean("isFrozen", isFrozen);
        tag.putLong("frozenUntil", frozenUntil);
        tag.putString("frozenBy", frozenBy);
        tag.putString("frozenReason", frozenReason);
        return tag;
    }

    public UUID getAccountId() {
        return accountId;
    }

    public UUID getPlayerId() {
        return playerId;
    }

    public long getBalance() {
        return balance;
    }

    public String getAccountNumber() {
        return accountNumber;
    }

    public boolean isActive() {
        return isActive;
    }

    public boolean deposit(long amountRub) {
        if (isFrozen()) return false;
        if (amountRub <= 0) return false;
        // Rejects a deposit that would overflow: with a balance of Long.MAX_VALUE - 5, depositing
        // 10 fails and the balance is left unchanged.
        if (balance > Long.MAX_VALUE - amountRub) return false;
        balance += amountRub;
        return true;
    }

    public boolean withdraw(long amountRub) {
        if (isFrozen()) return false;
        // No overdraft is allowed: a balance of 100 permits withdrawing 100 but not 101.
        if (amountRub <= 0 || balance < amountRub) return false;
        balance -= amountRub;
        return true;
    }

    public void deactivate() {
        this.isActive = false;
    }

    private static String generateAccountNumber() {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 16; i++) {
            sb.append((int)(Math.random() * 10));
            // Adds a space after every fourth digit except the last, giving a 19-character string
            // such as 1234 5678 9012 3456; uniqueness is not checked.
            if ((i + 1) % 4 == 0 && i != 15) sb.append(" ");
        }
        return sb.toString();
    }

    /**
     * Установка баланса (для админ-команд)
     */
    public void setBalance(long newBalance) {
        this.balance = newBalance;
    }

    /**
     * Проверка замороженности
     */
    public boolean isFrozen() {
        // A freeze whose expiry has passed reads as unfrozen here, so deposit and withdraw work
        // again without unfreeze being called.
        return isFrozen && System.currentTimeMillis() < frozenUntil;
    }

    /**
     * Получить информацию о заморозке
     */
    public String getFrozenInfo() {
        if (!isFrozen()) return null;

        // Integer division truncates, so 90 seconds left shows as 1 min and anything under a
        // minute shows as 0.
        long minutesLeft = (frozenUntil - System.currentTimeMillis()) / (60 * 1000);
        return "§c§lЗАБЛОКИРОВАН\n" +
                "§fКем: §7" + frozenBy + "\n" +
                "§fПричина: §7" + frozenReason + "\n" +
                "§fОсталось: §c" + minutesLeft + " мин";
    }

    /**
     * Заморозить счет
     */
    public boolean freeze(String adminName, int hours, String reason) {
        this.isFrozen = true;
        // The 1000L factor makes the final multiplication a long; for example, 24 hours adds
        // 86,400,000 ms.
        this.frozenUntil = System.currentTimeMillis() + (hours * 60 * 60 * 1000L);
        this.frozenBy = adminName;
        this.frozenReason = reason;
        return true;
    }

    /**
     * Разморозить счет
     */
    public boolean unfreeze() {
        // frozenBy and frozenReason are kept, but they are no longer shown because getFrozenInfo
        // returns null once the account is unfrozen.
        this.isFrozen = false;
        this.frozenUntil = 0;
        return true;
    }
}
