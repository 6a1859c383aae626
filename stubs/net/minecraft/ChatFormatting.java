// Stand-in of the host's ChatFormatting (not the game's code): colours are kept, not drawn.
package net.minecraft;

/**
 * Only seven values; the game's enum also has more colours and formats such as BOLD and RESET.
 */
public enum ChatFormatting { AQUA, GOLD, GRAY, GREEN, RED, WHITE, YELLOW }
