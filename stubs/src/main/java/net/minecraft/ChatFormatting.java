// Stand-in for net.minecraft.ChatFormatting (Minecraft 1.21.1 / NeoForge 21.1 host, not available here): see README.md.
package net.minecraft;

public enum ChatFormatting {
    ;
}
