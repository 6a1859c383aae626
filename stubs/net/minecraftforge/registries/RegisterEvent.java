// Stand-in of Forge's RegisterEvent (not Forge's code): posted once on the mod bus by the launcher.
package net.minecraftforge.registries;

import net.minecraftforge.eventbus.api.Event;

public class RegisterEvent extends Event {
}
