/*
 * Pairs a crop type with a changeable amount and derives a color-prefixed display name from the
 * type; the switch covers all four constants, so every type gets a name.
 */
package com.cyravik.russianmoneymod.jobs.data;

public class FarmCrop {
    public final CropType type;
    public final String displayName;
    public int amount;

    public enum CropType {
        WHEAT, POTATO, CARROT, BEETROOT
    }

    public FarmCrop(CropType type, int amount) {
        this.type = type;
        this.displayName = switch (type) {
            case WHEAT -> "§eПшеница";
            case POTATO -> "§6Картофель";
            case CARROT -> "§cМорковь";
            case BEETROOT -> "§dСвёкла";
        };
        this.amount = amount;
    }
}
