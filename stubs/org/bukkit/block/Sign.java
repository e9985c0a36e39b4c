// Stand-in for a Bukkit sign with its two sides.
package org.bukkit.block;

import org.bukkit.block.sign.Side;
import org.bukkit.block.sign.SignSide;

public record Sign(SignSide front, SignSide back) implements BlockState {
    public SignSide getSide(Side side) { return side == Side.FRONT ? front : back; }
}
