// Stand-in for net.minecraft.world.entity.ai.attributes.Attribute (Minecraft 1.21.1 / NeoForge 21.1 host, not available here): see README.md.
package net.minecraft.world.entity.ai.attributes;

/** A numeric property of living entities (max health, speed...): a default value and the range values are clamped to. */
public class Attribute {
    private final String descriptionId;
    private final double defaultValue;
    private final double minValue;
    private final double maxValue;

    public Attribute(String descriptionId, double defaultValue, double minValue, double maxValue) {
        this.descriptionId = descriptionId;
        this.defaultValue = defaultValue;
        this.minValue = minValue;
        this.maxValue = maxValue;
    }

    public String getDescriptionId() {
        return descriptionId;
    }

    public double getDefaultValue() {
        return defaultValue;
    }

    public double sanitizeValue(double value) {
        if (Double.isNaN(value)) {
            return minValue;
        }
        return Math.max(minValue, Math.min(maxValue, value));
    }

    @Override
    public String toString() {
        return descriptionId;
    }
}
