/*
 * Checks two command rules directly: how the zone words after a given word index are parsed for
 * the clear commands, and when a sender counts as standing behind a target.
 */
package com.sylavio.openinv.commands;

import com.hypixel.hytale.server.core.modules.entity.component.TransformComponent;

import org.joml.Vector3d;
import org.junit.jupiter.api.Test;

import java.util.EnumSet;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

class CommandRulesTest {

    @Test
    void zonesParseCaseInsensitivelyWithoutRepeatsAndAllWinsButUnknownZonesStay() {
        // The second argument is the index of the first zone word: 1 skips invclear, 2 skips
        // invclearadmin Alex. Repeats are dropped regardless of case and the display keeps
        // first-seen order.
        InvClearSections.ParseResult repeated = InvClearSections.parse("invclear Hotbar armor hotbar", 1);
        assertEquals(EnumSet.of(InvClearSections.Section.HOTBAR, InvClearSections.Section.ARMOR), repeated.sections());
        assertEquals("hotbar, armor", repeated.displayZonesString());

        // ALL overrides the other zones, while the unknown Hat is kept as typed.
        InvClearSections.ParseResult all = InvClearSections.parse("invclearadmin Alex storage ALL Hat", 2);
        assertEquals(EnumSet.allOf(InvClearSections.Section.class), all.sections());
        assertEquals("all", all.displayZonesString());
        assertEquals(List.of("Hat"), all.unknownZones());

        // Only spaces after the name count as no input.
        assertFalse(InvClearSections.parse("invclearadmin Alex  ", 2).hasInput());
    }

    @Test
    void senderIsBehindWhenAtLeastTheAngleOffTheTargetsFacingOnTheLevel() {
        // Target at the origin, yaw 0. Horizontally, (0,-3) is straight behind, 180 degrees off
        // its facing, and height is ignored; (3,0) is exactly 90, which passes at 90; (3,0.1) is
        // just under 90; (3,-1) is about 108, under 120; standing on the target's spot never
        // counts.
        TransformComponent target = new TransformComponent(new Vector3d(0, 64, 0), 0.0);
        assertTrue(PlayerSearch.isBehindTarget(new TransformComponent(new Vector3d(0, 90, -3), 0.0), target, 120.0));
        assertTrue(PlayerSearch.isBehindTarget(new TransformComponent(new Vector3d(3, 64, 0), 0.0), target, 90.0));
        assertFalse(PlayerSearch.isBehindTarget(new TransformComponent(new Vector3d(3, 64, 0.1), 0.0), target, 90.0));
        assertFalse(PlayerSearch.isBehindTarget(new TransformComponent(new Vector3d(3, 64, -1), 0.0), target, 120.0));
        assertFalse(PlayerSearch.isBehindTarget(new TransformComponent(new Vector3d(0, 70, 0), 0.0), target, 0.0));
    }
}
