/*
 * Holds one player's ruble balance, a random account number and a timed freeze, and stores them in
 * a CompoundTag under the same keys that the tag constructor reads back. Deposits and withdrawals
 * accept only positive amounts and are refused while the account is frozen. A freeze lasts until a
 * wall-clock deadline, and the stored flag is read together with that deadline, so a freeze ends
 * on its own once the time has passed.
 */
package com.cyravik.russianmoneymod.bank;

import java.util.UUID;

import net.minecraft.nbt.CompoundTag;

public class BankAccount {
    private final UUID accountId;
    private final UUID playerId;
    private long balance;
    private final String accountNumber;
    private boolean isActive;

    /**
     * The flag alone does not mean frozen: isFrozen() also requires the current time to be before
     * frozenUntil, so an expired freeze needs no cleanup.
     */
    private boolean isFrozen = false;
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
     * Reads back exactly the keys written by save(), so the two must change together.
     */
    public BankAccount(CompoundTag tag) {
        this.accountId = UUID.fromString(tag.m_128461_("accountId"));
        this.playerId = UUID.fromString(tag.m_128461_("playerId"));
        this.balance = tag.m_128454_("balance");
        this.accountNumber = tag.m_128461_("accountNumber");
        this.isActive = tag.m_128471_("isActive");

        this.isFrozen = tag.m_128471_("isFrozen");
        this.frozenUntil = tag.m_128454_("frozenUntil");
        this.frozenBy = tag.m_128461_("frozenBy");
        this.frozenReason = tag.m_128461_("frozenReason");
    }

    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        tag.m_128359_("accountId", accountId.toString());
        tag.m_128359_("playerId", playerId.toString());
        tag.m_128356_("balance", balance);
        tag.m_128359_("accountNumber", accountNumber);
        tag.m_128379_("isActive", isActive);

        tag.m_128379_("isFrozen", isFrozen);
        tag.m_128356_("frozenUntil", frozenUntil);
        tag.m_128359_("frozenBy", frozenBy);
        tag.m_128359_("frozenReason", frozenReason);

        return tag;
    }

    public UUID getAccountId() { return accountId; }
    public UUID getPlayerId() { return playerId; }
    public long getBalance() { return balance; }
    public String getAccountNumber() { return accountNumber; }
    public boolean isActive() { return isActive; }

    public boolean deposit(long amountRub) {
        if (isFrozen()) return false;
        if (amountRub <= 0) return false;
        // Checks for overflow without computing the sum, which is possible because amountRub is
        // already known to be positive. For example, a balance of Long.MAX_VALUE - 5 with a
        // deposit of 10 is rejected instead of wrapping to a negative value.
        if (balance > Long.MAX_VALUE - amountRub) {
            return false;
        }
        balance += amountRub;
        return true;
    }

    public boolean withdraw(long amountRub) {
        if (isFrozen()) return false;
        // There is no overdraft: withdrawing exactly the balance leaves zero, and one ruble more
        // is rejected.
        if (amountRub <= 0 || balance < amountRub) return false;
        balance -= amountRub;
        return true;
    }

    public void deactivate() {
        this.isActive = false;
    }

    /**
     * Builds 16 random digits with a space after the 4th, 8th and 12th digit, for example "4821
     * 0937 5516 2048". The i != 15 test keeps a space off the end.
     */
    private static String generateAccountNumber() {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 16; i++) {
            sb.append((int) (Math.random() * 10));
            if ((i + 1) % 4 == 0 && i != 15) {
                sb.append(" ");
            }
        }
        return sb.toString();
    }

    /**
     * Skips the positivity, overflow and freeze checks that deposit and withdraw apply, so any
     * value is stored as given.
     */
    public void setBalance(long newBalance) {
        this.balance = newBalance;
    }

    public boolean isFrozen() {
        return isFrozen && System.currentTimeMillis() < frozenUntil;
    }

    public String getFrozenInfo() {
        if (!isFrozen()) return null;

        // Integer division rounds down, so 90 seconds left shows as 1 minute and 30 seconds left
        // shows as 0.
        long minutes = (frozenUntil - System.currentTimeMillis()) / (60 * 1000);
        return "§c§lЗАБЛОКИРОВАН\n" +
                "§fКем: §7" + frozenBy + "\n" +
                "§fПричина: §7" + frozenReason + "\n" +
                "§fОсталось: §c" + minutes + " мин";
    }

    public boolean freeze(String adminName, int hours, String reason) {
        this.isFrozen = true;
        // The 1000L makes the final multiplication long, so 2 hours gives 7,200,000 ms. A value of
        // zero or negative hours puts the deadline at or before now, which means isFrozen() is
        // false at once.
        this.frozenUntil = System.currentTimeMillis() + (hours * 60 * 60 * 1000L);
        this.frozenBy = adminName;
        this.frozenReason = reason;
        return true;
    }

    /**
     * frozenBy and frozenReason are left as they are, but getFrozenInfo() never shows them once
     * isFrozen() is false.
     */
    public boolean unfreeze() {
        this.isFrozen = false;
        this.frozenUntil = 0;
        return true;
    }
}
